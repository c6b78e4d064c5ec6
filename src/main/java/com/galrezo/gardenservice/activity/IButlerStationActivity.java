/*
 * An activity that only runs the base onCreate and sets no layout.
 */
package com.galrezo.gardenservice.activity;

import android.os.Bundle;

/**
 * 我的管家部落
 */
public class IButlerStationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
