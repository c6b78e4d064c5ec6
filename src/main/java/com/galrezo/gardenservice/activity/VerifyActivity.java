/*
 * Checks a phone number by SMS code, then hands the number and the code on to NewPwdActivity. The
 * previous screen supplies the phone number as an extra. A 60-second TimeCount blocks the send
 * button and starts both on create and after each successful resend. GetCodeTask asks the server
 * for a new code, and VerifyAuthTask checks the typed code. Both tasks share the dialog and result
 * fields, show a progress dialog before the request and dismiss it in onPostExecute.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class VerifyActivity extends BaseActivity {

	Context mContext;
	String phoneNumber;

	TextView text_number;
	EditText edit_verify;
	Button btn_send;
	Button btn_next;

	ProgressDialog dialog;

	com.galrezo.gardenservice.result.Result result;

	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		mContext = this;

		findView();
		initView();

		// 60000 ms in 1000 ms steps, so the first tick shows about 59 seconds and onFinish enables
		// the send button again.
		time = new TimeCount(60000, 1000);
		time.start();
	}

	private void findView() {
		text_number = (TextView) findViewById(R.id.text_number);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_next = (Button) findViewById(R.id.btn_next);
		edit_verify = (EditText) findViewById(R.id.edit_verify);
	}

	private void initView() {
		// Throws if the intent has no extras, since getExtras is read without a null check.
		phoneNumber = this.getIntent().getExtras().getString("phoneNumber");

		text_number.setText("请输入手机" + phoneNumber + "收到的短信验证码");

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected here; the server checks the code's format and
				// value.
				if (!edit_verify.getText().toString().equals(""))
					new VerifyAuthTask(VerifyActivity.this).execute(
							phoneNumber, edit_verify.getText().toString());
				else {
					Toast.makeText(mContext, "验证码为空", Toast.LENGTH_LONG).show();
				}
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetCodeTask(VerifyActivity.this).execute(phoneNumber);
			}
		});
	}

	/* 定义一个倒计时的内部类 */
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
			btn_send.setClickable(false);
			// Whole seconds left, rounded down by integer division; for example 59400 ms shows 59.
			btn_send.setText(millisUntilFinished / 1000 + "秒后点击");
		}
	}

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
					GardenPreferences.getDeviceID(VerifyActivity.this));
			param.add(b1);
			param.add(b2);
			result = WebServiceManager.getInstance().doPost(
					"user/reg/getcode.json", param);
			Log.d("code", result.getCode() + "");
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();

			if (result.getCode() == 0) {
				Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_LONG).show();
				// A fresh timer is started only on success, which blocks the button again for
				// another 60 seconds; on failure the button stays as it was.
				time = new TimeCount(60000, 1000);
				time.start();
			} else {
				Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

	class VerifyAuthTask extends MyAsyncTask {
		public VerifyAuthTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("手机号码验证...");
			dialog.show();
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
			// dismiss runs first so the dialog closes on every outcome, including the finish call
			// below.
			dialog.dismiss();
			if (result.getCode() == 0) {

				Intent in = new Intent(mContext, NewPwdActivity.class);
				in.putExtra("phoneNumber", phoneNumber);
				in.putExtra("authcode", edit_verify.getText().toString());
				startActivity(in);
				// Closes this screen so the user cannot come back to an already used code.
				finish();

			} else {
				// -501 means the number is already registered; every other non-zero code is
				// reported as a wrong code.
				if (result.getCode() == -501)
					Toast.makeText(mContext, "手机号码已注册", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(mContext, "验证码错误", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops any further tick or finish callbacks from reaching the destroyed
		// screen's button.
		if(time!=null)
			time.cancel();
		super.onDestroy();
	}
}
