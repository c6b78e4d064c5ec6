/*
 * Starts recovery of the payment password with the same two checks as the login-password flow: a
 * phone number that fits the mobile pattern, and a six-digit code typed to match the one shown on
 * btn_authcode. The code is made locally and can be redrawn with text_change. GetCodeTask then
 * posts the phone number and device id to the same getcode endpoint. On a zero result code it
 * opens FindPayPwdActivity1 with the trimmed number and closes this screen.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.result.Result;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

/**
 * 找回支付密码 随机 发送验证码，跳转到找回密码1进行 设置
 * 
 */
public class FindPayPwdActivity extends BaseActivity {
	private EditText edit_username, edit_authcode;
	Context mContext;
	// 随机验证码，取消 下一步
	Button btn_next, btn_cancle, btn_authcode;
	/**
	 * Progress dialog that each GetCodeTask creates before the request and dismisses first when
	 * its result arrives.
	 */
	ProgressDialog dialog;
	Result result;
    ActivityTitle title;
	private TextView text_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpaypwd);
		mContext = this;
		findView();
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void findView() {
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
	    title = new ActivityTitle(this);
		title.initView(null, "找回支付密码");
		
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_authcode = (EditText) findViewById(R.id.edit_authcode);
		text_change = (TextView) findViewById(R.id.text_change);
		btn_authcode = (Button) findViewById(R.id.btn_authcode);
		// Drawn once when the views are found; the user must type this exact text unless
		// text_change replaces it.
		btn_authcode.setText(FindPayPwdActivity.getNumber6FromRandom()
				.toString());
	}

	private void initView() {
		// The checks run in order and stop at the first failure with a toast; the request starts
		// only when the number is valid and the typed code matches exactly.
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 验证电话号码
				if (!isMobileNo(edit_username.getText().toString())) {

					Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_LONG).show();
				} else if (!edit_authcode.getText().toString()
						.equals(btn_authcode.getText().toString())) {
					Toast.makeText(mContext, "验证码填写错误", Toast.LENGTH_LONG).show();
				} else {
					// 密码发送手机验证码
					new GetCodeTask(FindPayPwdActivity.this).execute(edit_username.getText().toString().trim());
				}
			}
		});

		btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		text_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap draws a new code, so a code typed for the old one no longer matches.
				btn_authcode.setText(FindPayPwdActivity.getNumber6FromRandom()
						.toString());
			}
		});

	}

	/**
	 * Draws from 0 to 999999 and retries while the value is under 100000, giving a six-digit
	 * string from 100000 to 999999. For example, 7301 is redrawn and 250116 is returned. The code
	 * is also printed.
	 */
	public static String getNumber6FromRandom() {
		Random r = new Random();
		int code = r.nextInt(1000000);
		while (code < 100000) {
			code = r.nextInt(1000000);
		}
		System.out.println(String.valueOf(code));
		return String.valueOf(code);
	}

	/**
	 * 验证手机格式
	 */
	private boolean isMobileNo(String mobile) {
		boolean flag = false;
		// Only an 11-character trimmed input reaches the regex; anything else returns false.
		if (mobile.trim().length() == 11) {
			// 15 may be followed by any digit but 4, since the class excludes 4, the comma and
			// non-digits, while 17 and 18 take any digit. With eight trailing digits, 15012345678
			// passes and 15412345678 fails.
			Pattern p = Pattern
					.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(mobile);
			return m.matches();
		}
		return flag;
	}
	
	class GetCodeTask extends MyAsyncTask{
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
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("phoneNumber",(String) params[0]);
			BasicNameValuePair b2 = new BasicNameValuePair("deviceId",
					GardenPreferences.getDeviceID(mContext));
			param.add(b1);
			param.add(b2);
			result = WebServiceManager.getInstance().doPost("user/reg/getcode.json", param);
			Log.d("code", result.getCode()+"");
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// The dialog is dismissed before the result is inspected, so it closes on both
			// outcomes.
			dialog.dismiss();
			if (result.getCode() == 0) {
				Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(mContext, FindPayPwdActivity1.class);
				// The number is taken from the field at completion time and trimmed, not from the
				// task's parameter.
				intent.putExtra("phoneNumber", edit_username.getText().toString()
						.trim());
				startActivity(intent);
				// 跳转到验证界面验证码界面
				finish();
			} else {
				Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
