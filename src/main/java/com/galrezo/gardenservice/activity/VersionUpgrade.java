/*
 * Checks a server for a newer build of the package given to the constructor and, if there is one,
 * downloads and opens the installer. startCheck reads the installed PackageInfo and sends the
 * request. onFinish parses the reply into versionInfor and either shows the update prompt or
 * reports to the UpgradeListening callback. Accepting the prompt opens a progress dialog and
 * starts a download tagged VERSION_UPDATE_ID. The download callbacks write progress and post
 * messages to two Handlers, which update the dialog and, on finish, close it and call installApk.
 * The listener must be set before the reply arrives, because no branch runs without it.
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
import android.os.Environment;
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
import com.sd.sddemo.util.json.MyJson;
import com.sd.sddemo.util.jsonHttp.DataRequestClient;
import com.sd.sddemo.util.jsonHttp.ResponseListener;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;

public class VersionUpgrade implements ResponseListener,
		DownloadListeningInterface {
	private Context context;
	/**
	 * parent is the Context used to build dialogs and is passed with the request; context is used
	 * for the package lookup, layout inflation, resource ids and starting the installer.
	 */
	private Context parent;
	private UpgradeListening listener;

	/**
	 * Request id that ties the download callbacks and the cancel call to this upgrade; callbacks
	 * with any other id are ignored.
	 */
	private static final int VERSION_UPDATE_ID = 101002;
	private DataRequestClient requestClient;
	private VersionInfor versionInfor;
	private PackageInfo packageInfo;
	private Dialog mDownloadDialog;

	private String url;

	private ProgressBar mProgress;

	/**
	 * Static, so the download folder set by the latest constructor is shared by every instance;
	 * both the download and installApk read it.
	 */
	private static String filePath;

	/**
	 * Percentage from 0 to 100, written by the download callbacks and read by handler when it
	 * updates mProgress.
	 */
	private int progress;

	private TextView tvDownloadPeek;
	private String packageName;
    public VersionUpgrade(Context parent,Context context,String packageName,String url ) {
		super();
		this.parent=parent;
		this.context = context;
		this.packageName = packageName;
		this.url = url;
		requestClient = new DataRequestClient();

		// Downloads are saved in the download folder at the root of external storage.
		String sdpath = Environment.getExternalStorageDirectory() + "/";
		filePath = sdpath + "download/";

	}

	public void startCheck(int appId) {
		// If the package is not installed, packageInfo stays null and onFinish reports unInstalled
		// instead of comparing versions.
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The id is appended to the stored url in place, so url must already end where a query
		// parameter can follow, and getUrl afterwards returns the appended form.
		url +="appId="
		 +appId ;
		// 1001 is the request id handed back to onStart and onFinish; neither of them checks it.
		requestClient.sendHttpRequest(1001, url, this, parent);

	}

	@Override
	public void onStart(int requestId) {

	}

	@Override
	public void onFinish(int requestId, int responseCode, String response) {
		// Only a responseCode of 1 is handled; any other reply is dropped without notice.
		if (responseCode == 1) {
			MyJson js = new MyJson(response);
			try {
				versionInfor = js.fromJsonObj(VersionInfor.class);					//返回数据转化成VersionInfor
				if(listener!=null){
					// Example: a server versionCode of 12 against an installed 11 shows the
					// prompt, while 11 against 11 calls unUpgrade.
					if(packageInfo!=null&&versionInfor.getVersionCode() > packageInfo.versionCode){	
						showNoticeDialog(versionInfor);
					}else if(packageInfo!=null&&versionInfor.getVersionCode() <=  packageInfo.versionCode){
						listener.unUpgrade(this.packageName, versionInfor.getUrl(),parent,context);
					}else if(packageInfo==null){
						listener.unInstalled(this.packageName, versionInfor.getUrl(),parent,context);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse failure this returns before logging, since versionInfor may not be
				// set.
				return;
			}
			AppLogger.i("versionInfor:versionInfor.versionCode="
					+ versionInfor.getVersionCode() + ";versionInfor.VersionName="
					+ versionInfor.getVersionName() + ";versionInfor.url="
					+ versionInfor.getUrl() + ";versionInfor.desc="
					+ versionInfor.getDesc() + ";versionInfor.forced="
					+ versionInfor.getForced());
		}
	}

	private void showNoticeDialog(final VersionInfor vsInfor) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle("版本更新");
		builder.setMessage("检测到新的版本:"+vsInfor.getVersionName()+"\n"+vsInfor.getDesc());
		// 更新
		builder.setPositiveButton("马上更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载对话框
						showDownloadDialog();
						// The file name is taken from the download URL, and handler derives it the
						// same way to find the file for installApk, so both must agree.
						SoleAsyncHttpClient.getInstance().downloadFileRequset(
								VERSION_UPDATE_ID, vsInfor.getUrl(), filePath,
								StringUtils.getUrlFileName(vsInfor.getUrl()),
								VersionUpgrade.this);
					}
				});
		// 取消更新
		builder.setNegativeButton("取消更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle("下载中,请稍后...");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Layout and view ids are looked up by name through ResoureExchange rather than R, so
		// these names must exist in the app's resources.
		View v = inflater.inflate(ResoureExchange.getInstance(context).getLayoutId("softupdate_progress"), null);
		mProgress = (ProgressBar) v.findViewById(ResoureExchange.getInstance(context).getIdId("update_progress"));
		tvDownloadPeek = (TextView) v
				.findViewById(ResoureExchange.getInstance(context).getIdId("tv_download_speed"));
		builder.setView(v);
		// 取消下载
		builder.setNegativeButton("取消下载",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed first, then the download request is marked
						// cancelled by its id.
						SoleAsyncHttpClient
								.getInstance()
								.doChangeRequestStatus(
										VERSION_UPDATE_ID,
										HttpResponseHandlerBase.RequestStatusEnum.REQUEST_CANCEL);
					}
				});

		mDownloadDialog = builder.create();
		mDownloadDialog.show();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Shows the speed text for what 2 and hides it for any other what, including the 3 sent at
	 * finish.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				tvDownloadPeek.setVisibility(View.VISIBLE);
				tvDownloadPeek.setText((String) msg.obj + "M/s");
			} else {
				tvDownloadPeek.setVisibility(View.GONE);
			}

		};

	};
	/**
	 * Runs on the thread the Handler was created on, so the views are only touched there. Messages
	 * 1 and 2 refresh the bar; 3 also closes the dialog and opens the installer.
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
				// installApk returns without doing anything if the file is absent, so a failed
				// download just closes the dialog.
				installApk(filePath,
						StringUtils.getUrlFileName(versionInfor.getUrl()));
			}
			super.handleMessage(msg);

		};
	};

	@Override
	public void downloadStart(int requestId) {
		if (requestId == VERSION_UPDATE_ID) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Time and byte count of the last speed sample. Both start at 0, so the first progress report
	 * always passes the one-second check.
	 */
	private long lastTime;
	private long lastDownloadByte;

	@Override
	public void downloadProgress(int requestId, long bytesWritten, long bytesTotal) {
		if (requestId == VERSION_UPDATE_ID) {
			// Example: 512 of 2048 bytes gives 0.25 * 100 = 25.
			progress = (int) (((float) bytesWritten / bytesTotal) * 100);

			long curTime = System.currentTimeMillis();
			// Speed is sampled at most once per second. Example: 2097152 more bytes after 1000 ms
			// gives 2097152 / 1048576 / 1.0 = 2.00, shown as 2.00M/s.
			if (curTime - lastTime >= 1000) {
				float peek = ((bytesWritten - lastDownloadByte)
						/ (1024.0f * 1024) / ((curTime - lastTime) / 1000.0f));

				Message msg = new Message();
				msg.what = 2;
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				msg.obj = decimalFormat.format(peek);
				mHandler.sendMessage(msg);
				lastTime = curTime;
				lastDownloadByte = bytesWritten;

			}

			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void downloadFinish(int code, int requestId, String finishMsg) {
		if (requestId == VERSION_UPDATE_ID) {
			if (code == HttpException.OK) {
				// progress is forced to 100 only on success; in either case handler closes the
				// dialog and tries to install.
				progress = 100;
			}
			handler.sendEmptyMessage(3);
			mHandler.sendEmptyMessage(3);
		}
	}

	private void installApk(String savePath, String name) {
		File apkfile = new File(savePath, name);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work even when context is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
	public UpgradeListening getListener() {
		return listener;
	}

	public void setListener(UpgradeListening listener) {
		this.listener = listener;
	}
}
