/*
 * A recharge record filled by Gson from the server's JSON and read through getters only;
 * deserializate builds a list of them from the data part of a Result.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 充值记录
 */
public class Charge {
	private String note;
	private String chargeTime;
	private Double amount;

	public String getNote() {
		return note;
	}

	public String getChargeTime() {
		return chargeTime;
	}

	public Double getAmount() {
		return amount;
	}

	public static List<Charge> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Charge>>() {
		}.getType();
		Gson g = new Gson();
		// The result was already parsed into maps and lists, so it is turned back into JSON and
		// bound to LinkedList<Charge>; a null result comes back as null, not an empty list.
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
