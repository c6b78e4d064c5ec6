/*
 * City model carrying a province abbreviation and name, with a helper that reads a list from a
 * Result.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 城市
 * 
 * 
 */

public class City {
	private String provinceAbbre;
	private String cityName;
	/**
	 * A primitive int, so a response with no cityId key leaves it at 0 rather than null.
	 */
	private int cityId;

	public String getProvinceAbbre() {
		return provinceAbbre;
	}

	public void setProvinceAbbre(String provinceAbbre) {
		this.provinceAbbre = provinceAbbre;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	/**
	 * Converts the payload to JSON and back into LinkedList<City> through a TypeToken.
	 */
	public static List<City> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<City>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(
				g.toJson(result.getResult()), listType);
	}
}
