/*
 * Member of a money account, with room number, uid, permissions, nickname and profile image. It
 * has no deserializer here.
 */
package com.galrezo.gardenservice.model;

/**
 * 资金账户成员
 * 
 * 
 */

public class MoneyAccountMember {
	private String roomNo;
	private Long uid;
	/**
	 * Boxed Byte, null when absent; the meaning of each value is not defined in this class.
	 */
	private Byte permissions;
	private String nickname;
	private String profileImage;
	public String getRoomNo() {
		return roomNo;
	}
	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public Byte getPermissions() {
		return permissions;
	}
	public void setPermissions(Byte permissions) {
		this.permissions = permissions;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getProfileImage() {
		return profileImage;
	}
	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

}
