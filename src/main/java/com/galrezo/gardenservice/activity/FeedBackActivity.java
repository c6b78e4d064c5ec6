/*
 * Collects free-text feedback and posts it with the user's uid and token. The send button starts
 * SendTask only when the trimmed text is non-empty. SendTask shows a progress dialog, posts in the
 * background, then shows a toast with the outcome and closes the screen whether or not the post
 * succeeded. The editor listener only hides the keyboard and swallows Enter key events.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

/**
 * 意见反馈界面
 * 
 */
public class FeedBackActivity extends BaseActivity {
	// 初始化界面标题
	ActivityTitle title;
	/**
	 * Created anew in each SendTask's onPreExecute and dismissed in its onPostExecute.
	 */
	ProgressDialog dialog;
	Context mContext;
	Result result;
	// 发送按钮
	Button btn_feedback;
	EditText edit_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContext = this;
		findView();
		initView();
	}

	private void findView() {
		title = new ActivityTitle(this);
		title.initView(null, "意见反馈");
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		edit_feedback = (EditText) findViewById(R.id.edit_feedback);
	}

	/**
	 * 按下键盘done 事件
	 */
	private void setListener() {
		edit_feedback
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard on any editor action while the input method is
						// active.
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									v.getApplicationWindowToken(), 0);
						}
						// A hardware Enter key event is reported as handled. IME actions such as
						// done arrive with a null event and return false, which leaves the default
						// handling in place.
						if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							return true;
						}
						return false;
					}
				});
	}

	private void initView() {
		btn_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input is ignored without any message; the trimmed text is what
				// gets sent.
				if (!edit_feedback.getText().toString().trim().isEmpty()) {
					new SendTask(FeedBackActivity.this).execute(edit_feedback
							.getText().toString().trim());
				}
			}
		});
		setListener();
	}

	/**
	 * 发送
	 */
	class SendTask extends MyAsyncTask {
		public SendTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("发送反馈...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
			BasicNameValuePair b4 = new BasicNameValuePair("content",(String) params[0]);
			param.add(b1);
			param.add(b2);
			param.add(b4);
			// The trimmed text travels as the content form field, alongside uid and token.
			result = WebServiceManager.getInstance().doPost("feedback/sys/add.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result.getCode() == 0) {
				Toast.makeText(mContext, "反馈成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "反馈失败", Toast.LENGTH_LONG).show();
			}
			// The screen finishes after both success and failure, so text that failed to send is
			// not kept.
			dialog.dismiss();
			finish();
			super.onPostExecute(result);
		}
	}

}
