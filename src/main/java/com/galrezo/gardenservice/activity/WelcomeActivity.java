/*
 * Shows activity_loading as its screen, setting the layout before BaseActivity's onCreate runs.
 */
package com.galrezo.gardenservice.activity;

import android.os.Bundle;

import com.dallalin.ibulter.R;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_loading);	
		super.onCreate(savedInstanceState);
	}

}
