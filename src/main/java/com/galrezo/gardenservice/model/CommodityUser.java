/*
 * Plain data holder for one group buy participation: who joined (uid and houseTitle), when, how
 * many, and for which commodity. It has no deserializer of its own.
 */
package com.galrezo.gardenservice.model;

/**
 * 五人团购参加用户
 * 
 * 
 */

public class CommodityUser  {

	private Long applyId;
	private Long uid;
	private String houseTitle;
	private String applyTime;
	/**
	 * Boxed, so a missing amount stays null; unboxing it into an int then throws a
	 * NullPointerException.
	 */
	private Integer amount;
	private Long commodityId;

	public Long getApplyId() {
		return applyId;
	}

	public void setApplyId(Long applyId) {
		this.applyId = applyId;
	}

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getHouseTitle() {
		return houseTitle;
	}

	public void setHouseTitle(String houseTitle) {
		this.houseTitle = houseTitle;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Long getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(Long commodityId) {
		this.commodityId = commodityId;
	}

	
	
}
