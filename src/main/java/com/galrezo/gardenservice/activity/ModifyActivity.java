package com.galrezo.gardenservice.activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

/**
 * 修改个人资料：个人中心传入的 "user" 的昵称与性别，保存到 user/profile/set.json
 */
public class ModifyActivity extends Activity implements View.OnClickListener {

	private User user;
	private EditText edit_nickname;
	private RadioGroup radio_sex;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		user = (User) getIntent().getSerializableExtra("user");
		ActivityTitle title = new ActivityTitle(this);
		title.initView(null, "修改资料");
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		radio_sex = (RadioGroup) findViewById(R.id.radio_sex);
		if (user != null && user.getNickname() != null) {
			edit_nickname.setText(user.getNickname());
		}
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String nickname = edit_nickname.getText().toString().trim();
		if (nickname.length() == 0) {
			UtilString.showToast(this, "请填写昵称");
			return;
		}
		String gender = radio_sex.getCheckedRadioButtonId() == R.id.radiobtn2 ? "2" : "1";
		String houseId = user == null || user.getHouseId() == null ? null : "" + user.getHouseId();
		new ModifyTask(this).execute(nickname, gender, houseId);
	}

	class ModifyTask extends MyAsyncTask {

		public ModifyTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ModifyActivity.this);
			dialog.setMessage("保存中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... arg0) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("uid", "" + GardenPreferences.getUid(ModifyActivity.this)));
			param.add(new BasicNameValuePair("token", GardenPreferences.getToken(ModifyActivity.this)));
			param.add(new BasicNameValuePair("nickname", (String) arg0[0]));
			param.add(new BasicNameValuePair("password", null));
			param.add(new BasicNameValuePair("gender", (String) arg0[1]));
			param.add(new BasicNameValuePair("houseId", (String) arg0[2]));
			return WebServiceManager.getInstance().doPost("user/profile/set.json", param);
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				UtilString.showToast(ModifyActivity.this, "修改成功");
				finish();
			}
			super.onPostExecute(result);
		}
	}
}
