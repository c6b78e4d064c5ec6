package com.galrezo.gardenservice.activity;

import android.content.Context;

/**
 * Callback for a package that must be installed or updated. It receives the caller's context and
 * the application context.
 */
public interface UpgradeListening {
	
	/**
	 * 需要安装或者更新时被调用
	 * @param packageName 包名
	 * @param downloadUrl 下载地址
	 */
	void unUpgrade(String packageName,String downloadUrl,
			Context context,final Context appContext);
	/**
	 * 未安装
	 * @param packageName
	 * @param downloadUrl
	 * @param context
	 * @param appContext
	 */
	void unInstalled(String packageName,String downloadUrl,
			Context context,final Context appContext);

}
