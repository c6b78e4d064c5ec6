package com.melsatra.DongSDK;

import com.melsatra.MobileClientLib.InfoDevice;

/**
 * The app's copy of one InfoDevice from the core; Serializable, so screens pass it in Intents.
 */
public class DeviceInfo extends InfoDevice
{
	private static final long serialVersionUID = 1L;

	public DeviceInfo(InfoDevice d)
	{
		super(d.dwDeviceID, d.dwParentID, d.dwStatus, d.IsOnline, d.DeviceName, d.DeviceSerialNO, d.DevicePassword,
				d.AP_SSID, d.dwGroupType, d.dwAlarmType, d.wDeviceMainType, d.wDeviceSubType, d.dwCapacity, d.StatusMsg);
	}
}
