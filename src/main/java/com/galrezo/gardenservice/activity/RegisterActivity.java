/*
 * Handles the first step of registration: the user enters a mobile number, requests an SMS code
 * and confirms it before moving on to SetPwdActivity. btn_send checks the number locally and runs
 * GetCodeTask. On success, that task starts a 60-second TimeCount that keeps the send button
 * disabled and shows the seconds left. btn_next runs check(), requires the terms checkbox, then
 * VerifyAuthTask posts the number and code; code 0 opens SetPwdActivity with both and closes this
 * screen. In onResume the activity registers the inherited close receiver for "close" broadcasts,
 * and onDestroy unregisters it and cancels the latest timer.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Status codes returned by check() and turned into toasts by showToast. All are positive, so
	 * onClick treats any value above 0 as a failure and 0 as success.
	 */
	private static final int PHONE_EMPTY = 11;
	private static final int PHONE_FORMAT = 12;
	private static final int PWD_EMPTY = 13;
	private static final int PWD_FORMAT = 14;
	private static final int PWD_LENGTH = 15;
	private static final int VERIFY_EMPTY = 16;

	private Button btn_next;
	private Button btn_back;
	EditText edit_areacode;
	EditText edit_mobilephone;
	CheckBox checkBox;

	ImageView icon_clear;
	Context mContext;
	EditText edit_verify;

	Button btn_send;

	TextView tips;

	private TimeCount time;

	boolean clickable;
	com.galrezo.gardenservice.result.Result result;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setContentView(R.layout.activity_register);
		mContext = this;
		findView();
		initView();
	}

	private void findView() {
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_back = (Button) findViewById(R.id.btn_back);
		edit_areacode = (EditText) findViewById(R.id.edit_areacode);
		edit_mobilephone = (EditText) findViewById(R.id.edit_mobilephone);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		icon_clear = (ImageView) findViewById(R.id.icon_clear);
		edit_verify = (EditText) findViewById(R.id.edit_verify);
		btn_send = (Button) findViewById(R.id.btn_send);
		tips = (TextView) findViewById(R.id.tips);
		// The area code field cannot take focus, so it cannot be edited by typing.
		edit_areacode.setFocusable(false);
	}

	private void initView() {
		btn_next.setOnClickListener(this);
		icon_clear.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		tips.setOnClickListener(this);
	}

	/**
	 * Returns the first failing rule in this order: empty number, bad number format, empty code;
	 * returns 0 when all pass. The number is trimmed but the code is taken as typed, so a code
	 * made of spaces counts as filled.
	 */
	private int check() {
		String phone = edit_mobilephone.getText().toString().trim();
		String verify = edit_verify.getText().toString();

		if (phone == null || phone.equals("") || phone.length() <= 0) {
			return PHONE_EMPTY;
		}

		if (!isMobileNo(phone)) {
			return PHONE_FORMAT;
		}

		if (verify == null || verify.equals("") || verify.length() <= 0) {
			return VERIFY_EMPTY;
		}

		return 0;
	}

	/**
	 * Maps a status to its message; an unmapped status shows a toast with empty text.
	 */
	private void showToast(int status) {
		String text = "";
		switch (status) {
		case PHONE_EMPTY:
			text = "手机号不能为空";
			break;
		case PHONE_FORMAT:
			text = "请输入正确的手机号码";
			break;
		case PWD_EMPTY:
			text = "密码不能为空";
			break;
		case PWD_FORMAT:
			text = "密码包含非法字符";
			break;
		case PWD_LENGTH:
			text = "密码长度不够，至少需要6位";
			break;
		case VERIFY_EMPTY:
			text = "验证码不能为空";
			break;
		default:
			break;
		}
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True only when the whole string is one or more ASCII letters or digits, e.g. "abc123" passes
	 * while "abc_12" and "" fail.
	 */
	static boolean checkPassword(String password) {
		Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
		Matcher m = p.matcher(password);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:

			// Uses the same phone check as check(), so a code is requested only for a number that
			// would also pass there.
			if (isMobileNo(edit_mobilephone.getText().toString().trim())) {
				clickable = false;
				new GetCodeTask(RegisterActivity.this).execute(edit_mobilephone
						.getText().toString().trim());
			} else {
				Toast.makeText(RegisterActivity.this, "请填写正确的手机号", Toast.LENGTH_LONG)
						.show();
			}

			break;
		case R.id.btn_next:
			int status = check();
			if (status > 0) {
				showToast(status);
				return;
			} else {
				// The terms checkbox must be ticked before the code is sent for verification;
				// otherwise only a toast is shown.
				if (checkBox.isChecked()) {
					// 验证验证码接口
					new VerifyAuthTask(RegisterActivity.this).execute(
							edit_mobilephone.getText().toString().trim(), edit_verify
									.getText().toString());

				} else {
					Toast.makeText(RegisterActivity.this, "请阅读并同意使用条款和隐私服务后进行注册",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.icon_clear:
			if (edit_mobilephone.getText().toString().length() != 0) {
				edit_mobilephone.setText("");
			}
			break;
		// Opens the screen that lists the usage rules.
		case R.id.tips:
			Intent intent = new Intent(this, RuleActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * True only for 11 characters matching 13x, 14x, 15x, 17x or 18x followed by 8 digits. For
	 * example, "13812345678" passes and "12012345678" fails.
	 */
	private boolean isMobileNo(String mobile) {
		boolean flag = false;
		if (mobile.trim().length() == 11) {
			Pattern p = Pattern
					.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(mobile);
			flag = m.matches();
		}
		return flag;
	}

	/**
	 * Posts phoneNumber and authcode to verrify.json, taking them in that order from the execute
	 * arguments.
	 */
	class VerifyAuthTask extends MyAsyncTask {

		public VerifyAuthTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

			BasicNameValuePair b1 = new BasicNameValuePair("phoneNumber",
					(String) params[0]);
			BasicNameValuePair b2 = new BasicNameValuePair("authcode",
					(String) params[1]);

			param.add(b1);
			param.add(b2);

			result = WebServiceManager.getInstance().doPost(
					"user/authcode/verrify.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			// Code 0 moves on; -501 is reported as an already registered number and any other code
			// as a wrong code. The extras are read from the fields again here, so they carry
			// whatever the fields hold when the reply arrives.
			if (result.getCode() == 0) {
				Intent in = new Intent(mContext, SetPwdActivity.class);
				in.putExtra("phoneNumber", edit_mobilephone.getText().toString().trim());
				in.putExtra("authcode", edit_verify.getText().toString());
				startActivity(in);
				finish();
			} else if (result.getCode() == -501) {
				Toast.makeText(mContext, "手机号码已注册", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "验证码错误", Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Requests an SMS code for the number in params[0], sending the device id from
	 * GardenPreferences and actionType "1".
	 */
	class GetCodeTask extends MyAsyncTask {

		public GetCodeTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("发送验证码...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

			BasicNameValuePair b1 = new BasicNameValuePair("phoneNumber",
					(String) params[0]);
			BasicNameValuePair b2 = new BasicNameValuePair("deviceId",
					GardenPreferences.getDeviceID(RegisterActivity.this));
			BasicNameValuePair b3 = new BasicNameValuePair("actionType", "1");// 注册

			param.add(b1);
			param.add(b2);
			param.add(b3);

			result = WebServiceManager.getInstance().doPost(
					"user/reg/getcode.json", param);
			Log.d("code", result.getCode() + "");
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			// Only success starts the countdown; -1016 is reported as an already registered number
			// and anything else as a failed send.
			if (result.getCode() == 0) {
				Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_LONG).show();
				// Runs for 60000 ms in total, with a tick every 1000 ms.
				time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
				time.start();
			} else if (result.getCode() == -1016) {
				Toast.makeText(mContext, "该手机号已注册", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Countdown that keeps btn_send unclickable on every tick and restores it with a resend label
	 * when time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_send.setText("重发验证码");
			btn_send.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, e.g. 45500 ms left shows as 45.
			btn_send.setClickable(false);
			btn_send.setText(millisUntilFinished / 1000 + "秒后点击");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(close);
		if (time != null) {
			time.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("close");
		this.registerReceiver(close, filter);
	}

}
