package com.melsatra.DongSDK;

import android.content.Context;

import java.util.ArrayList;

/**
 * LAN scan over a DongAccount of its own, as DongdongAccount wraps one: the devices found are
 * announced through the sink's OnNewListInfo and read with getDeviceList.
 */
public class DongLan
{
	protected DongAccount dongAccount = null;

	public DongLan(Context context)
	{
		dongAccount = new DongAccount(null);
	}

	public void registerDongAccountCallbackListener(DongCallback.DongAccountCallback ddAccountSink)
	{
		dongAccount.SetSink(ddAccountSink);
	}

	public int LanStartScan()
	{
		return dongAccount.LanStartScan();
	}

	public int LanStopScan()
	{
		return dongAccount.LanStopScan();
	}

	public ArrayList<DeviceInfo> getDeviceList()
	{
		return dongAccount.GetDeviceList();
	}
}
