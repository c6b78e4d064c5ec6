package com.melsatra.DongSDK;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.MobileClientLib.IMobRegister;
import com.melsatra.MobileClientLib.MobClientSink;

/**
 * Account registration with the intercom cloud: drives the SDK's IMobRegister handle and relays its
 * callbacks to the DongRegisterCallback on the main thread. With a null sink, every callback
 * returns -1.
 */
public class DongRegisterBase implements MobClientSink.IMobRegisterSink {

	private DongCallback.DongRegisterCallback mSink = null;
	protected IMobRegister mRegister = null;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DongRegisterBase(DongCallback.DongRegisterCallback sink)
	{
		mSink = sink;
		mRegister = new IMobRegister(this);
	}

	/**
	 * Sets the password of the account userNo (alias: its login name); the result comes through
	 * OnSetSecret.
	 */
	public int SetSecret(String userNo, String password, String alias)
	{
		return mRegister.SetSecret(userNo, password, alias);
	}

	private int post(Runnable r)
	{
		if (mSink == null)
			return -1;
		handler.post(r);
		return 0;
	}

	@Override
	public int OnQueryUser(IMobRegister user, final int nReason) {
		return post(new Runnable() {
			public void run() {
				mSink.OnQueryUser(nReason);
			}
		});
	}

	@Override
	public int OnSmsAuth(IMobRegister user, final int nReason) {
		return post(new Runnable() {
			public void run() {
				mSink.OnSmsAuth(nReason);
			}
		});
	}

	@Override
	public int OnSetSecret(IMobRegister user, final int nReason) {
		return post(new Runnable() {
			public void run() {
				mSink.OnSetSecret(nReason);
			}
		});
	}

	@Override
	public int OnRegisterError(IMobRegister user, final int nErrNo) {
		return post(new Runnable() {
			public void run() {
				mSink.OnRegisterError(nErrNo);
			}
		});
	}
}
