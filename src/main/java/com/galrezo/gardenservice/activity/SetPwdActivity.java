/*
 * Lets a user set a password after phone verification. The phone number and auth code arrive as
 * intent extras; the confirm button checks that both fields match and starts SetPwdTask, which
 * posts the three values to user/reg/setpsw.json off the main thread. On code 0 the reply becomes
 * a User, and its uid and token, plus the phone number and password, go into GardenPreferences;
 * login flags and a push tag are set and DIALOG_NEXT is shown. The activity's dialog and result
 * fields are written by the task.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.Utils;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.SecurityUtils;
import com.galrezo.gardenservice.view.MyDialog1;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SetPwdActivity extends BaseActivity{
	Context mContext;
	EditText edit_pwd;
	EditText edit_pwdconfirm;
	ImageView icon_clear;
	Button btn_confirm;
	/**
	 * Last server reply, assigned in doInBackground on the worker thread.
	 */
	Result result;
	/**
	 * Progress dialog created in onPreExecute and dismissed in onPostExecute; the local dialog in
	 * onCreateDialog shadows this field.
	 */
	ProgressDialog dialog;
	/**
	 * Id shared by showDialog, onCreateDialog and both dismissDialog calls, so they all refer to
	 * the same dialog.
	 */
	private final int DIALOG_NEXT=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpwd);
		mContext=this;
		findView();
		initView();
	}
	
	private void findView(){
		edit_pwd=(EditText)findViewById(R.id.edit_pwd);
		edit_pwdconfirm=(EditText)findViewById(R.id.edit_pwdconfirm);
		btn_confirm=(Button)findViewById(R.id.btn_confirm);
		icon_clear=(ImageView)findViewById(R.id.icon_clear);
	}
	
	private void initView(){
		btn_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The two fields are compared after trimming, and the value sent is the
				// trimmed first field.
				if(edit_pwd.getText().toString().trim().equals(edit_pwdconfirm.getText().toString().trim())){
					// Argument order (phoneNumber, authcode, password) must match the indices 0, 1
					// and 2 read in doInBackground; getExtras() assumes the launching intent
					// carried extras.
					new SetPwdTask(SetPwdActivity.this).execute(getIntent().getExtras().getString("phoneNumber"),
							getIntent().getExtras().getString("authcode"),
							edit_pwd.getText().toString().trim());
				}else{
					Toast.makeText(mContext, "两次密码不一致！", Toast.LENGTH_LONG).show();
				}
			}
		});
		icon_clear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v){
				// Only the first password field is cleared; the confirmation field is left as is.
				if(edit_pwd.getText().toString().length()!=0){
					edit_pwd.setText("");
				}
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NEXT:
			MyDialog1.Builder myBuilder = new MyDialog1.Builder(mContext);
			myBuilder.setTitle("添加详细信息");
			myBuilder.setMessage("是否现在填写你的详细信息");
			myBuilder.setBackButton("以后再填",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface arg0, int arg1) {
							dismissDialog(DIALOG_NEXT);
							Intent itent = new Intent();
							// Sends the same "close" action that SettingActivity sends on logout,
							// before MainActivity is opened.
							Intent intent = new Intent("close");
							mContext.sendBroadcast(intent);
							Intent intent1 = new Intent(
									mContext, MainActivity.class);
							startActivity(intent1);
							finish();
						}
					});
			myBuilder.setConfirmButton("现在就去",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface arg0, int arg1) {
						dismissDialog(DIALOG_NEXT);
						Intent itent = new Intent();
						Intent intent1 = new Intent(mContext,FillInfoActivity.class);
						// The extra from=1 is passed to FillInfoActivity with this flow's value.
						intent1.putExtra("from", "1");
						startActivity(intent1);
						finish();
						}
					});
			dialog = myBuilder.create();
			break;
		}
		return dialog;
	}
	
	class SetPwdTask extends MyAsyncTask{

		public SetPwdTask(Activity arg0) {
			super(arg0);
		}

		@Override
		protected void onPreExecute() {
			dialog= new ProgressDialog(mContext);
			dialog.setMessage("设置密码...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("phoneNumber",(String)params[0]);
			BasicNameValuePair b2 = new BasicNameValuePair("authcode",(String)params[1]);
			BasicNameValuePair b3 = new BasicNameValuePair("password",(String)params[2]);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			// The blocking POST runs here on the background thread; the reply is both kept in the
			// field and handed to onPostExecute.
			result = WebServiceManager.getInstance().doPost("user/reg/setpsw.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			// Code 0 means success, -501 gets its own toast, and every other code falls to the
			// last branch.
			if(result.getCode()==0){
				SecurityUtils.setLogin(true);
				GardenPreferences.setIs_login(SetPwdActivity.this, true);
				ResultSerializableFactory factory = new ResultSerializableFactory();
				User u = (User) factory.getObject(result, new User());
				// The tag input is the uid followed by a comma, e.g. uid 42 gives "42,";
				// SettingActivity builds the same string at logout so delTags removes this tag.
				List<String> tags=Utils.getTagsList(u.getUid()+",");
				PushManager.setTags(getApplicationContext(), tags);
				GardenPreferences.setUid(mContext, u.getUid());
				GardenPreferences.setToken(mContext, u.getToken());
				GardenPreferences.setName(mContext, getIntent().getExtras().getString("phoneNumber"));
				// The password is read again from the field at this point rather than taken from
				// the task arguments.
				GardenPreferences.setPwd(mContext, edit_pwd.getText().toString().trim());
				showDialog(DIALOG_NEXT);
			}else if(result.getCode()==-501){
				Toast.makeText(mContext, "手机号码已注册", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext, "验证码错误", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
		
	}
}
