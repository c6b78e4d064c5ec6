/*
 * Last step before resetting the payment password: the phone number comes in the launching Intent,
 * the user can ask for an SMS code and submit it, and a server code of 0 hands the phone number
 * and typed code to FindPayPwdActivity2 and closes this screen. A 60-second TimeCount runs from
 * creation and again after each successful send, keeping btn_send unclickable while it counts.
 * Both tasks share the activity's dialog and result fields: each onPreExecute creates the dialog
 * that its onPostExecute dismisses.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.result.Result;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FindPayPwdActivity1 extends BaseActivity {

	Context mContext;
	
	ProgressDialog dialog;
	
	ActivityTitle title;
	
	TextView text_number;
	Button btn_send,btn_next;
	EditText edit_verify;
	
	private TimeCount time;
	
	Result result;
	String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpaypwd1);
		
		mContext = this;
		findView();
		initView();
		
		// The send button is locked for the first minute the screen is open; with 60000 ms total
		// and 1000 ms interval, onTick fires about once a second and onFinish re-enables the
		// button at the end.
		time = new TimeCount(60000, 1000);
		time.start();
	}
	
	private void findView() {
		title = new ActivityTitle(this);
		title.initView(null, "找回支付密码");
		
		text_number = (TextView) findViewById(R.id.text_number);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_next = (Button) findViewById(R.id.btn_next);
		
		edit_verify = (EditText) findViewById(R.id.edit_verify);
	}

	private void initView() {
		
		// The caller must put a phoneNumber extra; if the Intent has no extras at all, getExtras()
		// returns null and this line throws.
		phoneNumber = getIntent().getExtras().getString("phoneNumber");
		text_number.setText("请输入手机" + phoneNumber + "收到的短信验证码");
		
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected, so a code of spaces is still sent as
				// typed.
				if (!edit_verify.getText().toString().equals("")) {
					// Phone first, code second, matching params[0] and params[1] in
					// VerifyAuthTask.doInBackground.
					new VerifyAuthTask().execute(phoneNumber,edit_verify.getText().toString());
				}else {
					Toast.makeText(mContext, "验证码为空", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing here blocks repeated requests; only TimeCount's setClickable(false)
				// keeps the button from being tapped while it counts.
				new GetCodeTask(FindPayPwdActivity1.this).execute(phoneNumber);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from writing to btn_send after the activity is
		// gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
	
	class GetCodeTask extends MyAsyncTask{

		public GetCodeTask(Activity activity) {
			super(activity);
		}
		
		@Override
		protected void onPreExecute() {
			// Stored in the shared dialog field so onPostExecute can dismiss it from the other
			// callback.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("发送验证码...");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("phoneNumber", (String) params[0]);
			// The device id read from GardenPreferences goes along with the phone number.
			BasicNameValuePair b2 = new BasicNameValuePair("deviceId", GardenPreferences.getDeviceID(FindPayPwdActivity1.this));
			
			param.add(b1);
			param.add(b2);
			result = WebServiceManager.getInstance().doPost("user/reg/getcode.json", param);
			Log.d("code", result.getCode()+"");
			return result;
		}
		
		@Override
		protected void onPostExecute(final Result result) {
			
			dialog.dismiss();
			
			// Code 0 means sent; any other value only shows a failure toast and leaves btn_send
			// clickable.
			if (result.getCode() == 0) {
				Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_LONG).show();
				
				// A fresh 60-second timer locks btn_send again after each successful send.
				time = new TimeCount(60000, 1000);
				time.start();
			}else {
				Toast.makeText(mContext, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	
	
	class VerifyAuthTask extends AsyncTask<String, Void, Result>{
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("手机号码验证...");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Result doInBackground(String... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("phoneNumber", params[0]);
			BasicNameValuePair b2 = new BasicNameValuePair("authcode",   params[1]);
			
			param.add(b1);
			param.add(b2);
			result = WebServiceManager.getInstance().doPost("user/authcode/verrify.json", param);
			
			return result;
		}
		
		@Override
		protected void onPostExecute(final Result result) {
			
			dialog.dismiss();
			
			// Code 0 advances to step 2, -501 shows its own toast, and any other code is treated
			// as a wrong verification code.
			if (result.getCode() == 0) {
				
				Intent in = new Intent(mContext, FindPayPwdActivity2.class);
				in.putExtra("phoneNumber",phoneNumber);
				// The code passed on is read from edit_verify again at this point, not taken from
				// the task's parameters.
				in.putExtra("authcode",edit_verify.getText().toString());
				startActivity(in);
				// Closing this step means Back from step 2 goes to whatever screen launched this
				// one.
				finish();
				
			}  else if(result.getCode() == -501){
				Toast.makeText(mContext, "手机号码已注册", Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(mContext, "验证码错误", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * The first argument is the total time in milliseconds and the second the tick interval.
		 */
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
			// Integer division drops the fraction, e.g. 42500 ms remaining shows 42.
			btn_send.setText(millisUntilFinished / 1000 + "秒后点击");
		}
	}
}
