/*
 * Model of one building in a community, linked to its parent by communityId, with a helper that
 * reads a list from a Result.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 楼号
 * 
 * 
 */

public class Building {
	private Long buildingId;
	private String buildingTitle;
	private Long communityId;

	public Long getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(Long buildingId) {
		this.buildingId = buildingId;
	}

	public String getBuildingTitle() {
		return buildingTitle;
	}

	public void setBuildingTitle(String buildingTitle) {
		this.buildingTitle = buildingTitle;
	}

	public Long getCommunityId() {
		return communityId;
	}

	public void setCommunityId(Long communityId) {
		this.communityId = communityId;
	}

	/**
	 * Same Gson round trip as the other models: payload to JSON, then to LinkedList<Building>; a
	 * null payload serializes as "null" and comes back as null.
	 */
	public static List<Building> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Building>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(
				g.toJson(result.getResult()), listType);
	}
}
