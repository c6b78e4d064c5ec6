/*
 * Binds a new phone number in two server round trips. A click on the submit button checks the
 * typed number locally. ChangePhoneTask then posts the number with the device ID to request a
 * verification code, and on result code 0 the verification dialog opens. Its confirm button starts
 * CheckPhoneTask with the stored phoneNumber, the typed code and the saved uid and token. On code
 * 0 the success dialog opens, and its confirm button finishes the activity, while phoneNumber and
 * result are shared by the click handler, both tasks and the dialogs.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.util.UtilString;
import com.galrezo.gardenservice.view.MyDialog;
import com.dallalin.ibulter.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class AddNewPhoneActovity extends BaseActivity {

	private ActivityTitle title; //标题栏
	private Activity activity;
	private EditText editPhone;
	private Button submitButton;
	/**
	 * Last server reply; each task overwrites it from its background thread before handing it to
	 * onPostExecute.
	 */
	com.galrezo.gardenservice.result.Result result;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they only need to differ from
	 * each other.
	 */
	private final static int DIALOG_VERIFY_CODE = 2;
	private final static int DIALOG_SUCCESS = 3;
	/**
	 * Set only after the number passes isMobileNo and read later by the verification dialog, so
	 * the code is checked against the number that requested it even if the field is edited
	 * meanwhile.
	 */
	private String phoneNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_phone);
		activity = this;
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		title = new ActivityTitle(this);//标题栏
		title.initView(null, "绑定新手机号码");
		editPhone = (EditText) findViewById(R.id.add_edit);
		submitButton = (Button) findViewById(R.id.add_button);
		submitButton.setOnClickListener(ocl);
	}
	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Numbers that fail the local check never reach the server; they only raise a toast.
			if (isMobileNo(editPhone.getText().toString())) {
				phoneNumber = editPhone.getText().toString();
				new ChangePhoneTask(activity).execute(phoneNumber);
			} else {
				UtilString.showToast(AddNewPhoneActovity.this, "请正确输入手机号码");
			}
		}
	};
	/**
	 * 手机号验证
	 * 
	 * @param str
	 * @return 验证通过返回true
	 */
	private boolean isMobileNo(String str) {
		boolean b = false;
		// Length is checked on the trimmed text but the regex below runs on the original, so
		// surrounding spaces make the number fail.
		if (str.trim().length() == 11) {
			// Eleven digits: a prefix of 13, 14, 17 or 18 followed by any digit, or 15 followed by
			// any digit but 4, then eight digits; e.g. 13812345678 passes, 15412345678 fails.
			Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(str);
			b = m.matches();
		}
		return b;
	}

	/**
	 * 更换手机号码
	 */
	class ChangePhoneTask extends MyAsyncTask
	{

		public ChangePhoneTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			// params[0] is the phone number that the click handler passes to execute.
			String number = (String) params[0];
			BasicNameValuePair phoneNumberPair = new BasicNameValuePair(
					"phoneNumber", number);
			BasicNameValuePair deviceIdPair = new BasicNameValuePair(
					"deviceId", GardenPreferences.getDeviceID(AddNewPhoneActovity.this));
			param.add(phoneNumberPair);
			param.add(deviceIdPair);
			result = WebServiceManager.getInstance().doPost(
					"user/reg/getcode.json", param);
			Log.d("code", result.getCode() + "");
			return result;
		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			// Result code 0 counts as success; any other code leaves the user on this screen with
			// a toast.
			if (result.getCode() == 0) { // 发送成功后跳出对话框
				showDialog(DIALOG_VERIFY_CODE);
			} else {
				Toast.makeText(AddNewPhoneActovity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 验证手机号码
	 */
	class CheckPhoneTask extends MyAsyncTask
	{

		public CheckPhoneTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			// Expects execute(phone, code) in that order, as the verification dialog's confirm
			// button passes them.
			String number = (String) params[0];
			BasicNameValuePair phoneNumberPair = new BasicNameValuePair(
					"phoneNumber", number);
			

			String code = (String) params[1];
			BasicNameValuePair authCodePair = new BasicNameValuePair("authcode",
					code);	
			BasicNameValuePair uidPair = new BasicNameValuePair("uid",
					""+GardenPreferences.getUid(AddNewPhoneActovity.this));		
			BasicNameValuePair tokenPair = new BasicNameValuePair("token",
					GardenPreferences.getToken(AddNewPhoneActovity.this)+"");	
			param.add(phoneNumberPair);
			param.add(authCodePair);
			param.add(uidPair);
			param.add(tokenPair);

			result = WebServiceManager.getInstance().doPost(
					"user/profile/phone/verrify.json", param);
			Log.d("code", result.getCode() + "");
			return result;
		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			// Code 0 opens the success dialog; otherwise retrying means pressing submit again,
			// which requests a fresh code.
			if (result.getCode() == 0) {
				showDialog(DIALOG_SUCCESS);
			} else {
				Toast.makeText(AddNewPhoneActovity.this, "验证码错误", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/*****
	 * 弹出对话框
	 * 
	 */
	protected Dialog onCreateDialog(int id) {
		// Managed-dialog hook: showDialog calls it once per id and reuses the returned dialog, so
		// the code field keeps its text on later shows. Each dialog carries today's date formatted
		// as year.month.day with dots.
		Dialog d = null;
		MyDialog.Builder myBuilder = null;
		View contentView = null;
		TextView text1 = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		switch (id) {
		case DIALOG_VERIFY_CODE:
			
			myBuilder = new MyDialog.Builder(this);
			myBuilder.setTitle("系统提示");
			myBuilder.setTitle1(sdf.format(new Date()));
			contentView = LayoutInflater.from(this).inflate(R.layout.dialog_phone, null);
			text1 = (TextView) contentView.findViewById(R.id.text1);
			text1.setText("验证码");
			
			// Final so the confirm listener can read the typed code at the moment it is pressed.
			final EditText edit2 = (EditText) contentView.findViewById(R.id.edit1);
			myBuilder.setContentView(contentView);
			
			myBuilder.setBackButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					dismissDialog(DIALOG_VERIFY_CODE);
				}
			});

			myBuilder.setConfirmButton("确 定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// The dialog closes before the check starts, so a wrong code leaves only the
					// error toast over the activity.
					dismissDialog(DIALOG_VERIFY_CODE);
					new CheckPhoneTask(activity).execute(phoneNumber, edit2.getText().toString());
				
				}
			});
			d = myBuilder.create();
			break;
		case DIALOG_SUCCESS:
				
				myBuilder = new MyDialog.Builder(this);
				myBuilder.setTitle("系统提示");
				myBuilder.setTitle1(sdf.format(new Date()));
				contentView = LayoutInflater.from(this).inflate(R.layout.dialog_success, null);
				text1 = (TextView) contentView.findViewById(R.id.dialog_success_text);
				text1.setText("修改成功");
				myBuilder.setContentView(contentView);
				
				myBuilder.setBackButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dismissDialog(DIALOG_SUCCESS);
					}
				});

				myBuilder.setConfirmButton("确 定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dismissDialog(DIALOG_SUCCESS);
						// Finishing here is the only way the success path leaves this screen.
						finish();
					}
				});
				d = myBuilder.create();
				break;
				
		default:
			break;
		}

		// Unknown ids return null.
		return d;
	}
}
