/*
 * Lets the user enter a camera ID, name and password, tries to connect to that camera through
 * NativeCaller, and saves it to the local SQLite database once the connection reports online.
 * Connecting registers this activity with BridgeService as the callback target, then starts the
 * session on a new thread. Status events come back through BSMsgNotifyData, which wraps them in a
 * Message for the handler. The handler turns each status into a string resource, closes the
 * loading dialog on final states, and on success stores the camera, advances a saved item counter
 * and finishes.
 */
package com.sd.sddemo.ui.ipcamer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sd.sddemo.bean.CameraBean;
import com.sd.sddemo.ui.view.MyDialog;
import com.sd.sddemo.util.AppLogger;
import com.sd.sddemo.util.ResoureExchange;
import com.sd.sddemo.util.db.LBSQLiteDatabase;
import com.sd.sddemo.util.db.SqliteClient;

import vstc2.nativecaller.NativeCaller;

public class AddCamActivity extends Activity implements View.OnClickListener, BridgeService.IpcamClientInterface{
	private static final String STR_DID = "did";
	private static final String STR_MSG_PARAM = "msgparam";

	private LBSQLiteDatabase db;
	private EditText etId, etName, etPassword;
	private CameraBean cameraInfor;
	/**
	 * Id given to the next saved camera. It is loaded from the "item_id" preference (default 0)
	 * and only advanced by setEditor after a successful save.
	 */
	private int itemId;

	private SharedPreferences mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_add_camera"));
		db = SqliteClient.getInstance().getSqLiteDatabase(this);
		mPreference = AddCamActivity.this.getSharedPreferences("device", Context.MODE_PRIVATE);
		itemId = mPreference.getInt("item_id", 0);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		cameraInfor = new CameraBean();
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_add_camera_back")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("bt_camera_connect")).setOnClickListener(this);
		etId = (EditText) findViewById(ResoureExchange.getInstance(this).getIdId("et_camera_id"));
		etName = (EditText) findViewById(ResoureExchange.getInstance(this).getIdId("et_camera_name"));
		etPassword = (EditText) findViewById(ResoureExchange.getInstance(this).getIdId("et_camera_password"));

		String name = getIntent().getStringExtra("camera_name");
		String dId = getIntent().getStringExtra("cameraid");
		String password = getIntent().getStringExtra("camera_pwd");
		if (name != null && !name.equals("")) {
			etName.setText(name);
		}
		// A non-empty "cameraid" extra fills the ID field, disables it and greys its text, so that
		// id cannot be changed on this screen.
		if (dId != null && !dId.equals("")) {
			etId.setText(dId);
			etId.setEnabled(false);
			etId.setTextColor(getResources().getColor(ResoureExchange.getInstance(this).getColorId("sd_text2")));
		}
		if (password != null && !password.equals("")) {
			etPassword.setText(password);
		}
	}

	private void connect(String id, String name, String password) {
		// Registering the callback before Init and before the thread starts means status events
		// from StartPPPP reach this activity. The bean gets status 0 and the current itemId as its
		// id.
		BridgeService.setIpcamClientInterface(this);
		NativeCaller.Init();
		cameraInfor.setdId(id);
		cameraInfor.setName(name);
		cameraInfor.setPassword(password);
		cameraInfor.setStatus(0);
		cameraInfor.setId(itemId);
		StartConnectThread startThread = new StartConnectThread();
		startThread.setCameraInfor(cameraInfor);
		Thread connect = new Thread(startThread);
		connect.start();
	}

	private void showToast(int resid) {
		showToast(getResources().getString(resid));
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResoureExchange.getInstance(this).getIdId("iv_add_camera_back")) {
			finish();
		} else if (v.getId() == ResoureExchange.getInstance(this).getIdId("bt_camera_connect")) {
			String id = etId.getText().toString();
			String name = etName.getText().toString();
			String password = etPassword.getText().toString();
			// The dialog shows and the connection starts only when all three fields are non-empty;
			// otherwise a prompt toast appears instead.
			if (id != null && !id.equals("") && name != null && !name.equals("") && password != null && !password.equals("")) {
				MyDialog.showLoading(this, this.getString(ResoureExchange.getInstance(this).getStringId("connecting")));
				connect(id, name, password);
			} else {
				showToast(this.getString(ResoureExchange.getInstance(this).getStringId("sd_ipcamera_input_Alert")));
			}
		}
	}

	/**
	 * The Handler is created when the activity is built, so handleMessage runs on that thread,
	 * where dialogs, toasts and finish are called. Only message type 0 is handled; other types are
	 * logged and ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			Log.i("aaa", "====" + msgType + "--msgParam:" + msgParam);
			String did = bd.getString(STR_DID);
			switch (msgType) {
				// connection status notification
				case 0 :
					int resid = 0;
					// Params 0 and 1 leave the dialog open while connecting continues. Param 2
					// means success. Params 3 to 8 and any unknown value dismiss the dialog and
					// show a toast.
					switch (msgParam) {
						default :
							resid = ResoureExchange.getInstance(AddCamActivity.this).getStringId("pppp_status_unknown");
							MyDialog.dismiss();
							showToast(resid);
							break;
						case 0 :
							resid = ResoureExchange.getInstance(AddCamActivity.this).getStringId("pppp_status_connecting");
							break;
						case 3 :
							resid = ResoureExchange.getInstance(AddCamActivity.this).getStringId("pppp_status_connect_failed");
							MyDialog.dismiss();
							showToast(resid);
							break;
						case 7 :
							resid = ResoureExchange.getInstance(AddCamActivity.this).getStringId("pppp_status_connect_timeout");
							MyDialog.dismiss();
							showToast(resid);
							break;
						case 1 :
							resid = ResoureExchange.getInstance(AddCamActivity.this).getStringId("pppp_status_initialing");
							break;
						case 5 :
							resid = ResoureExchange.getInstance(AddCamActivity.this).getStringId("pppp_status_invalid_id");
							MyDialog.dismiss();
							showToast(resid);
							break;
						case 2 :
							MyDialog.dismiss();
							resid = ResoureExchange.getInstance(AddCamActivity.this).getStringId("pppp_status_online");
							showToast(resid);
							// The table is created the first time a camera is saved.
							if (db.hasTable(CameraBean.class)) {
								db.insert(cameraInfor);
							} else {
								db.creatTable(CameraBean.class);
								db.insert(cameraInfor);
							}
							// setResult(1) reports the new camera to the caller, and setEditor
							// runs before finish. Example: with item_id 3 the camera is saved with
							// id 3 and the preference becomes 4.
							setResult(1);
							setEditor();
							AddCamActivity.this.finish();
							break;
						case 6 :
							resid = ResoureExchange.getInstance(AddCamActivity.this).getStringId("device_not_on_line");
							MyDialog.dismiss();
							showToast(resid);
							break;
						case 8 :
							resid = ResoureExchange.getInstance(AddCamActivity.this).getStringId("pppp_status_pwd_error");
							MyDialog.dismiss();
							showToast(resid);
							break;
						case 4 :
							resid = ResoureExchange.getInstance(AddCamActivity.this).getStringId("pppp_status_disconnect");
							MyDialog.dismiss();
							showToast(resid);
							break;
					}
					if (msgParam == 2) {
						// Once online, system parameters are requested for the same did.
						NativeCaller.PPPPGetSystemParams(did, 4);
					}
					// Params 3 to 8 stop the session for this did. Unknown params dismiss the
					// dialog but do not stop it.
					if (msgParam == 4
							|| msgParam == 5
							|| msgParam == 3
							|| msgParam == 6
							|| msgParam == 7
							|| msgParam == 8) {
						NativeCaller.StopPPPP(did);
					}
					break;
			}
		}

	};

	private void setEditor() {
		itemId++;
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putInt("item_id", itemId);
		// commit writes the new counter to storage before returning.
		editor.commit();
	}

	/**
	 * Holds the bean passed in before the thread starts. If the bean is null, StartPPPP is skipped
	 * and the logged result stays 0. Exceptions are caught without any action, so the outcome is
	 * seen only through status callbacks.
	 */
	private class StartConnectThread implements Runnable {
		private CameraBean cameraInfor;

		public void setCameraInfor(CameraBean cameraInfor) {
			this.cameraInfor = cameraInfor;
		}

		@Override
		public void run() {
			int result = 0;
			try {
				if (cameraInfor != null) {
					result = NativeCaller.StartPPPP(cameraInfor.getdId(), cameraInfor.getName(), cameraInfor.getPassword());
				}
				AppLogger.i("ipresult:" + result);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The interface requires these callbacks; this screen does nothing with them.
	 */
	@Override
	public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {

	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {

	}

	@Override
	public void CameraStatus(String did, int status) {

	}

	/**
	 * Puts the event type into msg.what and the param and did into a Bundle, then posts it so all
	 * UI handling runs inside handler.
	 */
	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		Log.d("ip","type:"+type+" param:"+param);
		Bundle bd = new Bundle();
		Message msg = handler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		handler.sendMessage(msg);
	}

}
