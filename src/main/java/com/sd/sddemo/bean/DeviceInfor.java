package com.sd.sddemo.bean;

import java.io.Serializable;

/**
 * BroadLink设备：字段名与probe_list/device_add的JSON键一致；status仅本地使用(0 仅探测到，2 已添加)
 */
public class DeviceInfor implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mac;
	private String type;
	private String name;
	private int lock;
	private String password;
	private int id;
	private int subdevice;
	private String key;
	private int status;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLock() {
		return lock;
	}

	public String getPassword() {
		return password;
	}

	public int getId() {
		return id;
	}

	public int getSubdevice() {
		return subdevice;
	}

	public String getKey() {
		return key;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
