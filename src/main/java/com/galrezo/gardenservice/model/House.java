/*
 * A house with its id, name, title and the community it belongs to. deserializate reads a list of
 * houses from a Result; the community arrives as a nested JSON object and Gson builds the
 * Community from it.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 房屋
 */
public class House {
	private Long houseId;
	private String houseName;
	private String houseTitle;
	private Community community;

	public Long getHouseId() {
		return houseId;
	}

	public String getHouseName() {
		return houseName;
	}

	public String getHouseTitle() {
		return houseTitle;
	}

	public Community getCommunity() {
		return community;
	}

	public static List<House> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<House>>() {
		}.getType();
		Gson g = new Gson();
		// Same JSON round trip as the other models; fields missing from the JSON stay null.
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
