/*
 * Shows the intercom settings screen by inflating activity_speaksetting and setting the title bar
 * through ActivityTitle; initView adds nothing further.
 */
package com.galrezo.gardenservice.activity;

import android.os.Bundle;

import com.galrezo.gardenservice.model.ActivityTitle;
import com.dallalin.ibulter.R;

public class SpeakSettingActivity extends BaseActivity{
	ActivityTitle title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speaksetting);
		findView();
		initView();
	}
	
	private void findView(){
		title = new ActivityTitle(this);
		title.initView(null, "对讲设置");
	}
	
	private void initView(){
		
	}
}
