/*
 * An order being placed on the client: quantity, price, delivery address and phone number, each
 * set through its setter. Serializable, so it can be written with Java serialization.
 */
package com.galrezo.gardenservice.model;

import java.io.Serializable;

/**
 * 订购商品
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Primitives, so a new Product starts with num 0 and price 0.0.
	 */
	private int num;
	private double price;
	private String address;
	private String phoneNumber;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
