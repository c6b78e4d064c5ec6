/*
 * A merchant with its name, address, description, distance, type, favourite flag, logo, phone,
 * signature, discount, creation time and pictures. Unlike most models every field but picUrlList
 * has a setter, so a Shop can be built or changed on the client as well as filled by Gson. It is
 * Serializable and travels inside Commodity.
 */
package com.galrezo.gardenservice.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商家
 */
public class Shop implements Serializable {
	/**
	 * Fixed so serialized shops stay readable while the fields do not change.
	 */
	private static final long serialVersionUID = 1L;
	private Long shopId;
	private String shopName;
	private String shopAddress;
	private String shopDesc;
	/**
	 * Integer, so an unknown distance is null rather than 0; the unit is not defined here.
	 */
	private Integer shopDistance;
	private String shopType;
	/**
	 * Boxed Boolean with a setter, so the flag can be changed locally; null means the server sent
	 * no value.
	 */
	private Boolean isFav;
	private String logoUrl;
	private String phoneNumber;
	private String signature;
	private Integer discount;
	private String createdTime;
	/**
	 * Has no setter; Gson fills it, and Java serialization writes each url along with the shop.
	 */
	private List<String> picUrlList;

	public Long getShopId() {
		return shopId;
	}

	public void setShopId(Long shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getShopDesc() {
		return shopDesc;
	}

	public void setShopDesc(String shopDesc) {
		this.shopDesc = shopDesc;
	}

	public Integer getShopDistance() {
		return shopDistance;
	}

	public void setShopDistance(Integer shopDistance) {
		this.shopDistance = shopDistance;
	}

	public String getShopType() {
		return shopType;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public Boolean getIsFav() {
		return isFav;
	}

	public void setIsFav(Boolean isFav) {
		this.isFav = isFav;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Integer getDiscount() {
		return discount;
	}

	public void setDiscount(Integer discount) {
		this.discount = discount;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public List<String> getPicUrlList() {
		return picUrlList;
	}
}
