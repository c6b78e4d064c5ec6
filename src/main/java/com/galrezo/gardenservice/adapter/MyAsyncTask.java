/*
 * Base task for server calls whose subclasses supply doInBackground, while onPostExecute here
 * reacts to two error codes from the Result. A token error posts message 1 to the handler, which
 * opens a non-cancelable dialog asking the user to log in again. A network error posts the code
 * itself, which the handler turns into a toast using the ErrorCode.map text. Confirming the dialog
 * opens Login_Activity, sends the "backToHome" broadcast and clears the stored login flag.
 */
package com.galrezo.gardenservice.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.activity.BaseGroupActivity;
import com.galrezo.gardenservice.activity.Login_Activity;
import com.galrezo.gardenservice.result.ErrorCode;
import com.galrezo.gardenservice.result.Result;

/**
 * @ClassName: MyAsyncTask
 */
public class MyAsyncTask extends AsyncTask<Object, Void, Result> {
	private Activity activity;
	static final String BROADCASET = "backToHome";
	/**
	 * Consumes a back key press only on its first event (repeat count 0), so together with
	 * setCancelable(false) the re-login dialog cannot be closed with back.
	 */
	DialogInterface.OnKeyListener okl = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
	/**
	 * Message.what doubles as the action: 1 shows the re-login dialog, and any other value is used
	 * as a key into ErrorCode.map for the toast text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showLoadData();
			} else {
				Toast.makeText(activity, ErrorCode.map.get(msg.what), Toast.LENGTH_LONG)
						.show();
			}
		}
	};
	private BaseGroupActivity parent;

	public MyAsyncTask(Activity activity) {
		this.activity = activity;
	}

	public MyAsyncTask(Activity activity, BaseGroupActivity parent) {
		this.parent = parent;
		this.activity = activity;
	}

	@Override
	protected Result doInBackground(Object... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		// Code 0 and any code other than TOKEN_ERROR or NET_ERROR produce no message at all.
		if (result.getCode() != 0) {
			if (result.getCode() == ErrorCode.TOKEN_ERROR) {
				handler.sendEmptyMessage(1);
			} else if (result.getCode() == ErrorCode.NET_ERROR) {
				handler.sendEmptyMessage(ErrorCode.NET_ERROR);
			}
		}
	}

	public void showLoadData() {
		AlertDialog.Builder builder;
		// The dialog is built on the parent when one was given, otherwise on the activity; the
		// button handler below always uses the activity.
		if (parent != null) {
			builder = new AlertDialog.Builder(parent);
		} else {
			builder = new AlertDialog.Builder(activity);
		}
		builder.setTitle("出错啦!");
		builder.setMessage("您的帐号在别处登录，请重新登录并保管好您的密码!");
		builder.setCancelable(false);
		builder.setOnKeyListener(okl);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Login screen starts first, then the broadcast goes out and the login flag is
				// cleared.
				Intent intent = new Intent(activity, Login_Activity.class);
				activity.startActivity(intent);
				activity.sendBroadcast(new Intent(BROADCASET));
				GardenPreferences.setIs_login(activity, false);
			}
		});
		builder.show();
	}
}
