/*
 * Settings and stream control for a connected device. Each public method passes straight to
 * IMobSetup and returns its status code, and results arrive later through the IMobSetupSink
 * callbacks. IMobSetup is built on the DongDevice's mView, so it works through that view's
 * connection. Relayed callbacks go through post. The day, hour, minute and device-info callbacks
 * are acknowledged with 0 and not relayed.
 */
package com.melsatra.DongSDK;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.MobileClientLib.IMobSetup;
import com.melsatra.MobileClientLib.InfoDevice;
import com.melsatra.MobileClientLib.InfoWifi;
import com.melsatra.MobileClientLib.MobClientSink;

import java.util.ArrayList;

/**
 * Settings and streams of the device a DongDevice is connected to: drives the SDK's IMobSetup
 * handle over that device's view and relays its callbacks to the DongDeviceSettingCallback on the
 * main thread. With a null sink, every callback returns -1.
 */
public class DongDeviceSetting implements MobClientSink.IMobSetupSink {

	private DongCallback.DongDeviceSettingCallback mSink = null;
	protected IMobSetup mSetup = null;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DongDeviceSetting(DongDevice device, DongCallback.DongDeviceSettingCallback sink)
	{
		mSink = sink;
		// Uses the device's view handle, so the DongDevice has to exist before this object.
		mSetup = new IMobSetup(device.mView, this);
	}

	public void SetSink(DongCallback.DongDeviceSettingCallback sink)
	{
		mSink = sink;
	}

	/**
	 * type is a mask of the streams to start: 1 device sound, 2 video, 4 phone microphone.
	 */
	public int RealtimePlay(int type)
	{
		// Example: 3 starts device sound and video; 7 also starts the phone microphone.
		return mSetup.RealtimePlay(type);
	}

	public int Stop(int type)
	{
		return mSetup.Stop(type);
	}

	/**
	 * Opens the device's door lock.
	 */
	public int DOControl()
	{
		return mSetup.DOControl();
	}

	public int SetBCHS(int brightness)
	{
		return mSetup.SetBCHS(brightness);
	}

	public int GetBCHS()
	{
		return mSetup.GetBCHS();
	}

	public int SetQuality(int nQualityType)
	{
		return mSetup.SetQuality(nQualityType);
	}

	public int GetQuality()
	{
		return mSetup.GetQuality();
	}

	public int SetAudioQuality(short spkVolume)
	{
		return mSetup.SetAudioQuality(spkVolume);
	}

	public int GetAudioQuality()
	{
		return mSetup.GetAudioQuality();
	}

	public void destroy()
	{
		mSetup.destroy();
	}

	/**
	 * Returns -1 when there is no sink and 0 once the runnable is queued. The runnable runs later
	 * on the main looper, where the sink is checked again.
	 */
	private int post(Runnable r)
	{
		if (mSink == null)
			return -1;
		handler.post(r);
		return 0;
	}

	@Override
	public int OnWifiList(IMobSetup user, final ArrayList<InfoWifi> wifiList) {
		return post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnWifiList(wifiList);
			}
		});
	}

	@Override
	public int OnGetDayInfo(IMobSetup user, ArrayList<Integer> dayList) {
		// Recording-index callbacks are acknowledged with 0 and not relayed.
		return 0;
	}

	@Override
	public int OnGetHourInfo(IMobSetup user, int day, ArrayList<Byte> hourList) {
		return 0;
	}

	@Override
	public int OnGetMinuteInfo(IMobSetup user, int day, int hour, ArrayList<Byte> minuteList) {
		return 0;
	}

	@Override
	public int OnDeviceInfo(IMobSetup user, InfoDevice device) {
		return 0;
	}

	@Override
	public int OnGetBCHS(IMobSetup user, final int nBytes, int nContrast, int nHues, int nSaturation) {
		// Only nBytes reaches the sink; contrast, hue and saturation are dropped.
		return post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnGetBCHS(nBytes);
			}
		});
	}

	@Override
	public int OnGetQuality(IMobSetup user, final int iQualityType, int iMediaType) {
		// The sink gets only the quality type; the media type is dropped.
		return post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnGetQuality(iQualityType);
			}
		});
	}

	@Override
	public int OnGetAudioQuality(IMobSetup user, final short nSpkVolume, short nMicVolume) {
		// Only the speaker volume is relayed; the microphone volume is dropped.
		return post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnGetAudioQuality(nSpkVolume);
			}
		});
	}

	@Override
	public int OnSetAP(IMobSetup user, final int nReason) {
		return post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnSetAP(nReason);
			}
		});
	}

	@Override
	public int OnSetPlatformWifi(IMobSetup user, final int nReason) {
		return post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnSetPlatformWifi(nReason);
			}
		});
	}

	@Override
	public int OnForgetPlatformWifi(IMobSetup user, final int nReason) {
		return post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnForgetPlatformWifi(nReason);
			}
		});
	}

	@Override
	public int OnSetupError(IMobSetup user, final int nErrNo) {
		return post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnSetupError(nErrNo);
			}
		});
	}
}
