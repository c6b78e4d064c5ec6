/*
 * Consultant profile with name, description, avatar, type, public address, signature, distance and
 * duty, plus a list deserializer. Serializable lets an instance be passed in an Intent extra or
 * Bundle.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class Consultant implements Serializable {
	private Long consultantId;
	private String consultantName;
	private String consultantDesc;
	private String avatarUrl;
	/**
	 * Boxed Byte; a missing type stays null, so compare with null before unboxing.
	 */
	private Byte consultantType;
	private String publicAddress;
	private String signature;
	/**
	 * Boxed Integer, so null when the response omits it; the unit is not fixed by this class.
	 */
	private Integer distance;
	private String duty;

	public String getConsultantDesc() {
		return consultantDesc;
	}

	public void setConsultantDesc(String consultantDesc) {
		this.consultantDesc = consultantDesc;
	}

	public Long getConsultantId() {
		return consultantId;
	}

	public void setConsultantId(Long consultantId) {
		this.consultantId = consultantId;
	}

	public String getConsultantName() {
		return consultantName;
	}

	public void setConsultantName(String consultantName) {
		this.consultantName = consultantName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public Byte getConsultantType() {
		return consultantType;
	}

	public void setConsultantType(Byte consultantType) {
		this.consultantType = consultantType;
	}

	public String getPublicAddress() {
		return publicAddress;
	}

	public void setPublicAddress(String publicAddress) {
		this.publicAddress = publicAddress;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	/**
	 * Gson serializes result.getResult() to JSON and parses it as LinkedList<Consultant>; the
	 * TypeToken keeps the element type past erasure. Fields are matched by name, so renaming a
	 * field breaks the mapping unless the JSON key changes too.
	 */
	public static List<Consultant> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Consultant>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(
				g.toJson(result.getResult()), listType);
	}
}
