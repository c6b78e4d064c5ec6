package com.galrezo.gardenservice.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 首页标签：根页面为 HomeMenuActivity，生活服务、团购、周边商家在其上叠放
 */
public class HomeTabGroup extends BaseGroupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switchActivity("HomeMenuActivity", new Intent(this, HomeMenuActivity.class), 0, 0);
	}
}
