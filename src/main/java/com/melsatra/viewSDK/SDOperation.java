package com.melsatra.viewSDK;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds file paths on external storage: snapshots go under RootName/image/ and recordings under
 * RootName/video/.
 */
public class SDOperation {

	private static final String ROOTPATH = Environment
			.getExternalStorageDirectory().getPath();
	private static String DIRECTORY_CAPTURE;
	private static String DIRECTORY_RECORD;

	/*
	 * 保存截图到SD卡： 参数：RootName是自定义的根目录 RootName/video/ RootName/image/
	 * capture指是视频截图功能,record指是录制视频功能
	 */

	public static boolean captureAccess(String RootName, String cameraName,
			Bitmap captureBitmap) throws IOException {
		// recordAccess reads DIRECTORY_RECORD, and only this method assigns it, so recordAccess
		// relies on an earlier captureAccess call.
		DIRECTORY_CAPTURE = ROOTPATH + "/" + RootName + "/image/";

		DIRECTORY_RECORD = ROOTPATH + "/" + RootName + "/video/";

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		if (cameraName == null || null == captureBitmap) {
			return false;
		}
		File filedir = new File(DIRECTORY_CAPTURE);
		if (!filedir.exists()) {
			if (!filedir.mkdirs()) {
				return false;
			}
		}
		// The name is the time to the second. Two snapshots of one camera in the same second get
		// the same name, and the later one overwrites the earlier.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = dateFormat.format(new Date()) + ".jpg";
		String filePath = DIRECTORY_CAPTURE + cameraName + "_" + fileName;
		// Save the bitmap to file
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			// Quality 100 is the top of the JPEG range.
			captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Builds the path of a new recording file in the video folder.
	 */
	public static String recordAccess(String cameraName) throws IOException {
		
		// Returns null instead of a path when storage is not mounted, the name is null, the
		// video folder has not been set by captureAccess yet, or the folder cannot be made.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		if (cameraName == null || DIRECTORY_RECORD == null) {
			return null;
		}
		File filedir = new File(DIRECTORY_RECORD);
		if (!filedir.exists()) {
			if (!filedir.mkdirs()) {
				return null;
			}
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = dateFormat.format(new Date()) + ".avi";
		return DIRECTORY_RECORD + cameraName + "_" + fileName;
	}
}
