package com.sd.sddemo.bean;

import java.io.Serializable;

/**
 * 遥控器：type 1 空调，2 自定义；mac 为所属设备
 */
public class TelecontrollerInfor implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int type;
	private String mac;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
