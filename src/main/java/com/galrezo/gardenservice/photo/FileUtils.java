/*
 * Writes a bitmap as a JPEG copy under SDPATH and later empties that directory of its files.
 */
package com.galrezo.gardenservice.photo;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * 报修图片的上传副本：saveBitmap 写到 SDPATH + 名字 + ".JPEG"，deleteDir 清空该目录。
 */
public class FileUtils {

	public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			File dir = new File(SDPATH);
			// Creates the directory on first use; if it already exists this does nothing.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"));
			try {
				// JPEG quality 90 on the 0 to 100 scale.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Failures are only printed, so the caller cannot tell whether the file was written.
			e.printStackTrace();
		}
	}

	public static void deleteDir() {
		File[] files = new File(SDPATH).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only plain files are deleted; subdirectories and the directory itself remain.
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
