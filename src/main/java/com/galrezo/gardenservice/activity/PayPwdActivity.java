/*
 * Shows a payment-password menu with two rows: one opens FindPayPwdActivity and the other opens
 * ChangePayPwdActivity, each started on tap without finishing this screen. findView must run
 * before initView because the listeners are attached to the layouts it looks up.
 */
package com.galrezo.gardenservice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrezo.gardenservice.model.ActivityTitle;
import com.dallalin.ibulter.R;

public class PayPwdActivity extends BaseActivity{
	Context mContext;
	ActivityTitle title;
	RelativeLayout layout_findpwd,layout_changepwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypwd);
		mContext = this;
		findView();
		initView();
		
	}

	private void findView() {
		layout_findpwd = (RelativeLayout) findViewById(R.id.layout_findpwd);
		layout_changepwd = (RelativeLayout) findViewById(R.id.layout_changepwd);
		
		title = new ActivityTitle(this);
		title.initView(null, "支付密码");
	}

	private void initView() {
		layout_findpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FindPayPwdActivity.class);
				startActivity(intent);
			}
		});
		
		layout_changepwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChangePayPwdActivity.class);
				startActivity(intent);
			}
		});
	}
}
