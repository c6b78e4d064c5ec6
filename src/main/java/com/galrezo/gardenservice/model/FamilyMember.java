/*
 * Family member of a house, with acceptance, payment and master flags, plus a list deserializer.
 */
package com.galrezo.gardenservice.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.result.Result;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 家庭成员
 * 
 * 
 */

public class FamilyMember {
	private Long houseId;
	private Long memberId;
	private String memberName;
	private String phoneNumber;
	/**
	 * Boxed Booleans: a flag missing from the response stays null, and testing it directly in an
	 * if throws a NullPointerException on unboxing.
	 */
	private Boolean isAccepted;
	private Boolean isPaymentAllowed;
	private Boolean isMaster;
	private String profileImage;

	public Long getHouseId() {
		return houseId;
	}

	public void setHouseId(Long houseId) {
		this.houseId = houseId;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Gson reads fields, not getters, so the JSON keys are isAccepted, isPaymentAllowed and
	 * isMaster, matching the field names.
	 */
	public Boolean getIsAccepted() {
		return isAccepted;
	}

	public void setIsAccepted(Boolean isAccepted) {
		this.isAccepted = isAccepted;
	}

	public Boolean getIsPaymentAllowed() {
		return isPaymentAllowed;
	}

	public void setIsPaymentAllowed(Boolean isPaymentAllowed) {
		this.isPaymentAllowed = isPaymentAllowed;
	}

	public Boolean getIsMaster() {
		return isMaster;
	}

	public void setIsMaster(Boolean isMaster) {
		this.isMaster = isMaster;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	/**
	 * Round trips the payload through Gson JSON into LinkedList<FamilyMember>; a null payload
	 * gives a null list.
	 */
	public static List<FamilyMember> deserializate(Result result)
			throws Exception {
		Type listType = new TypeToken<LinkedList<FamilyMember>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(
				g.toJson(result.getResult()), listType);
	}
}
