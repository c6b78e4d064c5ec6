/*
 * Lets the user set a new password for a phone number and then passes it to the DongRegisterBase
 * from the bundled SDK. The phone number and auth code arrive as intent extras. The confirm button
 * validates the two password fields and starts ChangePwdTask, which posts them to
 * "user/password/change/verrify.json" while a progress dialog is shown. On success the task also
 * calls SetSecret with the new password. Whatever the outcome, the screen then finishes.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongRegisterBase;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NewPwdActivity extends BaseActivity {
	EditText edit_newpwd, edit_pwdconfirm;
	Button btn_confirm;

	String phoneNumber, authcode;
	ProgressDialog dialog;
	com.galrezo.gardenservice.result.Result result;
	Context mContext;
	
	CheckBox checkbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpassword);
		mContext = this;
		findView();
		initView();
	}

	private void findView() {
		edit_newpwd = (EditText) findViewById(R.id.edit_newpwd);
		edit_pwdconfirm = (EditText) findViewById(R.id.edit_pwdconfirm);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
	}

	private void initView() {
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both fields always get the same input type, so the checkbox switches them
				// between two input types together.
				if (isChecked) {
					edit_newpwd.setInputType(145);
					edit_pwdconfirm.setInputType(145);
				} else {
					edit_newpwd.setInputType(129);
					edit_pwdconfirm.setInputType(129);
				}
			}
		});
		
		// getExtras() must be non-null, so this screen has to be launched with extras; a missing
		// key gives a null string.
		phoneNumber = this.getIntent().getExtras().getString("phoneNumber");
		authcode = this.getIntent().getExtras().getString("authcode");
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values are trimmed, so the password must be exactly six characters after
				// trimming and match the trimmed confirmation. "123456" with " 123456 " passes,
				// while "12345" or a mismatch shows the error toast.
				if (edit_newpwd.getText().toString().trim() == null
						|| edit_newpwd.getText().toString().trim().length() != 6
						|| !edit_newpwd.getText().toString().trim()
								.equals(edit_pwdconfirm.getText().toString().trim())) {
					Toast.makeText(mContext, "请正确填写密码", Toast.LENGTH_LONG).show();
				} else {
					// The arguments are positional: phone number, password, then auth code,
					// matching params[0], params[1] and params[2] in doInBackground.
					new ChangePwdTask(NewPwdActivity.this).execute(phoneNumber,
							edit_newpwd.getText().toString().trim(),
							authcode);
				}
			}

		});
	}

	class ChangePwdTask extends MyAsyncTask {
		public ChangePwdTask(Activity a) {
			super(a);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created before the base pre-execute step and kept in the activity
			// field so that onPostExecute can dismiss it.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("重置密码中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("phoneNumber",
					(String) params[0]);
			BasicNameValuePair b2 = new BasicNameValuePair("password",
					(String) params[1]);
			BasicNameValuePair b3 = new BasicNameValuePair("authcode",
					(String) params[2]);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			result = WebServiceManager.getInstance().doPost(
					"user/password/change/verrify.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			// Dismissed first, so it closes whatever the result code.
			dialog.dismiss();
			if (result.getCode() == 0) {
				Toast.makeText(mContext, "重置密码成功，请用新密码重新登录", Toast.LENGTH_LONG).show();
				// All four callbacks return 0 and ignore their error codes, so the SDK outcome
				// never changes what the user sees.
				DongRegisterBase register = new DongRegisterBase(
						new DongCallback.DongRegisterCallback() {
							@Override
							public int OnSmsAuth(int errCode) {
								return 0;
							}

							@Override
							public int OnSetSecret(int errCode) {
								return 0;
							}

							@Override
							public int OnRegisterError(int errCode) {
								return 0;
							}

							@Override
							public int OnQueryUser(int errCode) {
								return 0;
							}

						});
				// The SDK account name is the phone number with "dd" in front. The password is
				// read again from the field rather than taken from the task arguments.
				register.SetSecret("dd" + phoneNumber, edit_newpwd.getText()
						.toString().trim(), phoneNumber);
			} else {
				Toast.makeText(mContext, "重置密码失败", Toast.LENGTH_LONG).show();
			}
			// finish() runs on both success and failure, so a failed reset also leaves this
			// screen.
			finish();
			super.onPostExecute(result);
		}
	}
}
