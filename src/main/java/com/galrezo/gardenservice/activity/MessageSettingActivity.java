/*
 * Displays the new-message settings layout and initialises its title bar with a fixed heading and
 * no parent group; no other controls are wired.
 */
package com.galrezo.gardenservice.activity;

import android.os.Bundle;

import com.galrezo.gardenservice.model.ActivityTitle;
import com.dallalin.ibulter.R;

public class MessageSettingActivity extends BaseActivity {
	
	ActivityTitle title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagesetting);
		findView();
		initView();
	}

	private void findView() {
		title = new ActivityTitle(this);
		title.initView(null, "新消息设置");

	}

	private void initView() {
	}
}
