package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 广告
 */
public class Advertise {
	private String picUrl;
	private String linkUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public static List<Advertise> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Advertise>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
