package com.galrezo.gardenservice.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.RelativeUrl;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Attachment;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

/**
 * 修改个人资料：个人中心传入的 "user" 的昵称与头像。新头像先上传（attachment/upload.json）并设为头像
 * （user/avatar/set.json），再把昵称保存到 user/profile/set.json
 */
public class ModifyActivity extends BaseActivity {

	private static final int PICK_PHOTO = 1;
	private User user;
	private EditText edit_name;
	private ImageView btn_photo;
	private File photo;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		user = (User) getIntent().getSerializableExtra("user");
		ActivityTitle title = new ActivityTitle(this);
		title.initView(null, "修改资料");
		edit_name = (EditText) findViewById(R.id.edit_name);
		btn_photo = (ImageView) findViewById(R.id.btn_photo);
		if (user != null && user.getNickname() != null) {
			edit_name.setText(user.getNickname());
		}
		if (user != null && user.getProfileImage() != null) {
			new ImageLoader(this).DisplayImage(user.getProfileImage(), btn_photo, false);
		}
		btn_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
						PICK_PHOTO);
			}
		});
		Button save = title.getRightButton();
		save.setText("保存");
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = edit_name.getText().toString().trim();
				if (nickname.length() == 0) {
					UtilString.showToast(ModifyActivity.this, "请填写昵称");
					return;
				}
				new ModifyTask(ModifyActivity.this).execute(nickname);
			}
		});
	}

	/** The picked picture is copied into the cache, shown, and uploaded on save. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			File file = new File(getCacheDir(), "avatar.jpg");
			in = getContentResolver().openInputStream(data.getData());
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			photo = file;
			btn_photo.setImageURI(data.getData());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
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
			String uid = "" + GardenPreferences.getUid(ModifyActivity.this);
			String token = GardenPreferences.getToken(ModifyActivity.this);
			WebServiceManager web = WebServiceManager.getInstance();
			if (photo != null) {
				Map<String, String> form = new HashMap<String, String>();
				form.put("uid", uid);
				form.put("token", token);
				Result upload = web.doPost(RelativeUrl.URL_UPLOAD, form, photo.getPath());
				if (upload.getCode() != 0) {
					return upload;
				}
				Attachment a = (Attachment) new ResultSerializableFactory().getObject(upload, new Attachment());
				List<BasicNameValuePair> avatar = new ArrayList<BasicNameValuePair>();
				avatar.add(new BasicNameValuePair("uid", uid));
				avatar.add(new BasicNameValuePair("token", token));
				avatar.add(new BasicNameValuePair("profileImage", a.getFileUrl()));
				Result set = web.doPost(RelativeUrl.URL_SETAVATAR, avatar);
				if (set.getCode() != 0) {
					return set;
				}
				photo = null;
			}
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("uid", uid));
			param.add(new BasicNameValuePair("token", token));
			param.add(new BasicNameValuePair("nickname", (String) arg0[0]));
			return web.doPost(RelativeUrl.URL_SETPROFILE, param);
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				UtilString.showToast(ModifyActivity.this, "修改成功");
				finish();
			} else {
				UtilString.showToast(ModifyActivity.this, "修改失败");
			}
			super.onPostExecute(result);
		}
	}
}
