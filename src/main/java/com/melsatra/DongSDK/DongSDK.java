/*
 * Static entry points that start and stop the native client library. Start-up prepares the native
 * side, creates the UI callback object, initialises the client and sets the platform, then returns
 * the initialisation result.
 */
package com.melsatra.DongSDK;

import com.melsatra.MobileClientLib.LibUIInterface;
import com.melsatra.MobileClientLib.MobClientSDK;

public class DongSDK extends MobClientSDK
{
	//初始化SDK
	public static boolean dongSdk_Init()
	{
		initSo(); //初始化so
		// The LibUIInterface constructor calls a native method, so this line comes after initSo.
		new LibUIInterface(); //初始化ui回调
		boolean bRet = MobClientSDKInit("sdk-server.example", 16777217); //底层sdk初始化
		MobClientSDKSetPlatform(1);//设置平台
		return bRet;
	}
	
	//反初始化释放
	public static void dongSdk_Finish()
	{
		MobClientSDKFinish();
	}

	public static void dongSdk_SetAuxiliaryParam(String auxiliary)
	{
		MobClientSDK_SetAuxiliaryParam(auxiliary);
	}
}
