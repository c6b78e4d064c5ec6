/*
 * Starts password recovery: the user enters a phone number and copies a six-digit code shown on a
 * button. Only when both checks pass is a request sent asking the server to text a verification
 * code. The shown code is generated locally by getNumber6FromRandom and compared as plain text,
 * and tapping text_change replaces it. On success GetCodeTask opens VerifyActivity with the
 * trimmed phone number and finishes this screen; on failure the user stays here.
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
import com.galrezo.gardenservice.result.Result;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

// 找回密码：校验手机号和本地随机验证码后，请求发送短信验证码并跳转到验证界面
public class FindPasswordActivity extends BaseActivity {
	private EditText edit_username, edit_authcode;
	Context mContext;
	// 取消 确认
	private Button btn_change, btn_cancle, btn_authcode;
	ProgressDialog dialog;
	Result result;
	private TextView text_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		mContext = this;
		findView();
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void findView() {
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_authcode = (EditText) findViewById(R.id.edit_authcode);
		text_change = (TextView) findViewById(R.id.text_change);
		btn_change = (Button) findViewById(R.id.btn_change);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_authcode = (Button) findViewById(R.id.btn_authcode);
		// The button only displays the local code; its text is the value the user's entry must
		// equal.
		btn_authcode
				.setText(FindPasswordActivity.getNumber6FromRandom().toString());
	}

	private void initView() {
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		text_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_authcode.setText(FindPasswordActivity
						.getNumber6FromRandom().toString());
			}
		});

		// The phone format is checked first. Then the entered code must equal the button text
		// exactly, with no trimming, so a trailing space fails.
		btn_change.setOnClickListener(new View.OnClickListener() {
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
					new GetCodeTask(FindPasswordActivity.this).execute(edit_username.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * nextInt(1000000) yields 0 to 999999, and values below 100000 are drawn again, so the result
	 * is always a six-digit number from 100000 to 999999. For example, 42 is rejected and 583920
	 * is kept. The code is also printed to standard output.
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
		// The length is checked on the trimmed string but the regex runs on the original, so a
		// number with surrounding spaces passes this check and then fails to match.
		if (mobile.trim().length() == 11) {
			// Accepts prefixes 13, 14, 17 and 18 followed by any digit, and 15 followed by any
			// digit except 4, then eight more digits. For example, 13812345678 matches and
			// 15412345678 does not.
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
			// The device id is sent together with the phone number.
			BasicNameValuePair b2 = new BasicNameValuePair("deviceId",GardenPreferences.getDeviceID(mContext));
			param.add(b1);
			param.add(b2);
			result = WebServiceManager.getInstance().doPost("user/reg/getcode.json", param);
			Log.d("code", result.getCode()+"");
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_LONG)
						.show();
				Intent in = new Intent(mContext,
						VerifyActivity.class);
				// Reads the phone number from the field again, so the value passed on is whatever
				// the field holds when the request finishes.
				in.putExtra("phoneNumber", edit_username.getText().toString().trim());
				startActivity(in);
				// 跳转到验证界面验证码界面
				finish();
			} else {
				Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	} 

}
