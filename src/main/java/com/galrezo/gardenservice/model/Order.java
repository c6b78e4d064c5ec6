/*
 * An order as listed by the server: order, commodity and shop ids, the commodity title and
 * picture, the amount, trade and payment status and creation time. It is Serializable, and
 * deserializate builds the list from a Result.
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
 * 订单
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long orderId;
	private Long commodityId;
	private String commodityTitle;
	private String picUrl;
	private Double amount;
	/**
	 * Status values are plain strings from the server; nothing here checks or converts them.
	 */
	private String tradeStatus;
	private String paymentStatus;
	/**
	 * Gson binds by field name, so this name must match the JSON key exactly for the time to be
	 * filled.
	 */
	private String createedTime;
	/**
	 * A String, unlike the Long ids above, so it is held exactly as the server writes it.
	 */
	private String shopId;

	public Long getOrderId() {
		return orderId;
	}

	public Long getCommodityId() {
		return commodityId;
	}

	public String getCommodityTitle() {
		return commodityTitle;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public Double getAmount() {
		return amount;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public String getCreateedTime() {
		return createedTime;
	}

	public String getShopId() {
		return shopId;
	}

	public static List<Order> deserializate(Result result) throws Exception {
		Type listType = new TypeToken<LinkedList<Order>>() {
		}.getType();
		Gson g = new Gson();
		return g.fromJson(g.toJson(result.getResult()), listType);
	}
}
