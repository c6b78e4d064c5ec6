/*
 * Wires the message and phone bars of the host activity's layout and hides the video bar. A
 * message tap opens ChatActivity with the title and id extras. A phone tap runs CallTask, which
 * shows a progress dialog, waits 3 seconds, then posts uid, token and the id as shopId to
 * message/call/send.json. On code 0 the dialog stays up and the handler dismisses it 20 seconds
 * later; on any other code it is dismissed at once and a failure toast is shown. initView must be
 * called before any tap has an effect.
 */
package com.galrezo.gardenservice.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.activity.ChatActivity;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.result.Result;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 聊天电话简单组件
 * 
 * 
 * */
public class ActivityBottom {

	private Activity context;
	private LinearLayout message;
	private LinearLayout phone;
	private LinearLayout video;

	Result result;
	private String id;
	private String title;
	/**
	 * Shared by CallTask and the handler; each new call replaces it, and the handler dismisses
	 * whichever dialog is current when its message arrives.
	 */
	ProgressDialog dialog;

	public ActivityBottom(Activity context, String id,String title) {
		this.context = context;
		this.id = id;
		this.title = title;
				message = (LinearLayout) context
				.findViewById(R.id.bottom_text_msg);
		phone = (LinearLayout) context.findViewById(R.id.bottom_text_phone);
		video = (LinearLayout) context.findViewById(R.id.bottom_text_video);
		video.setVisibility(View.GONE);
	}
	

	public void initView() {
		message.setOnClickListener(ocl);
		// Makes each bar's drawable state follow its children, so pressing a child shows the whole
		// bar as pressed.
		message.setAddStatesFromChildren(true);
		phone.setOnClickListener(ocl);
		phone.setAddStatesFromChildren(true);

	}

	View.OnClickListener ocl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottom_text_msg:
				Intent intent = new Intent(context,ChatActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("id", id);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.push_activity_left_in, R.anim.push_activity_left_out);
				break;
			case R.id.bottom_text_phone:
				CallTask task = new CallTask();
				// The same id that the chat screen receives is sent to the server as shopId.
				task.execute(id);
				break;
			default:
				break;
			}
		}
	};
	class CallTask extends AsyncTask<String,Void, Result>{

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage("电话正在接通中...");
			dialog.show();
			super.onPreExecute();
		}
		/**
		 * Runs off the UI thread and also stores the response in the outer result field.
		 */
		@Override
		protected Result doInBackground(String... params) {
			try {
				// Fixed 3000 ms pause before the request, during which the dialog stays visible.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",""+GardenPreferences.getUid(context));
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(context));
			BasicNameValuePair b3 = new BasicNameValuePair("shopId", params[0]);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			result = WebServiceManager.getInstance().doPost("message/call/send.json", param);
			Log.d("code", params[0]);
			Log.d("code", ""+result.getCode());
			Log.d("result", result.getResult().toString()+"");
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			if (result.getCode() == 0) {
			        // Success does not close the dialog; message 1111, delivered 20000 ms later,
			        // dismisses it in the handler.
			        handler.sendEmptyMessageDelayed(1111, 20000);	
			} else {
				dialog.dismiss();
				Toast.makeText(context, "拨打失败！", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object,
	 * normally the UI thread, where dialog.dismiss must run.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1111:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
		
	};
	
}
