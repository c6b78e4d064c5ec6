/*
 * Makes sure a separate app, identified by packageName, is available: if installed it is launched,
 * otherwise the user is offered to install an already downloaded APK or to download it first.
 * Downloads go through SoleAsyncHttpClient, which calls back into this class as its
 * DownloadListeningInterface. The callbacks store progress and post message codes to two handlers:
 * one drives the progress bar and the install, the other the speed text. The download dialog must
 * be shown before the download starts, since the handlers write to its views.
 */
package com.galrezo.gardenservice.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sd.sddemo.util.AppLogger;
import com.sd.sddemo.util.ResoureExchange;
import com.sd.sddemo.util.StringUtils;
import com.sd.sddemo.util.http.HttpException;
import com.sd.sddemo.util.http.HttpResponseHandlerBase;
import com.sd.sddemo.util.http.SoleAsyncHttpClient;
import com.sd.sddemo.util.http.responseListener.DownloadListeningInterface;

import java.io.File;
import java.text.DecimalFormat;

public class ApkUtil implements DownloadListeningInterface {

	private Context context;
	private Context parent;
	private PackageManager packageManager;
	private String packageName;

	/**
	 * parent hosts the dialogs, so it must be an activity context; context serves resources,
	 * package queries and app launches. Downloads go to the app's external files directory plus
	 * "download/".
	 */
	public ApkUtil(Context parent,Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
		this.parent = parent;
		String sdpath = context.getExternalFilesDir(null) + "/";
		filePath = sdpath + "download/";
		fileName = StringUtils.getUrlFileName(URL);
		packageManager = context.getPackageManager();
	}

	/**
	 * Links the download request to cancelUpdate, which changes the status of the request with
	 * this id.
	 */
	private static final int VERSION_UPDATE_ID = 101001;

	private static String URL = "https://download.example/apk/WsyVp.apk";
	/**
	 * Static, so every instance shares one folder and file name, and setDownloadUrl changes them
	 * for all.
	 */
	private static String filePath;
	private static String fileName = "text.apk";
	private ProgressBar mProgress;
	private TextView tvDownloadPeek;
	private int progress;
	private Dialog mDownloadDialog;
	/**
	 * Byte count and time of the last speed sample; both start at zero.
	 */
	private int lastDownloadByte;
	private long lastTime;//上次记录的时间

	/**
	 * Built with the default constructor, so it posts to the looper of the thread that created
	 * this object, which must be the UI thread for the view updates. Code 3 dismisses the download
	 * dialog and tries to install.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mProgress.setProgress(progress);
			} else if (msg.what == 2) {
				mProgress.setProgress(progress);
			} else if (msg.what == 3) {
				mProgress.setProgress(progress);
				mDownloadDialog.dismiss();
				mDownloadDialog = null;
				installApk(filePath, fileName); // 调用安装文件
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 设置下载地址
	 * @param url
	 */
	public void setDownloadUrl(String url) {
		// Call before a download begins so the file name used by the install check matches the new
		// URL.
		ApkUtil.URL = url;
		fileName = StringUtils.getUrlFileName(URL);
	}

	public void checkOpenApk() {
		if (judgeIsInstall(packageName)) {
			openApk();
		} else {
			showNoticeDialog();
		}
	}

	/**
	 * 启动系统中相应程序包名的应用
	 * 
	 * @return
	 */
	private boolean openApk() {
		boolean isRunning = false;
		// Null when the package has no launch intent, which is logged instead of thrown.
		Intent intent = packageManager.getLaunchIntentForPackage(packageName); // 获取启动包的Intent属性
		if (intent != null) {
			context.startActivity(intent);
			isRunning = true;
		} else {
			AppLogger.d("包名" + packageName + "不存在");
		}
		return isRunning;
	}

	/**
	 * 安装apk
	 * 
	 * @param savePath
	 * @param name
	 */
	private void installApk(String savePath, String name) {
		File apkfile = new File(savePath, name);
		// Install proceeds only if the file exists and LoadActivity.isSignedAsThisApp accepts it
		// for packageName; otherwise nothing happens.
		if (apkfile.exists() && LoadActivity.isSignedAsThisApp(context, apkfile, packageName)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Needed because context may not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}


	// 判断是否安装
	private boolean judgeIsInstall(String packageName) {
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException for a missing package, which maps to
			// false.
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	// 判断下载的apk存放的路径是否存在特定文件
	private boolean fileIsExist(String savePath, String name) {
		File apkfile = new File(savePath, name);
		if (apkfile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 取消更新
	 */
	private void cancelUpdate() {
		SoleAsyncHttpClient.getInstance().doChangeRequestStatus(VERSION_UPDATE_ID, 
				HttpResponseHandlerBase.RequestStatusEnum.REQUEST_CANCEL);
	}
	
	/**
	 * 下载文件
	 */
	@Override
	public void downloadStart(int messageId) {
		handler.sendEmptyMessage(1);// 通知开始下载啦

	}
	@Override
	public void downloadProgress(int messageId, long count, long curSize) {
		// Percent of bytes received, e.g. 512 of 2048 bytes gives 25.
		progress = (int) (((float) count / curSize) * 100);
		long curTime = System.currentTimeMillis();
		// Speed is sampled at most once per second; on the first call lastTime is 0, so the
		// interval spans the whole clock value.
		if(curTime - lastTime >= 1000){
			// Bytes since the last sample in MiB divided by elapsed seconds, e.g. 3,145,728 bytes
			// over 1500 ms gives 2.00, shown as "2.00M/s".
			float peek = (count - lastDownloadByte)/(1024f*1024f) / ((curTime - lastTime) / 1000f);
			Message msg = new Message();
			msg.what = 2;
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			msg.obj = decimalFormat.format(peek);
			mHandler.sendMessage(msg);
			lastTime = curTime;
			lastDownloadByte = (int) count;
		}
		handler.sendEmptyMessage(2);// 通知现在下载到那里啦
	}

	@Override
	public void downloadFinish(int statusCode, int messageId, String message) {
		// progress becomes 100 only on success, but message 3 is sent either way, so the dialog
		// closes and installApk runs its own file check.
		if (statusCode == HttpException.OK) {
			progress = 100;
		}
		handler.sendEmptyMessage(3);// 下载完成

		mHandler.sendEmptyMessage(3);
	}

	/**
	 * 功能模块安装/下载提示框
	 */
	private void showNoticeDialog() {
		String message;
		String positive;
		// The same existence check is repeated when the button is pressed.
		if (fileIsExist(filePath, fileName)) {
			message = "对讲监视功能模块未安装,是否安装？";
			positive = "安装";
		} else {
			message = "当前未下载对讲监视功能模块,是否下载?";
			positive = "下载";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle("提示");
		builder.setMessage(message);
		// 安装或下载
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (fileIsExist(filePath, fileName)) {
							installApk(filePath, fileName);
						} else {
							// Dialog first, so mProgress and tvDownloadPeek exist before any
							// callback reaches the handlers.
							showDownloadDialog();
							SoleAsyncHttpClient.getInstance().downloadFileRequset(
									VERSION_UPDATE_ID, URL, filePath, fileName, ApkUtil.this);
						}
					}
				});
		// 取消
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 下载apk对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle("下载中,请稍后...");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(
						ResoureExchange.getInstance(context).getLayoutId(
								"softupdate_progress"), null);
		// Views are looked up by resource name through ResoureExchange rather than by R ids.
		mProgress = (ProgressBar) v.findViewById(ResoureExchange.getInstance(
				context).getIdId("update_progress"));

		tvDownloadPeek = (TextView) v.findViewById(ResoureExchange
				.getInstance(context).getIdId("tv_download_speed"));

		builder.setView(v);
		// 取消下载
		builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				cancelUpdate();
			}
		});

		mDownloadDialog = builder.create();
		mDownloadDialog.show();
	}

	/**
	 * Code 2 shows the speed string carried in msg.obj; any other code, such as the 3 sent at
	 * finish, hides it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 2){
				tvDownloadPeek.setVisibility(View.VISIBLE);
				tvDownloadPeek.setText((String)msg.obj + "M/s");
			}else{
				tvDownloadPeek.setVisibility(View.GONE);
			}
		}
	};
}
