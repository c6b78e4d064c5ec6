/*
 * Base for activities that finish when a "backToHome" broadcast arrives; the receiver is
 * registered on each resume and unregistered on destroy.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BaseActivity extends Activity {
	/**
	 * 关闭当前页面
	 */
	public BroadcastReceiver close = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d("Broadcast", "CLOSE1");
			BaseActivity.this.finish();
		}
	};
	/**
	 * 收到backToHome广播时关闭当前页面**/
	public BroadcastReceiver backToHome = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Broadcast", "backToHome");		
			BaseActivity.this.finish();
		}
	};
	
	@Override
	protected void onResume() {
		registerReceiver(backToHome, new IntentFilter("backToHome"));
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(backToHome);
		super.onDestroy();
	}
}
