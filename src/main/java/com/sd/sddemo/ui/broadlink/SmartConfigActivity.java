/*
 * Runs Broadlink smart configuration, which sends the phone's Wi-Fi SSID and password to a device
 * waiting to join the network. The SSID field is prefilled from the current Wi-Fi connection, and
 * Wi-Fi is switched on first if it is off. One button both starts and cancels a run, using its
 * selected state as the running flag. executeOrCancel toggles that flag together with the spinner,
 * input fields and SDK call. The SDK reply comes back through response, goes to the handler, and
 * there resets the UI and reports success, cancellation or failure.
 */
package com.sd.sddemo.ui.broadlink;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.sd.sddemo.ui.ActivityBase;
import com.sd.sddemo.util.AppLogger;
import com.sd.sddemo.util.ResoureExchange;
import com.sd.sddemo.util.broadlink.BroadlinkFactory;

public class SmartConfigActivity extends ActivityBase implements View.OnClickListener{
	private TextView tvProblem;
	private Button btSmartConfig;
	private WifiManager mWifi;
	private EditText etAccount;
	private EditText etPassword;
	private WifiInfo wifiInfo;
	private Dialog dialog;
	private ImageView ivSmartSonfig;
	private Animation operatingAnim;
	private String ssid;
	private String password;
	/**
	 * what value for smart-config results posted from response to the handler.
	 */
	private int SMART_CONFIG_RESULT_TAG = 1101; 
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every result first resets the UI through executeOrCancel(true), and that also calls
			// cancelSmartconfig. Code 0 then closes the screen, code -1 shows a cancelled toast,
			// and any other code shows the hint dialog.
			if(msg.what == SMART_CONFIG_RESULT_TAG){
				executeOrCancel(true);
				if(msg.arg1 == 0){
					finish();
					Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(SmartConfigActivity.this).getStringId("sd_broadlink_smartconfig_success")), Toast.LENGTH_SHORT).show();
				}else if(msg.arg1 == -1){
					Toast.makeText(getBaseContext(), "已取消配置", Toast.LENGTH_SHORT).show();
				}else{
					dialog.show();
				}
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_smart_config"));
        mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Smart configuration needs Wi-Fi on, and getConnectionInfo below is read to prefill the
        // network name.
        if(!mWifi.isWifiEnabled()){
        	mWifi.setWifiEnabled(true);
        }
        wifiInfo = mWifi.getConnectionInfo();
		initView();
	}
	private void initView() {
		initDialog();
		etAccount = (EditText) findViewById(ResoureExchange.getInstance(this).getIdId("et_account"));
		etPassword = (EditText) findViewById(ResoureExchange.getInstance(this).getIdId("et_password"));
		btSmartConfig = (Button) findViewById(ResoureExchange.getInstance(this).getIdId("button_config"));
		ivSmartSonfig = (ImageView) findViewById(ResoureExchange.getInstance(this).getIdId("iv_smart_config"));
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_smart_config_back")).setOnClickListener(this);
		tvProblem = (TextView) findViewById(ResoureExchange.getInstance(this).getIdId("tv_problem"));
		tvProblem.setOnClickListener(this);
		btSmartConfig.setOnClickListener(this);
		if(wifiInfo != null){
			String ssid = wifiInfo.getSSID();
			if(ssid != null && !ssid.equals("")){
				// Android returns the SSID wrapped in double quotes, so those are removed before
				// it is shown.
				etAccount.setText(ssid.replace("\"", ""));
			}
		}
		// A linear interpolator keeps the spinner turning at constant speed instead of easing at
		// each turn.
		operatingAnim = AnimationUtils.loadAnimation(this, ResoureExchange.getInstance(this).getAnimId("rotate_anim"));
		LinearInterpolator lin = new LinearInterpolator();  
		operatingAnim.setInterpolator(lin);
	}
	private void initDialog() {
		dialog = new Dialog(this, ResoureExchange.getInstance(this).getStyleId("dialog_hint"));
		dialog.setContentView(ResoureExchange.getInstance(this).getLayoutId("dialog_hint"));
		dialog.findViewById(ResoureExchange.getInstance(this).getIdId("bt_dialog_ok")).setOnClickListener(this);
		dialog.findViewById(ResoureExchange.getInstance(this).getIdId("bt_dialog_cancel")).setOnClickListener(this);
		((TextView)dialog.findViewById(ResoureExchange.getInstance(this).getIdId("tv_dialog_content"))).setText(getResources().getString(ResoureExchange.getInstance(this).getStringId("sd_smart_config_hint")));
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Restarts the spinner after a configuration change, but only while a config run is in progress.
		if(operatingAnim != null && ivSmartSonfig != null && btSmartConfig != null && btSmartConfig.isSelected()){
			ivSmartSonfig.clearAnimation();
			ivSmartSonfig.startAnimation(operatingAnim);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == ResoureExchange.getInstance(this).getIdId("iv_smart_config_back")){
			// A running configuration is cancelled before leaving, so the SDK does not keep
			// running after the screen closes.
			if(btSmartConfig.isSelected()){
				executeOrCancel(true);
			}
			finish();
		}else if(v.getId() == ResoureExchange.getInstance(this).getIdId("tv_problem")){
			Intent intent = new Intent();
			intent.setClass(this, CommonProblemActivity.class);
			startActivity(intent);
		}else if(v.getId() == ResoureExchange.getInstance(this).getIdId("button_config")){
			ssid = etAccount.getText().toString();
			password = etPassword.getText().toString();
			// Both the network name and the password must be non-empty before either starting or
			// cancelling.
			if((ssid == null || ssid.equals("")) || (password == null || password.equals(""))){
				Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(SmartConfigActivity.this).getStringId("sd_broadlink_smartconfig_input_hint")), Toast.LENGTH_SHORT).show();
				return;
			}
			// The button's selected state means a run is active, so pressing it while selected
			// cancels and otherwise starts.
			executeOrCancel(btSmartConfig.isSelected());
			
		}else if(v.getId() == ResoureExchange.getInstance(this).getIdId("bt_dialog_ok")){
			// OK on the failure dialog leaves the screen; Cancel keeps it open so the user can
			// retry.
			dialog.dismiss();
			finish();
		}else if(v.getId() == ResoureExchange.getInstance(this).getIdId("bt_dialog_cancel")){
			dialog.dismiss();
		}
	}
	/**
	 * isConfig true stops a run: it clears the spinner, re-enables the fields, restores the button
	 * text and calls cancelSmartconfig. False starts one with the entered ssid and password, locks
	 * the fields and starts the spinner.
	 */
	private void executeOrCancel(boolean isConfig) {
		if(isConfig){
			ivSmartSonfig.clearAnimation();
			ivSmartSonfig.setSelected(false);
			btSmartConfig.setSelected(false);
			btSmartConfig.setText(getString(ResoureExchange.getInstance(SmartConfigActivity.this).getStringId("sd_broadlink_smartconfig")));
			etAccount.setEnabled(true);
			etPassword.setEnabled(true);
			BroadlinkFactory.getInstance().cancelSmartconfig(this);
		}else{
			ivSmartSonfig.setSelected(true);
			btSmartConfig.setSelected(true);
			btSmartConfig.setText(getString(ResoureExchange.getInstance(SmartConfigActivity.this).getStringId("sd_broadlink_cancel_smartconfig")));
			ivSmartSonfig.clearAnimation();
			ivSmartSonfig.startAnimation(operatingAnim);
			etAccount.setEnabled(false);
			etPassword.setEnabled(false);
			BroadlinkFactory.getInstance().smartconfig(ssid, password, 1, null,this);
		}
		
		
	}
	@Override
	public void response(int messageId, JsonObject out) {
		int code = out.get("code").getAsInt();
		// Only smart-config replies are forwarded; the raw code goes in arg1 so the handler can
		// tell success, cancellation and failure apart.
		if(messageId == API_ID_SMARTCONFIG){
			AppLogger.i("当前配置状态code="+code);
			Message msg = new Message();
			msg.what = SMART_CONFIG_RESULT_TAG;
			msg.arg1 = code;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void start(int messageId) {
		
	}
	@Override
	public void end(int messageId) {
		
	}
}
