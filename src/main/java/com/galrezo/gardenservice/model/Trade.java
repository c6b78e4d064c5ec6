/*
 * A trade record with a note, a time and an amount, read-only and filled by Gson.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 交易记录
 */
public class Trade {
	private String note;
	private String tradeTime;
	private Double amount;

	public String getNote() {
		return note;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public Double getAmount() {
		return amount;
	}

	public static List<Trade> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Trade>>() {
		}.getType();
		Gson g = new Gson();
		// Binds the list in the Result; a result that is not a JSON array makes Gson throw.
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
