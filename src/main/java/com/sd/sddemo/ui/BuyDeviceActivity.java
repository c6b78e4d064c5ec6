/*
 * Shows the buy-device page: the back control closes it, and tapping the purchase area places a
 * phone call to the number held in the sd_phone_number string resource. Views and strings are
 * looked up by name through ResoureExchange.
 */
package com.sd.sddemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sd.sddemo.util.ResoureExchange;

/**
 * Function: Click buy devices - page
 */
public class BuyDeviceActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_buy_device"));
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_buy_device_back")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("layout_buy_device")).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResoureExchange.getInstance(this).getIdId("iv_buy_device_back")) {
			finish();
		}else if(id == ResoureExchange.getInstance(this).getIdId("layout_buy_device")){
			String phoneno=getString(ResoureExchange.getInstance(this).getStringId("sd_phone_number"));
			// A blank or whitespace-only number skips the call and shows the sd_not_telphone toast
			// instead.
			if (phoneno != null && !"".equals(phoneno.trim())) {
				// ACTION_CALL dials at once instead of opening the dialer, so it needs the
				// call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneno));
				startActivity(intent);
			}else {
				Toast.makeText(getApplicationContext(), getString(ResoureExchange.getInstance(this).getStringId("sd_not_telphone")), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
