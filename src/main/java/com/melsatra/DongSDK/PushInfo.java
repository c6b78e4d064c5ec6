package com.melsatra.DongSDK;

import com.melsatra.MobileClientLib.InfoPush;

/**
 * The push channel handed to the core: type 0 goes with the login request, type 1 once the login
 * has succeeded; cid is the push channel id.
 */
public class PushInfo
{
	public static final int OS_ANDROID = 1;
	public static final int LANGUAGE_CHINESE = 0;

	public int nType;
	public InfoPush mInfoPush;

	public PushInfo(int type, String cid)
	{
		nType = type;
		mInfoPush = new InfoPush(0, OS_ANDROID, LANGUAGE_CHINESE, cid);
	}
}
