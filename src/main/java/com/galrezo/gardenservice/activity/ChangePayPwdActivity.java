/*
 * Lets the user change their payment password. The confirm button checks that the old and new
 * fields are filled and that the new password matches the confirmation, then SendTask posts uid,
 * token, old and new password to the account password endpoint. A checkbox switches all three
 * fields between visible and masked text. On a code of 0 the activity finishes; otherwise it stays
 * open with a failure toast.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

public class ChangePayPwdActivity extends BaseActivity  {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepaypwd);
		mContext = this;
		activity =this;
		findView();
		// findView must run before initView, which attaches listeners to the views findView looks
		// up.
		initView();
	}
	private void findView() {

		title = new ActivityTitle(ChangePayPwdActivity.this);
		title.initView(null, "修改支付密码");
		edit_oldpwd = (EditText) findViewById(R.id.edit_oldpwd);
		edit_newpwd = (EditText) findViewById(R.id.edit_newpwd);
		edit_pwdconfirm = (EditText) findViewById(R.id.edit_pwdconfirm);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
	}

	private void initView() {
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old password is used as typed, while the new one and its confirmation are
				// trimmed. Spaces around the new password are dropped, but spaces in the old one
				// are sent.
				String  old= edit_oldpwd.getText().toString();
				String  newpwd= edit_newpwd.getText().toString().trim();
				// Both the old and the new password are required to be non-empty here.
				if(old==null||newpwd==null||old.length()<=0||newpwd.length()<=0){
					Toast.makeText(mContext, "请填写完整信息", Toast.LENGTH_LONG).show();
				}else{
					// Example: a new password of "abc " and a confirmation of "abc" both trim to
					// abc and pass. "abc" against "abd" shows the mismatch toast instead.
					if(newpwd.equals(edit_pwdconfirm.getText().toString().trim())){
						// The old password goes in as params[0] and the new one as params[1], the
						// order in which SendTask reads them.
						new SendTask(activity).execute(old,newpwd);
					}else{
						Toast.makeText(mContext, "两次新密码输入不同", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				// Each field's input type combines the text class with either the visible or the
				// masked password variation, so one toggle switches all three fields together.
				if (isChecked) {
					edit_oldpwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
					edit_newpwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
					edit_pwdconfirm.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
				} else {
					edit_oldpwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
					edit_newpwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
					edit_pwdconfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
							| InputType.TYPE_CLASS_TEXT);
				}
			}
		});
	}

	EditText edit_oldpwd,edit_newpwd,edit_pwdconfirm;
	Button btn_confirm;
	CheckBox checkbox;
	ActivityTitle title;
	Result result;
	private Activity activity;
	Context mContext;
	ProgressDialog dialog;
	class SendTask extends MyAsyncTask {
		public SendTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// No progress dialog is shown for this request.
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1= new BasicNameValuePair("uid",  GardenPreferences.getUid(mContext)+"");
			BasicNameValuePair b2= new BasicNameValuePair("token",  GardenPreferences.getToken(mContext));
			BasicNameValuePair b3= new BasicNameValuePair("password",(String) params[0]);
			BasicNameValuePair b4= new BasicNameValuePair("newPassword",(String) params[1]);

			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			// A code of 0 in the result is treated as an accepted change in onPostExecute.
			result = WebServiceManager.getInstance().doPost(
					"user/account/password.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if(result.getCode()==0){
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
				// Finishing on success closes the screen. On failure the fields keep their text so
				// the user can try again.
				ChangePayPwdActivity.this.finish();
			}else{
				Toast.makeText(mContext, "修改失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
