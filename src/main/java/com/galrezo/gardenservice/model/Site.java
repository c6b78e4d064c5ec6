/*
 * A service site with id, name, logo, description, signature and address, Serializable and nested
 * in Commodity; siteAddress is the one field without a setter.
 */
package com.galrezo.gardenservice.model;

import java.io.Serializable;

/**
 * 服务区域
 */
public class Site implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Long, so a site sent without an id keeps null here.
	 */
	private Long siteId;
	private String siteName;
	private String logoUrl;
	private String siteDesc;
	private String signature;
	private String siteAddress;

	public Long getSiteId() {
		return siteId;
	}

	public void setSiteId(Long siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getSiteDesc() {
		return siteDesc;
	}

	public void setSiteDesc(String siteDesc) {
		this.siteDesc = siteDesc;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSiteAddress() {
		return siteAddress;
	}
}
