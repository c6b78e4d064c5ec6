/*
 * Declares the callback interfaces an app implements to receive SDK results: account and alarm
 * events, device video and traffic events, registration steps and device setup replies. Every
 * method returns int, but DongAccountBase discards what DongAccountCallback methods return.
 */
package com.melsatra.DongSDK;

import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.InfoWifi;

import java.util.ArrayList;

public interface DongCallback
{	
	public interface DongAccountCallback
	{	
	    int OnConnect();
		int OnAuthenticate(InfoUser info);
	
		
		int OnNewListInfo();
	
		/**
		 * username carries the id string from the client's add-device reply.
		 */
		int OnAddDevice(int reason,String username);
		
		int OnDelDevice(int reason);
		
		int OnSetDeviceName(int reason);
		
		/**
		 * The list passed here is reused by the account base and refilled on the next alarm, so
		 * keep a copy if it is needed later.
		 */
		int OnCall(ArrayList<DeviceInfo> list);
		
		int OnStopAlarm(ArrayList<DeviceInfo> list);
		
		int OnGetDeviceUserInfo(ArrayList<InfoUser> list);
		
		int OnAddDeviceUser(int reason, int userid);
		int OnAddDeviceUser2(int reason);
		
		int OnSdkTunnel(int deviceid, String data);
		
		int OnUserError(int nErrno);
	
		int OnLoginOtherPlace(String time);

		/**
		 * deviceid names the device the URL list belongs to.
		 */
		int OnGetDownloadUrls(int deviceid, ArrayList<InfoDownloadUrl> list);
	}

	public interface DongDeviceCallback
	{
		int OnConnect(int reason);

		int OnVideoSucc();
		
		int OnTrafficStatistics(float upload, float download);
		
		int OnViewError(int erro);

		int OnAuthenticate(int reason);
		
		int OnPlayError(int id, String message);
	}
	
	public interface DongRegisterCallback
	{
		
		int OnQueryUser(int reason);
		
		int OnSmsAuth(int reason);
		
		int OnRegisterError(int errorCode);
		
		int OnSetSecret(int reason);
	}
	
	public interface DongDeviceSettingCallback
	{	
		int OnSetAP(int result);
	
		int OnWifiList(ArrayList<InfoWifi> list);
		
		int OnSetPlatformWifi(int nReason);
		
		int OnForgetPlatformWifi(int nReason);
		
		int OnGetBCHS(int nBrightness);
		
		int OnGetQuality(int nLevel);
		
		int OnGetAudioQuality(short nLevel);
		
		int OnSetupError(int errorCode);
	}
}
