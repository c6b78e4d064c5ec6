/*
 * Shows the latest message per conversation as a list and opens a chat screen for a tapped row.
 * Each time the screen resumes, and whenever a "refresh" broadcast arrives, a GetMessagesTask
 * fetches "message/latest.json" with the stored uid and token. On success it rebuilds the adapter
 * from the parsed Content list. The shared contents field is what both the adapter and the click
 * handler read, so a row position always indexes the same data that is on screen. Pressing back
 * switches the host tab to the first tab instead of closing the activity.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MessageAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Content;
import com.galrezo.gardenservice.model.Message;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity {
	MessageAdapter adapter;
	ListView list_message;
	Context mContext;
	/**
	 * Starts empty and is replaced, not appended to, after each successful fetch; the click
	 * handler always reads whichever list is current.
	 */
	List<Content> contents = new ArrayList<Content>();
	List<Message> messages;
	com.galrezo.gardenservice.result.Result result;
	TextView no_message;
	ProgressDialog dialog;
	ActivityTitle title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		mContext = this;
		findView();
		initView();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume means coming back from a chat screen shows the latest messages
		// again.
		new GetMessagesTask(this).execute();
		super.registerReceiver(refresh, new IntentFilter("refresh"));
		super.onResume();
	}

	/**
	 * Any broadcast with the action "refresh" triggers the same reload that onResume does.
	 */
	public BroadcastReceiver refresh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent in) {
			new GetMessagesTask(MessageActivity.this).execute();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.unregisterReceiver(refresh);
	}
	
	private void findView() {
		title = new ActivityTitle(this);
		title.initView(null, "消息中心");
		title.getBack().setVisibility(View.GONE);
		list_message = (ListView) findViewById(R.id.list_message);
		no_message = (TextView) findViewById(R.id.no_message);
	}

	private void initView() {
		list_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MessageActivity.this,
						ChatActivity.class);
				// The row position indexes contents directly, so it must match the list handed to
				// the adapter. The sender name becomes the chat title, and the sender id is passed
				// as a string.
				intent.putExtra("title", contents.get(arg2).getFromUsername());
				intent.putExtra("id", "" + contents.get(arg2).getFromUid());
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back is consumed here: it selects tab 0 of the host tab set and returns true, so the
			// activity is not finished.
			MainActivity.tabHost.setCurrentTab(0);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	class GetMessagesTask extends MyAsyncTask {
		public GetMessagesTask(Activity a) {
			super(a);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));

			// Runs off the UI thread; the result is also stored in the activity's result field.
			result = WebServiceManager.getInstance().doGet(
					"message/latest.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			// A non-zero code leaves the list as it was. A deserialisation exception is printed
			// and likewise leaves the previous contents and adapter in place.
			if (result.getCode() == 0) {
				try {
					contents = Content.deserializate(result);
					// An empty response hides the list and shows the no-message text instead.
					if (contents.size() > 0) {
						list_message.setVisibility(View.VISIBLE);
						no_message.setVisibility(View.GONE);
						adapter = new MessageAdapter(mContext, contents);
						list_message.setAdapter(adapter);
					} else {
						list_message.setVisibility(View.GONE);
						no_message.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}
}
