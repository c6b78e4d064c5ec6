/*
 * Splash screen that records the device ID, asks the server for the newest client version, and
 * then either moves on or offers an APK update. UpdateTask fetches "update/version.json" off the
 * main thread and compares the server versionCode with the installed one in onPostExecute. Forced
 * updates show a dialog that cannot be dismissed and whose cancel button exits the process;
 * optional updates can be declined. Moving on goes through mHandler's TURN message, posted with a
 * 2000 ms delay, which picks the next screen and finishes the splash. A download runs in
 * downLoadUpdateTask, reports progress through updateHandler into downProgressDialog, and the APK
 * is opened only if isSignedAsThisApp accepts it.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ClientVersion;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.CommConstants;
import com.galrezo.gardenservice.util.DeviceUtil;
import com.galrezo.gardenservice.util.FileDownLoader;
import com.dallalin.ibulter.R;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LoadActivity extends BaseActivity {

	/**
	 * Last version-check response; assigned on the background thread in doInBackground and also
	 * handed to onPostExecute.
	 */
	Result result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_loading);

		// Runs on every creation of the splash, so the stored ID is rewritten each launch.
		GardenPreferences.setDeviceID(this, DeviceUtil.deviceID(this));
		// Navigation waits on this task: the splash advances only when its result, or a button in
		// one of its dialogs, posts TURN.
		new UpdateTask(this).execute();
	}

	/**
	 * True when either the mobile or the Wi-Fi network is connected or still connecting; a
	 * connecting link counts as available.
	 */
	public boolean checkNet() {
		boolean state = false;
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		State mobileNetwork = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
				.getState();
		State wifiNetwork = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (mobileNetwork == State.CONNECTED || mobileNetwork == State.CONNECTING) {

			state = true;
		} else if (wifiNetwork == State.CONNECTED
				  || wifiNetwork == State.CONNECTING) {

			state = true;
		}

		return state;
	}

	/**
	 * Delay in milliseconds before TURN is handled, keeping the splash visible about two seconds.
	 */
	static final int DEFAULT_TURN_TIME = 2000;
	private final static int TURN = 1;

	/**
	 * Runs on the main thread. TURN sends a first launch to LeadActivity and clears the first-in
	 * flag so that happens once; later launches go to MainActivity when logged in, otherwise to
	 * Login_Activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TURN:

				if (GardenPreferences.getIsFirstIn(LoadActivity.this)) {
					GardenPreferences.setIsFirstIn(LoadActivity.this, false);
					LoadActivity.this.startActivity(new Intent(LoadActivity.this,
							LeadActivity.class));
				} else {
					if (GardenPreferences.Is_login(LoadActivity.this)) {
						LoadActivity.this.startActivity(new Intent(
								LoadActivity.this, MainActivity.class));

					} else {
						LoadActivity.this.startActivity(new Intent(
								LoadActivity.this, Login_Activity.class));
					}
				}
				// Finishing removes the splash, so Back from the next screen does not return here.
				LoadActivity.this.finish();
			 	
				break;

			default:
				break;
			}
		}
	};
 
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * "Yes" opens the wireless settings and finishes this activity; "No" ends the whole process
	 * with System.exit.
	 */
	public void netWorkStatus() {// 提示网络未连接对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(
						Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
				finish();
			}
		}).setNeutralButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				System.exit(0);
			}
		}).show();
	}
	
	/**
	 * Created by showDownLoadProgress and set back to null by closeDownLoadProgress; updateHandler
	 * messages arriving in between update it.
	 */
	private ProgressDialog downProgressDialog; 

	// 下载进度消息
	private Handler updateHandler = new Handler(){@Override
	public void handleMessage(Message msg) {
		// Receives FileDownLoader progress on the main thread; arg1 is treated as bytes received
		// and arg2 as total bytes.
		switch (msg.what) {
		case CommConstants.DOWN_FILE_ERROR:
		case CommConstants.CLOSE_PROGRESSDIALOG:
			closeDownLoadProgress();
			break;

		case CommConstants.UPDATE_DOWNLOAD_PROGRESS:
			// The zero check avoids dividing by an unknown total, and the long cast keeps arg1*100
			// from overflowing int above about 21 million bytes. Example: arg1=512000,
			// arg2=1024000 gives 50.
			if (msg.arg2!=0) {
				downProgressDialog.setProgress((int) ((long) msg.arg1*100/msg.arg2));
			}
			 // Integer division truncates, so 1500 bytes shows as 1Kb.
			 downProgressDialog.setMessage("下载中\t"+msg.arg1/1024+"Kb / "+msg.arg2/1024+"Kb");break;

		// Resets the bar to zero before the first chunk and shows the totals.
		case CommConstants.START_DOWNLOAD:
			downProgressDialog.setProgress(0);
			downProgressDialog.setMessage("下载中\t"+msg.arg1/1024+"Kb / "+msg.arg2/1024+"Kb");
			break;

		default:
			break;
		}
	};};

	class UpdateTask extends MyAsyncTask{

		public UpdateTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... params) {

			Map<String, Object> param = new HashMap<String, Object>();
			param.put("appId", "2");

			LoadActivity.this.result = WebServiceManager.getInstance().doGet("update/version.json", param);
			
			return LoadActivity.this.result;
		}
		@Override
		protected void onPostExecute(Result result) {

			// A nonzero code skips the version comparison and goes straight to navigation after
			// the delay.
			if (result.getCode() == 0) {
				ResultSerializableFactory fac = new ResultSerializableFactory();
				final ClientVersion v = (ClientVersion) fac.getObject(result,
						new ClientVersion());

				PackageManager packageManager = getPackageManager();

				PackageInfo packInfo;
				try {
					packInfo = packageManager.getPackageInfo(getPackageName(),
							0);
					int version = packInfo.versionCode;

					// Example: server versionCode 12 against installed 11 shows an update dialog;
					// 11 or lower goes on without one.
					if (v.getVersionCode().intValue() > version) {// 需要更新

						// Forced updates store 0 as the day of year, while optional updates and
						// the up-to-date case store today's day of year.
						if (v.getForced()) {
							GardenPreferences.setDayOfYear(LoadActivity.this, 0);
							AlertDialog.Builder builder = new AlertDialog.Builder(LoadActivity.this);
							builder.setTitle("强制更新");
							builder.setMessage(v.getDesc());
							// Not cancelable, so the back key cannot close it; only the two
							// buttons do.
							builder.setCancelable(false);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// Without a storage card a forced update only shows a
											// toast and posts no TURN, so the splash does not
											// advance.
											if (FileDownLoader.openSDCard()) {
												new downLoadUpdateTask(true).execute(v.getUrl());
											} else {
												Toast.makeText(LoadActivity.this,
														"未发现存储卡",
														Toast.LENGTH_SHORT).show();
											}
											
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {

											// Declining a forced update ends the process.
											System.exit(0);
										}
									});
							builder.show();												
						} else {
							GardenPreferences.setDayOfYear(LoadActivity.this, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
							AlertDialog.Builder builder = new AlertDialog.Builder(LoadActivity.this);
							builder.setTitle("温馨提示");
							builder.setMessage(v.getDesc());
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											if (FileDownLoader.openSDCard()) {
												new downLoadUpdateTask(false).execute(v.getUrl());
											} else {
												Toast.makeText(LoadActivity.this,
														"未发现存储卡",
														Toast.LENGTH_SHORT).show();
												// For an optional update a missing storage card
												// falls back to normal navigation.
												LoadActivity.this.mHandler.sendEmptyMessageDelayed(TURN, DEFAULT_TURN_TIME);
											}
											
										}
									});
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											
											LoadActivity.this.mHandler.sendEmptyMessageDelayed(TURN, DEFAULT_TURN_TIME);
										}
									});
							builder.show();
						}

					}else {
						// Already current: record today and continue after the delay.
						GardenPreferences.setDayOfYear(LoadActivity.this, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
						LoadActivity.this.mHandler.sendEmptyMessageDelayed(TURN, DEFAULT_TURN_TIME);
					}
					
				} catch (PackageManager.NameNotFoundException e) {
					// On this path no TURN is posted.
					e.printStackTrace();
				}
				
			} else {
				LoadActivity.this.mHandler.sendEmptyMessageDelayed(TURN, DEFAULT_TURN_TIME);
			}
			super.onPostExecute(result);
		}

	}


	/**
	 * Shows the progress dialog, downloads the URL on a background thread with updateHandler
	 * receiving progress, then closes the dialog and either launches the installer or, for
	 * optional updates, continues navigation.
	 */
	class downLoadUpdateTask extends AsyncTask<String, Void, Integer>{
		// A failed forced update is not skipped: the splash stays, as its cancel button exits.
		private final boolean forced;

		downLoadUpdateTask(boolean forced) {
			this.forced = forced;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDownLoadProgress();
		}
		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the update URL taken from ClientVersion.
			return FileDownLoader.downloadFile(updateHandler,params[0]);
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		     // closeDownLoadProgress ignores a null dialog, so calling it here and from an
		     // updateHandler message does not conflict.
		     closeDownLoadProgress();
		     switch (result) {
			case CommConstants.DOWN_FILE_SUCCESS://下载完成 
				File apk = new File("/sdcard/GardenService/GardenService.apk");
				// The installer is launched only when the downloaded archive passes the package
				// and signature check; a rejected archive behaves like a failed download.
				if (isSignedAsThisApp(LoadActivity.this, apk, getPackageName())) {
					openFile(apk);
				} else if (!forced) {
					mHandler.sendEmptyMessageDelayed(TURN, DEFAULT_TURN_TIME);
				}
				break;

			default:
				if (!forced) {
					mHandler.sendEmptyMessageDelayed(TURN, DEFAULT_TURN_TIME);
				}
				break; 
			}
		}
		
	}
	
	 /** Whether apk is packageName, signed with this app's own certificates. */
	 static boolean isSignedAsThisApp(Context context, File apk, String packageName) {
		 // Returns false when the archive cannot be parsed, carries no signatures, or names
		 // another package; otherwise Arrays.equals needs the same signatures in the same order
		 // and count. Example: installed [A] against archive [A, B] gives false.
		 PackageManager pm = context.getPackageManager();
		 PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		 if (archive == null || archive.signatures == null || archive.signatures.length == 0
				 || !packageName.equals(archive.packageName)) {
			 return false;
		 }
		 try {
			 PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			 return Arrays.equals(installed.signatures, archive.signatures);
		 } catch (PackageManager.NameNotFoundException e) {
			 return false;
		 }
	 }

	 private void openFile(File f) {
	        Intent intent = new Intent();
	        // NEW_TASK lets the package installer start in its own task.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        //设置intent的Action属性
	        intent.setAction(Intent.ACTION_VIEW);
	        //设置intent的data和Type属性。
	        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
	        //跳转
	        startActivity(intent);
	        }
 
	 private void showDownLoadProgress(){
			// A horizontal bar with max 100 matches the percentages sent by updateHandler; it
			// cannot be cancelled, so it stays up until the download ends.
			downProgressDialog = new ProgressDialog(this); 
			downProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
			downProgressDialog.setMessage("正在下载中....");
			downProgressDialog.setIcon(com.example.sddemo.R.drawable.icon); 
			downProgressDialog.setProgress(0);
			   downProgressDialog.setMax(100); 
			downProgressDialog.setIndeterminate(false);
			downProgressDialog.setCancelable(false);
			downProgressDialog.show();
		}
		
		public void closeDownLoadProgress(){
			// Calling it again after dismissal does nothing, because the field is already null.
			if (downProgressDialog!=null) {
				downProgressDialog.dismiss();
				downProgressDialog = null;
			}
		}
}
