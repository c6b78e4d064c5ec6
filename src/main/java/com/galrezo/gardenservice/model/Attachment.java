package com.galrezo.gardenservice.model;

import java.io.Serializable;

/**
 * 附件
 */
public class Attachment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileUrl;

	public String getFileUrl() {
		return fileUrl;
	}
}
