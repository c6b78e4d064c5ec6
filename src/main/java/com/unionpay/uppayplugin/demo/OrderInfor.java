/*
 * Plain bean for an order request. charset and key have getters only: charset starts as UTF-8 and
 * key as null. userid is a boxed Long, so it can be null, unlike amount and timeout.
 */
package com.unionpay.uppayplugin.demo;

/**
 * 向商户订单服务器申请交易流水号(tn)的订单信息；金额以分计，timeout 以秒计
 */
public class OrderInfor {
	private String sign;
	private Long userid;
	private int amount;
	private String charset = "UTF-8";
	private String des;
	private int timeout;
	private String key;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getCharset() {
		return charset;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getKey() {
		return key;
	}
}
