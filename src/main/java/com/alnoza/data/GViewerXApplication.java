/*
 * Holds process-wide state for the app. Static fields give every component shared access to the
 * phone number, account, LAN and user objects, the play type and a camera group list. An instance
 * field caches one chosen camera. The constructor initialises the SDK before onCreate runs.
 */
package com.alnoza.data;

import com.baidu.frontia.FrontiaApplication;
import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongLan;
import com.melsatra.DongSDK.DongSDK;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoUser;

import java.util.ArrayList;

public class GViewerXApplication extends FrontiaApplication
{
	
	public static String phoneNumber="";
	public static DongdongAccount mUser = null;
	public static DongLan dongLan = null;
	public static InfoUser userInfo = null;
	public static MessageState.PlayType play_type = MessageState.PlayType.PLATFORM;
	public static ArrayList<DeviceInfo> groupCam = new ArrayList<DeviceInfo>();	
	
	/**
	 * Per-instance, not static, so it is reachable only through the Application object; it stays
	 * null until cacheCamera stores a value.
	 */
	private DeviceInfo cachedCamera = null;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}
	
	public GViewerXApplication()
	{
		super();
	
		DongSDK.dongSdk_Init();
	}
	
	public DeviceInfo getCamera(){
		return cachedCamera;
	}
	
	public void cacheCamera(DeviceInfo data){
		cachedCamera = data;
	}
	
}
