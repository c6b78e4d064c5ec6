/*
 * Deletes everything inside the app's internal cache directory, the external one when storage is
 * mounted, and each non-empty path the caller passes.
 */
package com.galrezo.gardenservice.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * 清除本应用的缓存（内部与外部缓存目录）及调用者给出的文件或目录。
 * 登录信息（shared_prefs）与数据库不动。
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context, String... filepaths) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
		for (String path : filepaths) {
			if (path != null && path.length() > 0) {
				File file = new File(path);
				// Contents go first because File.delete fails on a non-empty directory; a plain
				// file has no contents and is deleted directly.
				deleteContents(file);
				file.delete();
			}
		}
	}

	/**
	 * Depth-first: each child directory is emptied before it is deleted.
	 */
	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File item : dir.listFiles()) {
			deleteContents(item);
			item.delete();
		}
	}
}
