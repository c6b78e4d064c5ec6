/*
 * Intro screen shared by two device kinds, chosen by the integer "type" extra: 0 leads on to
 * MasterControlActivity and 1 to IpcamerMainActivity. initView reads the extra once, and onClick
 * later relies on the stored type to pick the next screen. The buy button opens BuyDeviceActivity
 * whatever the type, and the back control closes the page.
 */
package com.sd.sddemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sd.sddemo.ui.broadlink.MasterControlActivity;
import com.sd.sddemo.ui.ipcamer.IpcamerMainActivity;
import com.sd.sddemo.util.ResoureExchange;

/**
 * Function: An information page
 * 
 */
public class ICStartActivity extends Activity implements View.OnClickListener {

	private int type;
	private TextView tvHint1;
	private TextView tvHint2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_buy_or_use"));
		initView();
	}

	private void initView() {
		// The field is still 0 at this point, so a missing extra gives type 0.
		type = getIntent().getIntExtra("type", type);

		findViewById(ResoureExchange.getInstance(this).getIdId("iv_ic_entry_back")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("bt_buy")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("bt_entry")).setOnClickListener(this);

		tvHint1 = (TextView) findViewById(ResoureExchange.getInstance(this).getIdId("it_start_hint1"));
		tvHint2 = (TextView) findViewById(ResoureExchange.getInstance(this).getIdId("it_start_hint2"));

		// Only type 1 swaps in the camera title and hints; type 0 keeps whatever texts the
		// act_buy_or_use layout defines.
		if (type == 1) {
			((TextView) findViewById(ResoureExchange.getInstance(this).getIdId("tv_buy_or_use_title"))).setText(getString(ResoureExchange.getInstance(this).getStringId("sd_ipcamera_name")));
			tvHint1.setText(getResources().getString(ResoureExchange.getInstance(this).getStringId("sd_camera_start_hint1")));
			tvHint2.setText(getResources().getString(ResoureExchange.getInstance(this).getStringId("sd_camera_start_hint2")));
		}
	}

	@Override
	public void onClick(View v) {
		
		// One Intent is built up front; only its target class differs per button.
		Intent intent = new Intent();

		int id = v.getId();
		if (id == ResoureExchange.getInstance(this).getIdId("iv_ic_entry_back")) {
			finish();
		} else if (id == ResoureExchange.getInstance(this).getIdId("bt_buy")) {
			intent.setClass(this, BuyDeviceActivity.class);
			startActivity(intent);
		} else if (id == ResoureExchange.getInstance(this).getIdId("bt_entry")) {

			if (type == 0) {
				intent.setClass(this, MasterControlActivity.class);
			} else if (type == 1) {
				intent.setClass(this, IpcamerMainActivity.class);
			}
			startActivity(intent);
		}
	}
}
