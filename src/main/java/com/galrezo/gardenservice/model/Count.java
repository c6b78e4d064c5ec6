/*
 * Three counts for the my-property page, money, score and messages, kept as the strings the server
 * sends; there are no setters.
 */
package com.galrezo.gardenservice.model;


/**
 * 我的物业数量
 */
public class Count {
	private String money;
	private String score;
	private String message;

	public String getMoney() {
		return money;
	}

	public String getScore() {
		return score;
	}

	public String getMessage() {
		return message;
	}
}
