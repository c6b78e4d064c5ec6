/*
 * Connects an IMobUser client object to an app's DongAccountCallback: request methods forward
 * straight to the IMobUser this object creates with itself as sink, and that object's events come
 * back through the IMobUserSink methods. Each event method that forwards stores any arguments it
 * passes on in fields, then posts a Message whose what code selects a case in handleMessage, which
 * reads those fields and calls the matching sink method on the handler's thread. Because the data
 * rides in shared fields rather than in the Message, a second event of the same kind arriving
 * before the first is handled overwrites its values. Event methods return -1 and post nothing when
 * no sink is set.
 */
package com.melsatra.DongSDK;

import android.os.Handler;
import android.os.Message;

import com.melsatra.MobileClientLib.IMobListCache;
import com.melsatra.MobileClientLib.IMobUser;
import com.melsatra.MobileClientLib.InfoDevice;
import com.melsatra.MobileClientLib.InfoDeviceStatus;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoGroup;
import com.melsatra.MobileClientLib.InfoPush;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.MobClientSink;

import java.util.ArrayList;

public class DongAccountBase implements MobClientSink.IMobUserSink {

	private DongCallback.DongAccountCallback mSink = null;
    private ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
    private ArrayList<DeviceInfo> alarmStop = new ArrayList<DeviceInfo>();
	protected IMobUser mUser = null;
	private InfoUser tInfo = null;
	private ArrayList<InfoUser> infoUserList = null;
	private ArrayList<InfoDownloadUrl> infoDownloadUrlList = null;
	private String tunnelData = "";
	private int AddDeviceReason;
	private int DelDeviceReason;
	private int SetDeviceNameReason;
	private int AddDeviceUserReason;
	private int AddDeviceUserReason2;
	private int userid;
	private int errorCode;
	private String username;
	
	/**
	 * Sets up neither the sink nor an IMobUser; only the other constructor creates mUser, which
	 * every request method calls.
	 */
	public DongAccountBase(){
		
	}
	public DongAccountBase(DongCallback.DongAccountCallback sink){
		mSink = sink;
		// Registers this object as the client's sink, so its events arrive in the On methods
		// below.
		mUser = new IMobUser(this);
		
	}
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
		mSink = sink;
	}
	/**
	 * Asks the client to refresh the list and reads the cache, ignoring both results and always
	 * returning 0.
	 */
	public int GetList()
	{
		 mUser.GetList();
		 GetListCache();
		 return 0;
	}
	public ArrayList<DeviceInfo> GetDeviceList(){
		
		// list2 is the one list every call returns, so it is emptied and refilled from a fresh
		// cache read each time.
		list2.clear();
		
		// This local list hides the field of alarm devices, which stays untouched here.
		ArrayList<InfoDevice> list =GetListCache().GetDeviceList(0, 0, false);
		for(InfoDevice xx : list){
			
			list2.add(new DeviceInfo(xx));
		}
		return list2;
	}
	public IMobListCache GetListCache()
	{
		return mUser.GetListCache();
	}
	public int Login(String ip, int port, String userName, String password,int nType,String cid)
	{
	   
		// Kept for the LoginSucc case, which registers push info with type 1 after authentication;
		// the login itself carries push info built with 0.
		this.cid=cid;
		return mUser.Login(ip, port, userName, password, nType, new PushInfo(0,cid).mInfoPush);
	}
	
	public int SdkTunnel(int dwDeviceID, String data, int length)
	{
        return mUser.SdkTunnel(dwDeviceID, data, length);
	}
	public int GetDownloadUrls(int dwDeviceID)
	{
		return mUser.GetDownloadUrls(dwDeviceID);
	}
	public int SetPushInfo(int type, InfoPush pushInfo)
	{
		return mUser.SetPushInfo(type, pushInfo);
	}
	
	public int AddDevice(String devicename,String deviceid,String usercode)
	{
		return mUser.AddDevice(devicename, deviceid,usercode);
	}
	public int SetDeviceName(int deviceid, String devname)
	{
		return mUser.SetDeviceName(deviceid, devname);
	}
	public int GetDeviceUserInfo(int deviceid)
	{
		return mUser.GetDeviceUserInfo(deviceid);
	}
	public int AddDeviceUser(String user, int deviceid)
	{
		return mUser.AddDeviceUser(user, deviceid);
	}
	public int AddDeviceUser2(String user, int deviceid,String banding_user_code)
	{
		return mUser.AddDeviceUser2(user, deviceid,banding_user_code);
	}
	public  int DelDevice(int userid, int deviceid)
	{
		return mUser.DelDevice(userid, deviceid);
	}
	
	public  int LanExploreLogin(int dwDeviceID,String szDevicePassword, String szViewPassword){
		
		return mUser.LanExploreLogin(dwDeviceID,szDevicePassword, szViewPassword);
		
	}
	
	public  int LanExploreStart(){
		
		return mUser.LanExploreStart();
	}
	public  int LanExploreStop(){
		
		return mUser.LanExploreStop();
	}
	public int LanExploreFlush(){
		
		return mUser.LanExploreFlush();
		
	}
	
	

	@Override
	public int OnConnect(IMobUser pUser) {
		if(mSink == null)
			return -1;
		// Posting rather than calling the sink directly makes the sink run on the handler's Looper
		// thread.
		Message mess = new Message();
		mess.what = ConnnectWhat;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnAuthenticate(IMobUser pUser, InfoUser tInfo) {
		if(mSink == null)
			return -1;
		// Saved for the handler, which passes it to the sink's OnAuthenticate.
		this.tInfo = tInfo;
		Message mess = new Message();
		mess.what = LoginSucc;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(IMobUser pUser, int nDeviceType, String tTime) {
		if(mSink == null)
			return -1;
		// Only the time reaches the sink; the device type is dropped.
		time=tTime;
		Message mess = new Message();
		mess.what = LoginOtherPlaceWhat;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnUserError(IMobUser pUser, int nErrNo) {
		if(mSink == null)
			return -1;
		errorCode = nErrNo;
		Message mess = new Message();
		mess.what = ReturnError;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnAlarm(IMobUser pUser, ArrayList<InfoDevice> list) {
		if(mSink == null)
			return -1;
		// The field list is refilled, not replaced, and the same object goes to OnCall, so an
		// alarm arriving before the sink is done with the last one changes it.
		this.list.clear();
	    for(InfoDevice xx : list)
		    this.list.add(new DeviceInfo(xx));
		Message mes = new Message();
		mes.what = OnCall;
		handler.sendMessage(mes);
		return 0;
	}
	
	@Override
	public int OnStopAlarm(IMobUser pUser, ArrayList<InfoDevice> list) {
		if(mSink == null)
			return -1;
	    // Same reuse as in OnAlarm, with alarmStop handed to OnStopAlarm.
	    alarmStop.clear();
	    for(InfoDevice xx : list)
	    	alarmStop.add(new DeviceInfo(xx));
		Message mes = new Message();
		mes.what = AlarmStopWhat;
		handler.sendMessage(mes);
		return 0;
	}

	/**
	 * Neither branch forwards the list to the sink; list changes reach it only as OnNewListInfo,
	 * with no data attached.
	 */
	@Override
	public int OnDeviceList(IMobUser pUser, ArrayList<InfoDevice> list) {
		if(mSink == null)
			return -1;

		return -1;
	}

	@Override
	public int OnGroupList(IMobUser pUser, ArrayList<InfoGroup> list) {
		if(mSink == null)
			return -1;
		return -1;
	}

	@Override
	public int OnNewListInfo(IMobUser pUser) {
		if(mSink == null)
			return -1;
		Message mess = new Message();
		mess.what = UpDateDeviceList;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnDeviceStatusList(IMobUser pUser,
			ArrayList<InfoDeviceStatus> list) {
		if(mSink == null)
			return -1;
		return -1;
	}

	@Override
	public int OnAddDevice(IMobUser pUser, int nReason, String tID) {
		if(mSink == null)
			return -1;
	    AddDeviceReason = nReason;
	    // tID is stored under username and handed to the sink as OnAddDevice's second argument.
	    username = tID;
		Message mess = new Message();
		mess.what = AddDeviceResult;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnDelDevice(IMobUser pUser, int nReason) {
		if(mSink == null)
			return -1;
		DelDeviceReason = nReason;
		Message mess = new Message();
		mess.what = DelDeviceResult;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnSetDeviceName(IMobUser pUser, int nReason) {
		if(mSink == null)
			return -1;
		SetDeviceNameReason = nReason;
		Message mess = new Message();
		mess.what = SetDeviceNameResult;
		handler.sendMessage(mess);
		return 0;
	}
	
	@Override
	public int OnGetDeviceUserInfo(IMobUser pUser, ArrayList<InfoUser> list) {
		if(mSink == null)
			return -1;
		// Keeps the list reference as it came, whereas OnAlarm copies entries into DeviceInfo
		// objects.
		infoUserList = list;
		Message mess = new Message();
		mess.what = GetDeviceUserInfo;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnAddDeviceUser(IMobUser pUser, int nReason, int userid) {
		if(mSink == null)
			return -1;
		AddDeviceUserReason = nReason;
		this.userid = userid;
		Message mess = new Message();
		mess.what = AddDeviceUserResult;
		handler.sendMessage(mess);
		return 0;
	}
	@Override
	public int OnAddDeviceUser2(IMobUser pUser, int nReason) {
		if (mSink == null)
			return -1;
		AddDeviceUserReason2 = nReason;
		Message mess = new Message();
		mess.what = AddDeviceUserResult2;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnSetPushInfo(IMobUser pUser) {
		if(mSink == null)
			return -1;
		
		return -1;
	}

	@Override
	public int OnGetDownloadUrls(IMobUser pUser, int deviceid,
			ArrayList<InfoDownloadUrl> list) {
		if(mSink == null)
			return -1;
		infoDownloadUrlList = list;
		Message mess = new Message();
		mess.what = GetDownloadUrls;
		// The device id rides in arg1, so it stays paired with its message even though the list
		// itself is a shared field overwritten by the next reply.
		mess.arg1 = deviceid;
		handler.sendMessage(mess);
		return 0;
	}

	@Override
	public int OnSdkTunnel(IMobUser pUser, int deviceid, String data) {
		if(mSink == null)
			return -1;
		// A second tunnel reply arriving before this message is handled overwrites tunnelData,
		// while arg1 keeps each device id.
		tunnelData = data;
		Message mess = new Message();
		mess.what = SdkTunnel;
		mess.arg1 = deviceid;
		handler.sendMessage(mess);
		return 0;
	}



	//***********  define id  *************
	private final int UpDateDeviceList = 0;
	/**
	 * Message what codes; each must be distinct, since handleMessage picks exactly one case by it.
	 */
	private final int LoginSucc = 1;
	private final int OnCall = 2;
	private final int AddDeviceResult = 3;
	private final int DelDeviceResult = 4;
	private final int SetDeviceNameResult = 5;
	private final int GetDeviceUserInfo = 6;
	private final int AddDeviceUserResult = 7;
	/**
	 * Declared out of numeric order; 14 is the next value after AlarmStopWhat's 13.
	 */
	private final int AddDeviceUserResult2 = 14;
	private final int ReturnError = 8;
	private final int ConnnectWhat = 9;
	private final int SdkTunnel = 10;
	private final int GetDownloadUrls = 11;
	private final int LoginOtherPlaceWhat = 12;
	private final int AlarmStopWhat = 13;
	/**
	 * Empty until Login sets it.
	 */
	private String cid = "";
	private String time = "";
	private ArrayList<DeviceInfo> list2 = new ArrayList<DeviceInfo>();
	// forwards the native callbacks to the sink on the handler's thread
	private Handler handler = new Handler()
	{
		// The no-argument Handler in the initializer binds to the Looper of the thread that
		// constructs this object, so that thread must have one; what codes with no case are
		// ignored.
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case UpDateDeviceList:
				{
					mSink.OnNewListInfo();
				}break;
				
				case LoginSucc:
				{
					// Push info is registered before the sink hears of the login, using the cid
					// saved by Login.
					SetPushInfo(1, new PushInfo(1,cid).mInfoPush);
					mSink.OnAuthenticate(tInfo);
					
				}break;
				
				case OnCall:
				{
					mSink.OnCall(list);
				}break;
				case AddDeviceResult:
				{
					mSink.OnAddDevice(AddDeviceReason, username);
				}
				break;
				
				case DelDeviceResult:
				{
					mSink.OnDelDevice(DelDeviceReason);
				}break;
				
				case SetDeviceNameResult:
				{
					mSink.OnSetDeviceName(SetDeviceNameReason);
				}break;
				
				case GetDeviceUserInfo:
				{
					mSink.OnGetDeviceUserInfo(infoUserList);
				}break;
				
				case AddDeviceUserResult:
				{
					mSink.OnAddDeviceUser(AddDeviceUserReason, userid);
				}break;
				
				case ReturnError:
				{
					mSink.OnUserError(errorCode);
				}break;
				
				case ConnnectWhat:
				{
					mSink.OnConnect();
				}break;
				
				case SdkTunnel:
				{
					// arg1 carries the device id set by OnSdkTunnel; the data comes from the
					// shared tunnelData field.
					mSink.OnSdkTunnel(msg.arg1, tunnelData);
				}break;
				
				case GetDownloadUrls:
				{
					mSink.OnGetDownloadUrls(msg.arg1, infoDownloadUrlList);
				}break;
				
				case LoginOtherPlaceWhat:
				{
					mSink.OnLoginOtherPlace(time);
				}break;
				case AlarmStopWhat:
				{
					mSink.OnStopAlarm(alarmStop);
				}break;
				case AddDeviceUserResult2:
				{
					mSink.OnAddDeviceUser2(AddDeviceUserReason2);
				}break;
			}
		}
	};

	
}
