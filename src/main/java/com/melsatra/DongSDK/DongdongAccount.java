package com.melsatra.DongSDK;

import android.content.Context;
import android.view.SurfaceView;

import com.melsatra.viewSDK.SDOperation;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Facade over one account, the device being played and its settings; each register call stores the
 * sink here and forwards it to the live object.
 */
public class DongdongAccount {

	protected DongAccount dongAccount = null;
	protected DongDevice dongDevice = null;
	protected DongDeviceSetting dongDeviceSetting = null;
	
	private DongCallback.DongAccountCallback accountSink = null;
	private DongCallback.DongDeviceCallback deviceSink = null;
	private DongCallback.DongDeviceSettingCallback deviceSettingSink = null;
	
	private DeviceInfo device = null;
	
	public DongdongAccount(DongCallback.DongAccountCallback ddAccountSink)
	{
		accountSink = ddAccountSink;
		dongAccount = new DongAccount(accountSink);
		// deviceSink and deviceSettingSink are still null here; they reach these objects only
		// through the register methods below.
		dongDevice = new DongDevice(dongAccount, deviceSink);
		dongDeviceSetting = new DongDeviceSetting(dongDevice, deviceSettingSink);
	}
	
	public void registerDongAccountCallbackListener(DongCallback.DongAccountCallback ddAccountSink)
	{
		accountSink = ddAccountSink;
		dongAccount.SetSink(accountSink);
	}
	
	public void registerDongDeviceCallbackListener(DongCallback.DongDeviceCallback ddDeviceSink)
	{
		deviceSink = ddDeviceSink;
		dongDevice.SetSink(deviceSink);
	}
	
	public void registerDongDeviceSettingCallbackListener(DongCallback.DongDeviceSettingCallback ddDeviceSettingSink)
	{
		deviceSettingSink = ddDeviceSettingSink;
		dongDeviceSetting.SetSink(deviceSettingSink);
	}
	
	public void startPlayDevice(Context context, SurfaceView suf, DeviceInfo device1)
	{
		// Every play builds a new device and settings pair from the sinks registered so far, so
		// register listeners before calling this.
		dongDeviceSetting.destroy();
		dongDevice.destroy();
		dongDevice = new DongDevice(dongAccount, deviceSink);
		dongDeviceSetting = new DongDeviceSetting(dongDevice, deviceSettingSink);
		dongDevice.initDeviceConfig(context, suf, device1);
		// takePicture needs this device's serial number and returns false until a device has been
		// played.
		device = device1;
	}
	
	/**
	 * 获取设备列表调用此函数 <br>
	 * 返回值参照MobClientErrID定义 <br>
	 */
	public int requestDeviceList()
	{
		return dongAccount.requestDeviceList();
	}
	
	/**
	 * 返回设备列表, 需要在{DongAccountCallback结构中的onDeviceList中获取设备列表} <br>
	 */
	public ArrayList<DeviceInfo> getDeviceList()
	{
		return dongAccount.GetDeviceList();
	}
	
	/**
	 * 用户登录<br>
	 * return：返回值参照MobClientErrID定义，0代表发送登录请求成功，消息通过OnConnect回调上来 <br>
	 */
	public int login(String userName, String password)
	{
		return dongAccount.Login(userName, password, "cid");
	}
	
	/**
	 * 退出登录, *** 这里直接调用destroy <br>
	 */
	public void loginOut()
	{
		dongAccount.destroy();
	}
	
	public void SetPushInfo(int nType)
	{
		
	}
	
	/**
	 * 添加设备,返回值，参照MobClientErrID定义, *** 这里仅发送了消息，底层通过OnAddDevice回调上来 <br>
	 * devname：	设备名称 <br>
	 * sn：		设备SN <br>
	 * 如果是扫码的话，直接传一个二维码信息<dd>xxxxx</dd> <br>
	 * 如果是自己输入的，则传一个SN Code<sn>xxxxxx</sn> <br>
	 */
	public int addDevice(String devname, String sn)
	{
		return dongAccount.AddDevice(devname, sn);
	}

	/**
	 * 设置设备名称 <br>
	 */
	public int setDeviceName(int deviceid, String devicename)
	{
		return dongAccount.SetDeviceName(deviceid, devicename);
	}

	/**
	 * 查看设备共享列表 | 获取设备用户授权信息 <br>
	 * deviceid 设备ID <br>
	 * 返回：{ <br>
	 * <userinfo> <br>
	 * <userid></userid> <br>
	 * <userno></userno> <br>
	 * <username></username> <br>
	 * </userinfo> <br>
	 * } <br>
	 */
	public int getDeviceAuthorizeAccounts(int deviceid)
	{
		return dongAccount.GetDeviceAuthorizeAccounts(deviceid);
	}

	/**
	 * 共享设备(给其他用户共享设备) <br>
	 * user ：要共享给的用户账号 <br>
	 * deviceid ：设备ID <br>
	 */
	public int authorize(String user, int deviceid)
	{
		return dongAccount.Authorize(user, deviceid);
	}

	/**
	 * 共享设备(给自己用的) <br>
	 * deviceName 设备名称 <br>
	 * room 房号 <br>
	 */
	public int authorizeMyself(String deviceName, int deviceid, String room)
	{
		return dongAccount.AuthorizeMyself(deviceName, deviceid, room);
	}
	
	/**
	 * 删除设备 <br>
	 * userid 拥有该设备的用户ID <br>
	 * deviceid 要删除的设备ID <br>
	 * return 见返回值错误定义 <br>
	 */
	public int deleteDevice(int userid, int deviceid)
	{
		return dongAccount.DeleteDevice(userid, deviceid);
	}

	/**
	 * 智能配网传递数据，返回值参照MobClientErrID定义 <br>
	 * 注意，发送后等待回调成功 <br>
	 * deviceid 目标设备id <br>
	 * data 数据 <br>
	 */
	public int setSdkTunnel(int deviceid, String data)
	{
		// The length passed is data.length(), counted in UTF-16 chars; null data throws
		// NullPointerException here.
		return dongAccount.SdkTunnel(deviceid, data, data.length());
	}

	/**
	 * 作用： 获取下载地址信息 <br>
	 * 参数： deviceid 所属设备ID <br>
	 */
	public int getDownloadUrls(int deviceid)
	{
		return dongAccount.GetDownloadUrls(deviceid);
	}
	
	/**
	 * 输入监控的分辨率，然后设备流就走起来了 <br>
	 * type 0:标清  1:高清 <br>
	 */
	public int realtimePlay(int type)
	{
		return dongDeviceSetting.RealtimePlay(type);
	}
	
	/**
	 * 开锁: connects to the device, opens its lock and disconnects; 0 when the lock opened <br>
	 */
	public int lockControl(DeviceInfo lockDevice)
	{
		DongDevice door = new DongDevice(dongAccount, null);
		DongDeviceSetting doorSetting = null;
		try {
			door.initDeviceConfig(null, null, lockDevice);
			doorSetting = new DongDeviceSetting(door, null);
			return doorSetting.DOControl();
		} finally {
			if (doorSetting != null) {
				doorSetting.destroy();
			}
			door.destroy();
		}
	}
	
	/**
	 * 调亮度 <br>
	 */
	public int SetBCHS(int brightness)
	{
		return dongDeviceSetting.SetBCHS(brightness);
	}

	/**
	 * 查看亮度饱和度 <br>
	 */
	public int GetBCHS()
	{
		return dongDeviceSetting.GetBCHS();
	}
	
	/**
	 *设置视频效果值 <br>
	 */
	public int SetQuality(int nQualityType) {
		return dongDeviceSetting.SetQuality(nQualityType);
	}
	
	/**
	 * 获取视频效果值 <br>
	 */
	public int GetQuality() {
		return dongDeviceSetting.GetQuality();
	}
	
	/**
	 * 设置音量 <br>
	 */
	public int SetAudioQuality(short spkVolume) {
		return dongDeviceSetting.SetAudioQuality(spkVolume);
	}
	
	/**
	 * 获取音量数值 <br>
	 */
	public int GetAudioQuality() {
		return dongDeviceSetting.GetAudioQuality();
	}
	
	public int stop(int type) {
		return dongDeviceSetting.Stop(type);
	}
	
	public void stopDeice() {
		// Order matters: stop(7) goes through dongDeviceSetting, so it must run before
		// dongDeviceSetting.destroy() at the end.
		dongDevice.stopDevice();
		//通知监控停止
		stop(7);
		//释放回音消除
		dongDevice.releaseTheEchoCancellation();
		dongDevice.destroy();
		dongDeviceSetting.destroy();
	}
	
	public boolean takePicture(String savePath) {
		// Stays false when no device was played or the capture throws IOException.
		boolean isSuccess = false;
		if (device != null) {
			try {
				isSuccess = SDOperation.captureAccess(savePath, device.DeviceSerialNO, dongDevice.getBitmap(false));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	/**
	 * 开始录制视频 <br>
	 */
	public void openRecord() {
		dongDevice.openRecord();
	}
	
	/**
	 * 关闭录像 <br>
	 */
	public void closeRecord() {
		dongDevice.closeRecord();
	}
	
	public void openPhoneSound() {
		dongDevice.openPhoneSound();
	}
	
	public void closePhoneSound() {
		dongDevice.closePhoneSound();
	}
	
	public void openPhoneMic() {
		dongDevice.openPhoneMic();
	}
	
	public void closePhoneMic() {
		dongDevice.closePhoneMic();
	}
}
