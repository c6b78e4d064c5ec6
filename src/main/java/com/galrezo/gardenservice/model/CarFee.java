package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 停车费
 */
public class CarFee implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long carFeeId;
	private String note;
	private String beginDate;
	private String endDate;
	private Double amount;
	private String status;

	public Long getCarFeeId() {
		return carFeeId;
	}

	public String getNote() {
		return note;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public Double getAmount() {
		return amount;
	}

	public String getStatus() {
		return status;
	}

	public static List<CarFee> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<CarFee>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
