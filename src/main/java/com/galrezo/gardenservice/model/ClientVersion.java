/*
 * Describes an available client version: its code, whether the update is forced, a description and
 * a download url. There are no setters, so the fields are filled reflectively, as Gson does.
 */
package com.galrezo.gardenservice.model;


/**
 * 客户端版本
 */
public class ClientVersion {
	private Integer versionCode;
	private Boolean forced;
	private String desc;
	private String url;

	public Integer getVersionCode() {
		return versionCode;
	}

	public Boolean getForced() {
		return forced;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}
}
