/*
 * The signed-in user as the server returns it: uid, token, house id, nickname, phone, profile
 * image and public address. Serializable with no setters, so it is filled reflectively and read
 * through getters only.
 */
package com.galrezo.gardenservice.model;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long uid;
	private String token;
	private Long houseId;
	private String nickname;
	private String phoneNumber;
	private String profileImage;
	private String publicAddress;

	public Long getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public Long getHouseId() {
		return houseId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public String getPublicAddress() {
		return publicAddress;
	}
}
