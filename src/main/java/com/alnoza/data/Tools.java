package com.alnoza.data;

import com.melsatra.DongSDK.DeviceInfo;

public class Tools
{
	/**
	 * Whether the device list gave the device the group type: 23 marks a device another account
	 * authorised to this one.
	 */
	public static boolean isGroupType(DeviceInfo device, int type)
	{
		return device.dwGroupType == type;
	}
}
