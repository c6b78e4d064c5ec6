/*
 * Final step of resetting the payment password: the phone number and verification code arrive in
 * the Intent, the new password must be exactly six characters after trimming and equal its
 * confirmation, and it is then posted with the stored uid, token and the code. Whatever the server
 * answers, a toast reports the outcome and the screen closes. A checkbox switches both fields
 * between hidden and visible password input.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class FindPayPwdActivity2 extends BaseActivity{

	Context mContext;

	ProgressDialog dialog;
	
	ActivityTitle title;
	
	EditText edit_newpwd,edit_pwdconfirm;
	CheckBox checkbox;
	Button btn_confirm;
	
	Result result;
	String phoneNumber;
	String authcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpaypwd2);
		
		mContext = this;
		findView();
		initView();
		
	}
	
	private void findView() {
		title = new ActivityTitle(this);
		title.initView(null, "找回支付密码");
		
		edit_newpwd = (EditText) findViewById(R.id.edit_newpwd);
		edit_pwdconfirm = (EditText) findViewById(R.id.edit_pwdconfirm);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		checkbox = (CheckBox) findViewById(R.id.checkbox);

	}

	private void initView() {
		
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// The text class flag is combined with each variation because a variation
					// alone does not make a text input type.
					edit_newpwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
					edit_pwdconfirm.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}else{
					edit_newpwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					edit_pwdconfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
				}					
			}
		});
		
		// Both extras are put by FindPayPwdActivity1; a launch without extras throws here because
		// getExtras() returns null.
		phoneNumber = getIntent().getExtras().getString("phoneNumber");
		authcode = getIntent().getExtras().getString("authcode");
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断两次输入密码是否一致
				if (edit_newpwd.getText().toString().trim() != null 
						&& edit_newpwd.getText().toString().trim().length() == 6
						&& edit_newpwd.getText().toString().trim().equals(edit_pwdconfirm.getText().toString().trim())) {
					// Both fields are trimmed before comparing and sending, so "123456 " passes
					// and "123456" is sent; any six characters are accepted, not only digits,
					// while five or seven characters or a mismatch get the toast.
					new ChangePwdTask(FindPayPwdActivity2.this).execute(edit_newpwd.getText().toString().trim(),authcode);
				}else{
					Toast.makeText(mContext, "请正确填写6位密码", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	
	class ChangePwdTask extends MyAsyncTask{

		public ChangePwdTask(Activity activity) {
			super(activity);
		}
		
		@Override
		protected void onPreExecute() {
			// Kept in the shared dialog field so onPostExecute can dismiss it.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("重置密码中...");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			// Concatenating with an empty string turns whatever getUid returns into the String
			// that BasicNameValuePair takes.
			BasicNameValuePair b1 = new BasicNameValuePair("uid", "" + GardenPreferences.getUid(mContext));
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
			// params[0] is the trimmed password and params[1] the authcode, in the order execute
			// was called with.
			BasicNameValuePair b3 = new BasicNameValuePair("password", (String) params[0]);
			BasicNameValuePair b4 = new BasicNameValuePair("authcode", (String) params[1]);
			
			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			result = WebServiceManager.getInstance().doPost("user/account/password2.json", param);
			return result;
		}
		
		@Override
		protected void onPostExecute(final Result result) {
			dialog.dismiss();
			
			if (result.getCode() == 0) {
				Toast.makeText(mContext, "重置密码成功", Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(mContext, "重置密码失败", Toast.LENGTH_LONG).show();
			}
			// finish() runs on both outcomes, so after a failed reset the user lands on the screen
			// before the code step, since FindPayPwdActivity1 has already finished itself.
			finish();
			super.onPostExecute(result);
		}
	}
	
	
}
