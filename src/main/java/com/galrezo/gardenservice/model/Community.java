/*
 * A residential community with an id and a name, read from server JSON by Gson and also nested
 * inside House.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 小区
 */
public class Community {
	private Long communityId;
	private String communityName;

	public Long getCommunityId() {
		return communityId;
	}

	public String getCommunityName() {
		return communityName;
	}

	/**
	 * Binds the list in result.getResult() to Community objects by round-tripping it through JSON;
	 * a result that is not a JSON array makes Gson throw, and the exception passes to the caller.
	 */
	public static List<Community> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Community>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
