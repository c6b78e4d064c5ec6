/*
 * Static help page: it shows the act_broadlink_problem layout and its only behaviour is closing
 * when the back control, looked up by name through ResoureExchange, is clicked.
 */
package com.sd.sddemo.ui.broadlink;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sd.sddemo.util.ResoureExchange;

/**
 * Function: To buy a page for common problems
 */
public class CommonProblemActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_broadlink_problem"));
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_buy_common_problem_back")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any other clicked view is ignored, since only the back control is registered.
		if (id == ResoureExchange.getInstance(this).getIdId("iv_buy_common_problem_back")) {
			finish();
		}
	}
}
