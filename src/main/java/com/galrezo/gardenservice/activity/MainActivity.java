/*
 * Tab container that hosts four activities (home group, orders, personal centre, messages) through
 * ActivityGroup's local activity manager. On creation it stores the screen width and height and
 * the saved-house flag in preferences. The tab listener highlights the selected tab's background
 * and, when a tab other than home is chosen while details are not filled, shows DIALOG_NEXT, whose
 * confirm button opens FillInfoActivity.
 */
package com.galrezo.gardenservice.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TabHost;

import com.example.sddemo.R;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.util.UtilView;
import com.galrezo.gardenservice.view.MyDialog1;

public class MainActivity extends ActivityGroup {

	/**
	 * Index-aligned with the tabs added in initView and with the TabWidget children; the listener
	 * maps tabId back to an index through this array.
	 */
	String tabTag[] = { "tab1", "tab2", "tab3" ,"tab4"};
	/**
	 * Static, so it refers to the host of the most recently created MainActivity.
	 */
	public static TabHost tabHost;
	Context mContext;
	int width, height;

	private final int DIALOG_NEXT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Display sizes in pixels, later read back from preferences.
		width = display.getWidth();
		height = display.getHeight();
		Log.i("Screen --> width", width + "");
		Log.i("Screen -->", height + " ");
		GardenPreferences.setWidth(MainActivity.this, width);
		GardenPreferences.setHeight(MainActivity.this, height);
        
		mContext = MainActivity.this;
		GardenPreferences.setIsSavedHouse(mContext,true);
		
		 
		initView();
	}

	private void initView() {
		tabHost = (TabHost) findViewById(com.dallalin.ibulter.R.id.tabhost);
		tabHost.setup(getLocalActivityManager());
		// Trims 4 pixels off the bottom padding.
		tabHost.setPadding(tabHost.getPaddingLeft(),
				tabHost.getPaddingTop(),
				tabHost.getPaddingRight(),
				tabHost.getPaddingBottom()-4);
		
		tabHost.addTab(tabHost
				.newTabSpec(tabTag[0])
				.setIndicator(UtilView.getView(this, com.dallalin.ibulter.R.drawable.main_bottom_home, "首页"))
				.setContent(new Intent(tabHost.getContext(), HomeTabGroup.class)));
		tabHost.addTab(tabHost
				.newTabSpec(tabTag[1])
				.setIndicator(UtilView.getView(this, com.dallalin.ibulter.R.drawable.main_bottom_form, "订单"))
				.setContent(new Intent(this,OrderManagerActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(tabTag[2])
				.setIndicator(UtilView.getView(this, com.dallalin.ibulter.R.drawable.main_bottom_my, "我的"))
				.setContent(new Intent(this,PeraonalCenterActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(tabTag[3])
				.setIndicator(UtilView.getView(this, com.dallalin.ibulter.R.drawable.main_bottom_message, "消息"))
				.setContent(new Intent(this,MessageActivity.class)));
		
		tabHost.setCurrentTab(0);
		// The first highlight is set by hand because the listener is attached after
		// setCurrentTab(0) and does not see that selection.
		tabHost.getTabWidget().getChildAt(0).setBackgroundResource(com.dallalin.ibulter.R.drawable.main_bottom_on);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < tabTag.length; i++) {
					// While details are not filled, choosing any tab but the first shows
					// DIALOG_NEXT; the home tab never prompts.
					if (!tabId.equals(tabTag[0])) {
						if (!GardenPreferences.getIsFillInfo(MainActivity.this)) {
							showDialog(DIALOG_NEXT);
						}
					}
					// Example: selecting "tab3" gives child 2 main_bottom_on and children 0, 1 and
					// 3 main_bottom.
					if (tabId.equals(tabTag[i])) {
						tabHost.getTabWidget().getChildAt(i).setBackgroundResource(com.dallalin.ibulter.R.drawable.main_bottom_on);
					} else {
						tabHost.getTabWidget().getChildAt(i).setBackgroundResource(com.dallalin.ibulter.R.drawable.main_bottom);
					}
				}

			}
		});

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * 提示填写详细信息对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1, the value of DIALOG_NEXT, builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 1:
			MyDialog1.Builder myBuilder = new MyDialog1.Builder(mContext);
			myBuilder.setTitle("添加详细信息");
			myBuilder.setMessage("是否现在填写你的详细信息");
			myBuilder
					.setBackButton("以后再填", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dismissDialog(DIALOG_NEXT);
						}
					});

			myBuilder.setConfirmButton("现在就去",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog is managed through showDialog and dismissDialog, so it is
							// dismissed before FillInfoActivity starts and reused on the next
							// prompt.
							dismissDialog(DIALOG_NEXT);
							Intent intent = new Intent();
							intent.setClass(mContext, FillInfoActivity.class);
							startActivity(intent);
						}
					});
			dialog = myBuilder.create();
		}
		return dialog;
	}


}
