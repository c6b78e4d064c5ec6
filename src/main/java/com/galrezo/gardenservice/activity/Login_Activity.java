/*
 * Login screen: the login button or Enter on the password field starts LoginTask once both fields
 * are non-blank. LoginTask posts phone number, password and device ID to "user/login.json". On
 * code 0 it stores the login flag, uid, token, entered credentials and house information, sets
 * push tags, broadcasts "close" and opens MainActivity. The close receiver is registered in
 * onResume and unregistered in onDestroy. Other links open the find-password and register screens.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.Utils;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.DeviceUtil;
import com.galrezo.gardenservice.util.SecurityUtils;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Login_Activity extends BaseActivity implements View.OnClickListener {
	private EditText edit_username, edit_password;
	private RelativeLayout btn_login;
	private TextView text_findpassword, text_register;
	private ImageView img_acatar;
	private Context mContext;
	/**
	 * Last login response, assigned on the background thread.
	 */
	Result result;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		findView();
		initView();
	}

	private void findView() {
		btn_login = (RelativeLayout) this.findViewById(R.id.btn_login);
		img_acatar = (ImageView) this.findViewById(R.id.img_acatar);
		edit_username = (EditText) this.findViewById(R.id.edit_username);
		edit_password = (EditText) this.findViewById(R.id.edit_password);
		text_findpassword = (TextView) this.findViewById(R.id.text_findpassword);
		text_register = (TextView) this.findViewById(R.id.text_register);

		btn_login.setOnClickListener(this);
		text_findpassword.setOnClickListener(this);
		text_register.setOnClickListener(this);
		edit_password.setOnKeyListener(onKey);
	}

	private void initView() {

	}

	/**
	 * Acts only on ENTER key-up, so one press logs in once rather than on both down and up. It
	 * hides the keyboard, applies the same blank check as the button, and returns true to consume
	 * the event.
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
		                  Context.INPUT_METHOD_SERVICE);
		         if (imm.isActive()) {
		        	 imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 );
		         }
				 // The blank check trims, but the untrimmed text is sent: " abc " passes and is
				 // posted with its spaces.
				 if(edit_password!=null&&edit_username!=null&&
		            !edit_password.getText().toString().trim().equals("")&&
		            !edit_username.getText().toString().trim().equals("")){
					new LoginTask(Login_Activity.this).execute(edit_username.getText().toString(), edit_password.getText().toString());
				 }else{
					 Toast.makeText(mContext, "请输入用户名密码", Toast.LENGTH_LONG).show();
				 }
				flag = true;
			}
			return flag;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(close);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens for the "close" action that a successful login also broadcasts.
		registerReceiver(close, new IntentFilter("close"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:

			if (edit_password != null && edit_username != null
					&& !edit_password.getText().toString().trim().equals("")
					&& !edit_username.getText().toString().trim().equals("")) {
				new LoginTask(Login_Activity.this).execute(edit_username.getText().toString(), edit_password.getText().toString());
			} else {
				Toast.makeText(mContext, "请输入用户名密码", Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.text_findpassword:
			Intent intent = new Intent(mContext, FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.text_register:
			Intent intent2 = new Intent(mContext, RegisterActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	class LoginTask extends MyAsyncTask {

		public LoginTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			Login_Activity.this.dialog = new ProgressDialog(Login_Activity.this.mContext);
			Login_Activity.this.dialog.setMessage("登录中...");
			Login_Activity.this.dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {

			// Parameters are sent in the order phoneNumber, password, deviceId; params[0] and
			// params[1] come from execute(username, password).
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair paramPhoneNumber = new BasicNameValuePair(
					"phoneNumber", (String) params[0]);
			BasicNameValuePair paramPassword = new BasicNameValuePair(
					"password", (String) params[1]);
			BasicNameValuePair deviceId = new BasicNameValuePair("deviceId",
					DeviceUtil.deviceID(Login_Activity.this));

			param.add(paramPhoneNumber);
			param.add(paramPassword);
			param.add(deviceId);
			Login_Activity.this.result = WebServiceManager.getInstance().doPost("user/login.json",
					param);
			return Login_Activity.this.result;

		}

		@Override
		protected void onPostExecute(Result result) {

			if (Login_Activity.this.dialog != null) {
				Login_Activity.this.dialog.dismiss();
			}

			// 0 means success, -1002 unknown user, -1011 wrong password; any other code shows
			// nothing.
			if (result.getCode() == 0) {
				 SecurityUtils.setLogin(true);
				 GardenPreferences.setIs_login(Login_Activity.this,true);

				 ResultSerializableFactory fac = new ResultSerializableFactory();
				 final User u=(User)fac.getObject(result,new User());

				 GardenPreferences.setUid(mContext, u.getUid());
				 GardenPreferences.setToken(mContext, u.getToken());
				 // Name and password are read from the fields when the request finishes, not taken
				 // from the values sent.
				 GardenPreferences.setName(mContext, edit_username.getText().toString());//登录的用户名
				 GardenPreferences.setPwd(mContext, edit_password.getText().toString());//登录的用户密码
				// 设置推送标签
				 List<String> tags = Utils.getTagsList(u.getUid()+"");
				 PushManager.setTags(getApplicationContext(), tags);
					//判断是否填写详细信息,如果填写了都任务是已经填写了楼号等信息
					if(u.getHouseId()!=null){
						GardenPreferences.setHouseID(mContext, u.getHouseId());
						GardenPreferences.setIsFillInfo(mContext,true);
					}else{
						GardenPreferences.setIsFillInfo(mContext,false);
					}
				 // Sent before MainActivity starts, so every receiver registered for "close", this
				 // activity's included, gets it.
				 Intent i = new Intent("close");
				 Login_Activity.this.sendBroadcast(i);
				 Intent intent = new Intent(mContext, MainActivity.class);
				 Login_Activity.this.startActivity(intent);

			} else if (result.getCode() == -1002) {// 无效的用户

				Toast.makeText(Login_Activity.this.mContext, "用户不存在",
						Toast.LENGTH_LONG).show();
			}else if (result.getCode() == -1011) {
				Toast.makeText(Login_Activity.this.mContext,
						"登录密码错误", Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}
	}

}
