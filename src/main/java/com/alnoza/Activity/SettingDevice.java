/*
 * Shows the settings for one device, which arrives as a serialized DeviceInfo in the launching
 * intent, and lets the user rename it, delete it, open the authorized-account screen or send a
 * lock-control request. Rename and delete first show a progress dialog and then call the shared
 * GViewerXApplication.mUser. Their results arrive later through the DongAccountCallback methods
 * OnSetDeviceName and OnDelDevice, which dismiss that dialog and show a success or failure toast.
 * The activity registers itself as the account listener in onResume, and the progress field is the
 * state that the click handlers share with those callbacks.
 */
package com.alnoza.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDevice;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.alnoza.data.GViewerXApplication;
import com.alnoza.data.Tools;
import com.alnoza.data.WarnDialog;
import com.dallalin.ibulter.R;

import java.util.ArrayList;

public class SettingDevice extends Activity implements DongCallback.DongAccountCallback{
    
	private Button buttonOk = null;
	private EditText deviceName = null;
	private RelativeLayout authorizedAccount = null;
	private RelativeLayout delete = null;
	private LinearLayout back = null;
	private TextView title = null;
    /**
     * Read once in onCreate from the "deviceObject" extra; the launching intent must supply it
     * because its name is used straight away.
     */
    private DeviceInfo deviceObject = null;
    /**
     * Holds the dialog most recently shown by rename or delete, so the result callbacks can
     * dismiss it; they check for null in case no request was made.
     */
    private ProgressDialog progress = null;
    private GViewerXApplication app = null;
    private ArrayList<InfoDevice> warnlist = null;
    private RelativeLayout lockControl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_device);
		app = (GViewerXApplication) getApplication();
		buttonOk = (Button)findViewById(R.id.buttonOk);
		authorizedAccount = (RelativeLayout)findViewById(R.id.authorizedAccount);
		delete = (RelativeLayout)findViewById(R.id.deleteDevice);
		back = (LinearLayout)findViewById(com.example.sddemo.R.id.back);
		title = (TextView)findViewById(R.id.title);
		deviceName = (EditText)findViewById(R.id.deviceName);
		lockControl = (RelativeLayout) findViewById(R.id.lockControl);
		deviceObject = (DeviceInfo) getIntent().getSerializableExtra("deviceObject");
        deviceName.setText(deviceObject.DeviceName.toString());
        title.setText(deviceObject.DeviceName.toString());
		buttonOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The dialog is indeterminate and cancelable; it stays up until OnSetDeviceName
				// dismisses it.
				progress = ProgressDialog.show(SettingDevice.this, "", 
		                getString(R.string.wait), true, true);
				// Sends the edit field's text exactly as typed; nothing here checks for an empty
				// or unchanged name.
				GViewerXApplication.mUser.setDeviceName(deviceObject.dwDeviceID, deviceName.getText().toString());
			}
		});
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Deletion happens only from the positive button; the negative button has a null
				// listener, so it just closes the dialog.
				AlertDialog.Builder mDialog=new AlertDialog.Builder(SettingDevice.this);
		    	mDialog.setTitle(getString(R.string.warn));
		    	mDialog.setMessage(getString(R.string.deldeteDevice));
		    	mDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
		    			progress = ProgressDialog.show(SettingDevice.this, "", 
		    	                getString(R.string.wait), true, true);
		    			// Sends the logged-in user's ID with the device ID; the outcome comes back
		    			// in OnDelDevice.
		    			GViewerXApplication.mUser.deleteDevice(GViewerXApplication.userInfo.dwUserID, deviceObject.dwDeviceID);
					}
				});
				mDialog.setNegativeButton(getString(R.string.cancel), null);
				mDialog.show();
				   
			}
		});
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		authorizedAccount.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// When Tools.isGroupType(deviceObject, 23) is true, only the permissions toast is
				// shown and AuthorizedAccount is not opened.
				if(Tools.isGroupType(deviceObject, 23))
				{
					Toast.makeText(SettingDevice.this, getString(R.string.permissions), Toast.LENGTH_LONG).show();
				}
				else
				{
			    	// Passes the same DeviceInfo on under the same extra key that this screen
			    	// reads.
			    	Intent intent = new Intent(SettingDevice.this,AuthorizedAccount.class);
			    	intent.putExtra("deviceObject", deviceObject);
					startActivity(intent);
				}
				   
			}
		});
		 lockControl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The lock call returns an int at once; only 0 counts as success, and any
					// other value shows the fail string.
					boolean opened = GViewerXApplication.mUser.lockControl(deviceObject) == 0;
					Toast.makeText(SettingDevice.this, opened ? "开锁成功！" : getString(R.string.fail), Toast.LENGTH_LONG).show();
					
				}
			});
	}
	@Override
	  protected void onResume() {
	      super.onResume();
	      // Registering here means the rename and delete results reach this screen once it has
	      // resumed.
	      GViewerXApplication.mUser.registerDongAccountCallbackListener(this);
	  }
	  
	/**
	 * The account callbacks that do nothing here just return 0.
	 */
	@Override
	public int OnConnect() {
		return 0;
	}
	@Override
	public int OnAuthenticate(InfoUser tInfo) {
		return 0;
	}
	@Override
	public int OnNewListInfo() {
		return 0;
	}
	@Override
	public int OnCall(ArrayList<DeviceInfo> list) {
		// Hands the incoming list to WarnDialog.applicationBroughtWarn, passing this activity as
		// both of the first two arguments, with the flag set to true.
		WarnDialog.applicationBroughtWarn(this, this, list, true);  //应用推送
		return 0;
	}
	@Override
	public int OnDelDevice(int nReason) {   //删除设备  0--成功， 1--失败
		// Only 0 is success: a reason of 1, or any other nonzero value, goes to the failure
		// branch.
		if(nReason == 0){
            if(progress != null){
            	progress.dismiss();
            }
            Toast.makeText(SettingDevice.this, getString(R.string.suc), Toast.LENGTH_LONG).show();
		}else{
			if(progress != null){
            	progress.dismiss();
            }
            Toast.makeText(SettingDevice.this, getString(R.string.fail), Toast.LENGTH_LONG).show();
		}
		return 0;
	}
	@Override
	public int OnSetDeviceName(int nReason) {   //修改设备名称  0--成功， 1--失败
		System.out.println("bbbbbbbbbbbbbbbbbbbbbbbb44");
		// As with deletion, 0 means success and every nonzero reason shows the fail toast; both
		// branches first dismiss the pending dialog.
		if(nReason == 0){
            if(progress != null){
            	progress.dismiss();
            }
            Toast.makeText(SettingDevice.this, getString(R.string.suc), Toast.LENGTH_LONG).show();
		}else{
			if(progress != null){
            	progress.dismiss();
            }
            Toast.makeText(SettingDevice.this, getString(R.string.fail), Toast.LENGTH_LONG).show();
		}
		return 0;
	}
	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> list) {
		return 0;
	}
	@Override
	public int OnAddDeviceUser(int nReason, int userid) {
		return 0;
	}
	@Override
	public int OnUserError(int nErrNo) {
		return 0;
	}
	
	@Override
	public int OnAddDevice(int nReason, String username) {
		return 0;
	}
	@Override
	public int OnLoginOtherPlace(String time) {
		return 0;
	}
	@Override
	public int OnSdkTunnel(int deviceid, String data) {
		return 0;
	}
	@Override
	public int OnGetDownloadUrls(int deviceid, ArrayList<InfoDownloadUrl> list) {
		return 0;
	}
	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> list) {
		return 0;
	}
	@Override
	public int OnAddDeviceUser2(int nReason) {
		return 0;
	}

	

}
