/*
 * Shows the About screen, whose three rows open two other screens or run an update check.
 * UpdateTask queries update/version.json off the main thread and compares the server's version
 * code with the installed one. When the server's code is higher it offers a download; a forced
 * update shows two non-cancellable dialogs in turn and exits the process on cancel.
 * downLoadUpdateTask shows a horizontal progress dialog and downloads through FileDownLoader,
 * which reports progress to updateHandler. On success it launches the installer only if
 * LoadActivity.isSignedAsThisApp accepts the APK.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.ClientVersion;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.CommConstants;
import com.galrezo.gardenservice.util.FileDownLoader;
import com.dallalin.ibulter.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity {
	RelativeLayout layout_feature, layout_welcome, layout_update;
	ActivityTitle title;
	/**
	 * Shown only while an APK downloads; the separate dialog field covers the update check.
	 */
	private ProgressDialog downProgressDialog;
	/* Progress Dialog */
	ProgressDialog dialog;
	/**
	 * Last update-check result, written by UpdateTask.doInBackground on a background thread.
	 */
	Result result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findView();
		initView();
	}

	private void findView() {
		title = new ActivityTitle(this);
		title.initView(null, "关于我们");
		layout_feature = (RelativeLayout) findViewById(R.id.layout_feature);
		layout_welcome = (RelativeLayout) findViewById(R.id.layout_welcome);
		layout_update = (RelativeLayout) findViewById(R.id.layout_update);
	}

	private void initView() {
		layout_feature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(AboutActivity.this,
						FeaturesActivity.class);
				startActivity(in);
			}
		});

		layout_welcome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(AboutActivity.this,
						WelcomeActivity.class);
				startActivity(in);

			}
		});

		layout_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new UpdateTask(AboutActivity.this).execute();
			}
		});

	}

	// 打开文件
	private void openFile(File f) {
		// Hands the APK to the system viewer with the package-archive MIME type so the installer
		// opens it; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		// APK 的 MIME 类型
		String type = "application/vnd.android.package-archive";
		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}

	/**
	 * Created fresh for each download with a range of 0 to 100, so progress messages can set a
	 * percentage directly; it is non-cancellable, so the user cannot dismiss it mid-download.
	 */
	private void showDownLoadProgress() {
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

	/**
	 * The null check and reset let error messages and onPostExecute both call this without
	 * dismissing the same dialog twice.
	 */
	public void closeDownLoadProgress() {
		if (downProgressDialog != null) {
			downProgressDialog.dismiss();
			downProgressDialog = null;
		}
	}

	// 处理 FileDownLoader 发来的下载进度消息
	private Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the Handler (the activity's main thread), so it can
			// update the dialog while FileDownLoader works in the background.
			switch (msg.what) {
			case CommConstants.DOWN_FILE_ERROR:
			case CommConstants.CLOSE_PROGRESSDIALOG:
				closeDownLoadProgress();
				break;
			case CommConstants.UPDATE_DOWNLOAD_PROGRESS:// 下载中
				int arg1 = msg.arg1;
				int arg2 = msg.arg2;
				int ed = 0;
				if (arg2 != 0) {
					// arg1 is bytes received and arg2 is total bytes; widening to long before
					// multiplying avoids int overflow above about 21 MB. For example, 3,000,000 of
					// 6,000,000 gives 50. This is skipped when the total is 0.
					ed = (int) ((long) arg1 * 100 / arg2);
					downProgressDialog.setProgress(ed);
				}
				// Integer division truncates, so 1,500 bytes shows as 1Kb.
				downProgressDialog.setMessage("下载中\t" + arg1 / 1024 + "Kb / "
						+ arg2 / 1024 + "Kb");
				break;
			// Resets the bar to 0 and shows the starting sizes before any bytes arrive.
			case CommConstants.START_DOWNLOAD:
				int arg11 = msg.arg1;
				int arg22 = msg.arg2;
				int ed1 = 0;
				downProgressDialog.setProgress(ed1);
				downProgressDialog.setMessage("下载中\t" + arg11 / 1024 + "Kb / "
						+ arg22 / 1024 + "Kb");
				break;
			default:
				break;
			}
		}
	};

	class UpdateTask extends MyAsyncTask {

		public UpdateTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is assigned here before the background call so that onPostExecute can
			// dismiss it.
			dialog = new ProgressDialog(AboutActivity.this);
			dialog.setMessage("检查更新...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			// doGet runs on the background thread; the map carries the appId parameter to the
			// version endpoint.
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("appId", "2");
			result = WebServiceManager.getInstance().doGet(
					"update/version.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			// A non-zero code skips every dialog and toast, so a failed check shows nothing once
			// the spinner closes.
			if (result.getCode() == 0) {
				ResultSerializableFactory factory = new ResultSerializableFactory();
				final ClientVersion v = (ClientVersion) factory.getObject(
						result, new ClientVersion());
				PackageManager packageManager = getPackageManager();
				PackageInfo packInfo;
				try {
					packInfo = packageManager.getPackageInfo(
							getPackageName(), 0);
					int version = packInfo.versionCode;
					// Only a strictly higher server version prompts an update; for example, server
					// 12 against installed 12 shows the latest-version toast.
					if (v.getVersionCode() > version) {
						// A forced update chains two non-cancellable dialogs: confirming the first
						// opens the second, which either downloads or exits.
						if (v.getForced()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
							builder.setTitle("强制更新");
							builder.setCancelable(false);
							builder.setMessage(v.getDesc());
							builder.setPositiveButton("确定"/* "yes" */,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													AboutActivity.this);
											builder.setTitle("强制更新");
											builder.setMessage(v.getDesc());
											builder.setCancelable(false);
											builder.setPositiveButton(
													"确定"/* "yes" */,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															// The download starts only when openSDCard reports
															// external storage; otherwise a toast says no card
															// was found.
															if (FileDownLoader
																	.openSDCard()) {
																new downLoadUpdateTask()
																		.execute(v
																				.getUrl());
															} else {
																Toast.makeText(
																		AboutActivity.this,
																		"未发现存储卡",
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													});
											builder.setNegativeButton("取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															// Cancelling a forced update ends the whole process
															// rather than leaving the old version running.
															System.exit(0);
														}
													});
											builder.show();
										}
									});
							builder.show();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
							builder.setTitle("温馨提示");
							builder.setMessage(v.getDesc());
							builder.setPositiveButton("确定"/* "yes" */,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											if (FileDownLoader.openSDCard()) {
												new downLoadUpdateTask()
														.execute(v.getUrl());
											} else {
												Toast.makeText(
														AboutActivity.this,
														"未发现存储卡", Toast.LENGTH_SHORT)
														.show();
											}
										}
									});
							// Cancelling an optional update only closes the dialog.
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
										}
									});
							builder.show();
						}
					} else {
						Toast.makeText(AboutActivity.this, "已是最新版", Toast.LENGTH_LONG).show();
					}
				} catch (PackageManager.NameNotFoundException e) {
					// If the package's own info cannot be read, the failure is only logged and no
					// dialog appears.
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Takes the download URL as its first parameter and returns FileDownLoader's status code.
	 */
	class downLoadUpdateTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDownLoadProgress();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Progress and error messages go to updateHandler while this runs off the main thread.
			return FileDownLoader.downloadFile(updateHandler, params[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeDownLoadProgress();
			// 26: 下载完成，安装新版本
			File apk = new File("/sdcard/GardenService/GardenService.apk");
			// Installs only when the download reports success and the file at the fixed sdcard
			// path passes isSignedAsThisApp for this package; otherwise the progress dialog simply
			// closes.
			if (result.intValue() == CommConstants.DOWN_FILE_SUCCESS
					&& LoadActivity.isSignedAsThisApp(AboutActivity.this, apk, getPackageName())) {
				openFile(apk);
			}
		}
	}

}
