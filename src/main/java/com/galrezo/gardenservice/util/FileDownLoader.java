/*
 * Downloads one file over HTTP to FILE_PATH while posting progress messages to the given Handler,
 * and returns a status code from CommConstants. It blocks for the whole download and sends every
 * message from the calling thread.
 */
package com.galrezo.gardenservice.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Environment;
import android.os.Handler;

/**
 * 下载安装包到 /sdcard/GardenService/GardenService.apk，进度通过 CommConstants 的消息报给 Handler：
 * START_DOWNLOAD 与 UPDATE_DOWNLOAD_PROGRESS（arg1 已下载字节，arg2 总字节），出错 DOWN_FILE_ERROR，
 * 结束 CLOSE_PROGRESSDIALOG。返回 DOWN_FILE_SUCCESS 或 DOWN_FILE_ERROR。
 */
public class FileDownLoader {

	public static final String FILE_PATH = "/sdcard/GardenService/GardenService.apk";

	/**
	 * SD 卡是否可用
	 */
	public static boolean openSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns DOWN_FILE_SUCCESS after the whole body is written, otherwise DOWN_FILE_ERROR; every
	 * failure, a non-200 answer included, goes through the single catch.
	 */
	public static Integer downloadFile(Handler handler, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// -1 when the server gives no length, so arg2 of the progress messages can be -1.
			int total = conn.getContentLength();
			handler.obtainMessage(CommConstants.START_DOWNLOAD, 0, total).sendToTarget();
			File file = new File(FILE_PATH);
			// Creates the target directory if missing; an existing file at FILE_PATH is
			// overwritten.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// One message per read, so a 1 MB body read 8192 bytes at a time posts at
					// least 128 updates, with arg1 growing to the full byte count.
					handler.obtainMessage(CommConstants.UPDATE_DOWNLOAD_PROGRESS, done, total)
							.sendToTarget();
				}
			} finally {
				out.close();
				in.close();
			}
			// Sent only on success; the error path sends DOWN_FILE_ERROR instead.
			handler.sendEmptyMessage(CommConstants.CLOSE_PROGRESSDIALOG);
			return CommConstants.DOWN_FILE_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(CommConstants.DOWN_FILE_ERROR);
			return CommConstants.DOWN_FILE_ERROR;
		} finally {
			if (conn != null) {
				// Runs on both paths to release the connection.
				conn.disconnect();
			}
		}
	}
}
