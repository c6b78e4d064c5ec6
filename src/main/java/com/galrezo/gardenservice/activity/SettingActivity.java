/*
 * Settings screen whose rows all go through the activity's onClick, most opening another activity.
 * The cache row opens a popup whose buttons go to itemsOnClick, which can clear application data.
 * Logout removes the push tag built from the stored uid, resets the stored login state, empties
 * the shop table, broadcasts "close" and opens Login_Activity.
 */
package com.galrezo.gardenservice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.Utils;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.database.DBHandle;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.util.DataCleanManager;
import com.galrezo.gardenservice.util.SecurityUtils;
import com.galrezo.gardenservice.view.SelectPicPopupWindow1;
import com.dallalin.ibulter.R;

import java.util.List;

public class SettingActivity extends BaseActivity implements OnClickListener{
	Context mContext;
	RelativeLayout layout_speaksetting;
	RelativeLayout layout_messagesetting;
	RelativeLayout layout_about;
	RelativeLayout layout_push;
	RelativeLayout layout_clean;
	RelativeLayout layout_feedback;
	RelativeLayout layout_loginout;
	/**
	 * Assigned when the cache row is tapped, before the popup can call itemsOnClick, which reads
	 * it.
	 */
	SelectPicPopupWindow1 menuWindow;
	ActivityTitle title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext=this;
		findView();
		initView();
	}
	
	private void findView(){
		layout_speaksetting=(RelativeLayout)findViewById(R.id.layout_speaksetting);
		layout_messagesetting=(RelativeLayout)findViewById(R.id.layout_messagesetting);
		layout_about=(RelativeLayout)findViewById(R.id.layout_about);
		layout_push=(RelativeLayout)findViewById(R.id.layout_push);
		layout_clean=(RelativeLayout)findViewById(R.id.layout_clean);
		layout_feedback=(RelativeLayout)findViewById(R.id.layout_feedback);
		layout_loginout=(RelativeLayout)findViewById(R.id.layout_loginout);
		title = new ActivityTitle(this);
		title.initView(null, "设置");
	}
	
	private void initView(){
		layout_speaksetting.setOnClickListener(this);
		layout_messagesetting.setOnClickListener(this);
		layout_about.setOnClickListener(this);
		layout_clean.setOnClickListener(this);
		layout_feedback.setOnClickListener(this);
		layout_loginout.setOnClickListener(this);
	}
	/**
	 * Listener for the popup buttons: btn_clear wipes application data and shows a toast,
	 * btn_fanhui just closes.
	 */
	private OnClickListener itemsOnClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.btn_clear:
	            DataCleanManager
	            .cleanApplicationData(mContext, "");
	            Toast.makeText(mContext, "缓存清除成功", Toast.LENGTH_LONG)
	            .show();
                 menuWindow.dismiss();
                 break;
            case R.id.btn_fanhui:
                 menuWindow.dismiss();
                 break;
            default:
                 break;
			}
			// Runs for every id, including ones the switch does not list, so any popup tap closes
			// the window.
			menuWindow.dismiss();
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_speaksetting:
			Intent mIntent1 = new Intent(mContext,SpeakSettingActivity.class);
			startActivity(mIntent1);
			break;
		case R.id.layout_messagesetting:
			Intent mIntent2 = new Intent(mContext,MessageSettingActivity.class);
			startActivity(mIntent2);
			break;
		case R.id.layout_about:
			Intent mIntent3 = new Intent(mContext,AboutActivity.class);
			startActivity(mIntent3);
			break;
		case R.id.layout_clean:
			menuWindow = new SelectPicPopupWindow1(SettingActivity.this,itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.layout_setting),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.layout_feedback:
			Intent mIntent4 = new Intent(mContext,FeedBackActivity.class);
			startActivity(mIntent4);
			break;
		case R.id.layout_loginout:
			// The tag must be built from the uid before setUid resets it to 0 below; otherwise
			// delTags would target "0,".
			List<String> tags=Utils.getTagsList(GardenPreferences.getUid(mContext)+",");
			PushManager.delTags(mContext, tags);
			
			GardenPreferences.setIs_login(mContext, false);
			GardenPreferences.setIsFillInfo(mContext,false);
			GardenPreferences.setToken(mContext, "");
			GardenPreferences.setUid(mContext, 0L);
			SecurityUtils.setLogin(false);
			// The database is opened before clearshop so that stored shop rows are removed on
			// logout.
			DBHandle db = new DBHandle(mContext);
			db.OpenDataBase();
			db.clearshop();
			// Same "close" action that SetPwdActivity broadcasts, sent before the login screen
			// starts and this activity finishes.
			Intent itent = new Intent("close");
			mContext.sendBroadcast(itent);
			Intent tIntent = new Intent(mContext,Login_Activity.class);
			startActivity(tIntent);
			finish();
			break;
		default:
			break;
		}
	}
}
