/*
 * Address book entry model, Serializable so it can travel in an Intent or Bundle, with a helper
 * that reads a list from a Result.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class Address implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long addressId;
	private Long uid;
	private String addressDetail;
	private String createTime;

	public Long getAddressId() {
		return addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Gson writes result.getResult() back to JSON, then parses it as LinkedList<Address>; the
	 * anonymous TypeToken subclass keeps the element type that erasure would drop. Gson matches
	 * JSON keys to field names.
	 */
	public static List<Address> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Address>>() {
		}.getType();

		Gson g = new Gson();
		return g.fromJson(
				g.toJson(result.getResult()), listType);
	}

}
