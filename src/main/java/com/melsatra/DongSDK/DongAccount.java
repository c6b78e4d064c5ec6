/*
 * Forwards each account, device and LAN scan request to a DongAccountBase it builds with the given
 * sink, returning that base's int result unchanged. Results of the asynchronous requests come back
 * later through the sink, which SetSink replaces on the base.
 */
package com.melsatra.DongSDK;

import java.util.ArrayList;

public class DongAccount {
	private DongCallback.DongAccountCallback mSink = null;
	protected DongAccountBase mUser = null;
	
	public DongAccount(DongCallback.DongAccountCallback sink){
		mSink = sink;
		mUser = new DongAccountBase(sink);
	}
	/**
	 * Runs destroy when the object is garbage collected, so the base is released even if the
	 * caller never calls destroy.
	 */
	protected void finalize ()  
	{  
		destroy();
	}
	public void destroy()
	{
		mUser.destroy();
	}
	public void SetSink(DongCallback.DongAccountCallback sink)
	{
		mUser.SetSink(sink);
	}
	public int requestDeviceList() {
		return mUser.GetList();
	}
	public int Login(String userName, String password,String cid)
	{
		// login type 2: by user name
		return mUser.Login("",0,userName, password, 2, cid);
	}
	
	public int SdkTunnel(int dwDeviceID, String data, int length)
	{
        return mUser.SdkTunnel(dwDeviceID, data, length);
	}
	public int GetDownloadUrls(int dwDeviceID)
	{
		return mUser.GetDownloadUrls(dwDeviceID);
	}
	/**
	 * Sends an empty user code; the outcome arrives through the sink's OnAddDevice.
	 */
	public int AddDevice(String szSN, String szCode)
	{
		return mUser.AddDevice(szSN, szCode,"");
	}
	public int SetDeviceName(int dwDeviceID, String szName)
	{
		return mUser.SetDeviceName(dwDeviceID, szName);
	}
	/**
	 * The account list arrives later through the sink's OnGetDeviceUserInfo, not in the return
	 * value.
	 */
	public int GetDeviceAuthorizeAccounts(int dwDeviceID)
	{
		return mUser.GetDeviceUserInfo(dwDeviceID);
	}
	public int Authorize(String szUserCode, int dwDeviceID)
	{
		return mUser.AddDeviceUser(szUserCode, dwDeviceID);
	}
	public int AuthorizeMyself(String szPassword, int dwDeviceID,String banding_user_code)
	{
		return mUser.AddDeviceUser2(szPassword, dwDeviceID,banding_user_code);
	}
	public  int DeleteDevice(int dwUserID, int dwDeviceID)
	{
		return mUser.DelDevice(dwUserID, dwDeviceID);
	}
	/**
	 * Reads the cached device list synchronously; the base reuses one list object, so the next
	 * call clears what this one returned.
	 */
	public ArrayList<DeviceInfo> GetDeviceList(){
		
		return mUser.GetDeviceList();
	}
	
	public  int LanExploreLogin(int dwDeviceID,String szDevicePassword, String szViewPassword){
		
		return mUser.LanExploreLogin(dwDeviceID,szDevicePassword, szViewPassword);

	}
	public  int LanStartScan(){
	
		return mUser.LanExploreStart();
	}
	public  int LanStopScan(){
		
		return mUser.LanExploreStop();
	}
	public int LanFlush(){
		
		return mUser.LanExploreFlush();
		
	}
}
