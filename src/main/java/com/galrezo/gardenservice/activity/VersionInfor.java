package com.galrezo.gardenservice.activity;

import com.galrezo.gardenservice.model.ClientVersion;

/**
 * 版本信息：即 model.ClientVersion（versionCode、forced、desc、url），另加版本名
 */
public class VersionInfor extends ClientVersion {

	private String versionName;

	public String getVersionName() {
		return versionName;
	}
}
