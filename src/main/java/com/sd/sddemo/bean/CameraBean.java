package com.sd.sddemo.bean;

import java.io.Serializable;

/**
 * 网络摄像机：dId 为设备ID，status 为连接状态
 */
public class CameraBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String dId;
	private String name;
	private String password;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getdId() {
		return dId;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
