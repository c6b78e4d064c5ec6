/*
 * A property fee bill for the period from beginDate to endDate, with an amount, a note and a
 * status. deserializate converts the list in a Result to these objects; dates and status stay the
 * strings the server sent.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 物业费
 */
public class PropertyFee implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long propertyFeeId;
	private String note;
	private String beginDate;
	private String endDate;
	/**
	 * Double, so an amount missing from the JSON stays null, and unboxing it to a double would
	 * throw.
	 */
	private Double amount;
	private String status;

	public Long getPropertyFeeId() {
		return propertyFeeId;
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

	public static List<PropertyFee> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<PropertyFee>>() {
		}.getType();
		Gson g = new Gson();
		// Round-trips the already-parsed result through JSON to bind a typed LinkedList.
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
