/*
 * A building unit with an id and a name, read from the server list by deserializate, which
 * round-trips the Result's data through JSON into a LinkedList<Unit>.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 单元
 */
public class Unit {
	private Long unitId;
	private String unitName;

	public Long getUnitId() {
		return unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public static List<Unit> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Unit>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
