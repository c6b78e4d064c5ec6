/*
 * Changes the account password from a form with old, new and confirmation fields, submitted
 * through the title bar's right button. The click handler checks the fields, then starts
 * ChangePasswordTask with the MD5 of the old password and the trimmed new password. The task posts
 * these with the stored uid. On success it saves the new password in preferences, calls SetSecret
 * on a DongRegisterBase, and finishes the screen; other result codes only show a toast.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongRegisterBase;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: PasswordActivity
 * @Description: 更改密码
 * 
 */
public class PasswordActivity extends BaseActivity implements DongCallback.DongRegisterCallback{

	/**
	 * 标题
	 */
	ActivityTitle title;
	Context mContext;
	ProgressDialog dialog;
	com.galrezo.gardenservice.result.Result result;
	
	/**
	 * 旧密码
	 */
	EditText pwd_old;
	/**
	 * 新密码
	 */
	EditText pwd_new;
	/**
	 * 确认密码
	 */
	EditText pwd_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		mContext = this;
		findView();
		initView();
	}

	/**
	 * @Title: findView
	 * @Description: 绑定控件
	 * @return void 返回类型
	 */
	private void findView() {
		title = new ActivityTitle(this);
		title.initView(null, getString(com.example.sddemo.R.string.password));
		title.getRightButton().setVisibility(View.VISIBLE);
		pwd_old = (EditText)findViewById(R.id.pwd_old);
		pwd_new = (EditText)findViewById(R.id.pwd_new);
		pwd_confirm = (EditText)findViewById(R.id.pwd_confirm);
		
		title.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Old and new must be non-empty; confirm is not checked here, but an empty confirm
				// with a non-empty new password fails the equality test below.
				if(pwd_old.getText().toString() == null || pwd_new.getText().toString() == null || pwd_confirm.getText().toString() == null 
						|| pwd_old.getText().toString().length() <=0 || pwd_new.getText().toString().length() <=0) {
					Toast.makeText(mContext, "请填写完整密码", Toast.LENGTH_LONG).show();
				} else {
					// The comparison uses untrimmed text while the value sent is trimmed; for
					// example "abc " in both fields passes and "abc" is sent.
					if(pwd_new.getText().toString().equals(pwd_confirm.getText().toString())) {
						// params[0] is the hashed old password and params[1] the new one in plain
						// form, as doInBackground expects.
						new ChangePasswordTask(PasswordActivity.this).execute(UtilString.md5(pwd_old
								.getText().toString()), pwd_new.getText().toString().trim());
					} else {
						Toast.makeText(mContext, "两次密码输入不一致", Toast.LENGTH_LONG).show();
					}
					
				}
			}
		});
	}

	/**
	 * @Title: initView
	 * @Description: 初始化控件
	 * @return void 返回类型
	 */
	private void initView() {
		
	}
	
	class ChangePasswordTask extends MyAsyncTask {
	 	   
		public ChangePasswordTask(Activity act) {
			super(act);
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("修改密码中..");
			dialog.show();
			super.onPreExecute();
			
		}
	 	
		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			// The uid is turned into a string by concatenation; the three name-value pairs go to
			// doPost.
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext)+"");
			BasicNameValuePair b2 = new BasicNameValuePair("password", (String)params[0]);
			BasicNameValuePair b3 = new BasicNameValuePair("newPassword", (String)params[1]);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			result = WebServiceManager.getInstance().doPost("user/password/change.json", param);
			return result;
		}
		
		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			// 0 is success and -1017 is mapped to the wrong-old-password message; any other code
			// shows the server's error text.
			if(result.getCode() ==0 ) {
				Toast.makeText(mContext, "修改密码成功", Toast.LENGTH_LONG).show();
				// Each callback of this anonymous instance returns 0 and does nothing else.
				DongRegisterBase register = new DongRegisterBase(new DongCallback.DongRegisterCallback(){

					@Override
					public int OnQueryUser(int arg0) {
						return 0;
					}

					@Override
					public int OnRegisterError(int arg0) {
						return 0;
					}

					@Override
					public int OnSetSecret(int arg0) {
						return 0;
					}

					@Override
					public int OnSmsAuth(int arg0) {
						return 0;
					}});
				
				String userName = GardenPreferences.getName(mContext);
				// Read from the field again, so this matches the sent value unless the field was
				// edited while the request ran.
				String pwd = pwd_new.getText().toString().trim();
				// Stored before SetSecret, so preferences hold the new password even though the
				// SetSecret outcome is not checked.
				GardenPreferences.setPwd(mContext, pwd);
				
				// The first argument prefixes the stored name with "dd", so a name "u100" gives
				// "ddu100".
				register.SetSecret("dd"+userName, pwd, userName);
				PasswordActivity.this.finish();
			} else if(result.getCode() == -1017) {
				Toast.makeText(mContext, "旧密码错误", Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(mContext, result.getErrorMsg().toString(), Toast.LENGTH_LONG).show();
			}
			
			super.onPostExecute(result);
		}
	 	   
	}

	/**
	 * These activity-level callbacks each return 0; the task registers its own anonymous callback
	 * rather than this activity.
	 */
	@Override
	public int OnQueryUser(int arg0) {
		return 0;
	}

	@Override
	public int OnRegisterError(int arg0) {
		return 0;
	}

	@Override
	public int OnSetSecret(int arg0) {
		return 0;
	}

	@Override
	public int OnSmsAuth(int arg0) {
		return 0;
	}
}
