package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 车辆
 */
public class Car {
	private Long carId;
	private String carNumber;

	public Long getCarId() {
		return carId;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public static List<Car> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Car>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
