/*
 * A group-buy commodity as the server sends it, with its shop, service site, attachments and
 * detail text nested inside. Gson fills it by field name, and it is Serializable so a whole
 * commodity, nested objects included, can be written with Java serialization. Apart from
 * amountLimit, nothing can be changed through its methods.
 */
package com.galrezo.gardenservice.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 团购商品
 */
public class Commodity implements Serializable {
	/**
	 * Kept fixed so serialized copies stay readable as long as the field list does not change.
	 */
	private static final long serialVersionUID = 1L;
	private Long commodityId;
	private String commodityTitle;
	private String titlePicUrl;
	/**
	 * Prices are BigDecimal so a value such as 59.70 keeps its exact decimal digits instead of
	 * passing through double.
	 */
	private BigDecimal price;
	private BigDecimal marketPrice;
	private Integer applyCount;
	private Integer amountLimit;
	private Integer availableAmount;
	private Boolean isAnytimeDawback;
	private Boolean isTimeoutDawback;
	private Boolean isFav;
	/**
	 * Java serialization writes shop, site, commodityDesc and every attachment too, so each of
	 * those types must be Serializable; Shop, Site and CommodityDesc are.
	 */
	private Shop shop;
	private Site site;
	private List<Attachment> attachmentList;
	private CommodityDesc commodityDesc;

	public Long getCommodityId() {
		return commodityId;
	}

	public String getCommodityTitle() {
		return commodityTitle;
	}

	public String getTitlePicUrl() {
		return titlePicUrl;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public BigDecimal getMarketPrice() {
		return marketPrice;
	}

	public Integer getApplyCount() {
		return applyCount;
	}

	public Integer getAmountLimit() {
		return amountLimit;
	}

	public void setAmountLimit(Integer amountLimit) {
		this.amountLimit = amountLimit;
	}

	public Integer getAvailableAmount() {
		return availableAmount;
	}

	public Boolean getIsAnytimeDawback() {
		return isAnytimeDawback;
	}

	public Boolean getIsTimeoutDawback() {
		return isTimeoutDawback;
	}

	public Boolean getIsFav() {
		return isFav;
	}

	public Shop getShop() {
		return shop;
	}

	public Site getSite() {
		return site;
	}

	public List<Attachment> getAttachmentList() {
		return attachmentList;
	}

	public CommodityDesc getCommodityDesc() {
		return commodityDesc;
	}

	/** 团购详情与须知 */
	public static class CommodityDesc implements Serializable {
		private static final long serialVersionUID = 1L;
		private String detail;
		private String notice;

		public String getDetail() {
			return detail;
		}

		public String getNotice() {
			return notice;
		}
	}
}
