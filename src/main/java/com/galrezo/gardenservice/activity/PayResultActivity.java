/*
 * Shows the top-up result screen with a titled bar, and its single button only finishes this
 * activity. PayMentActivity finishes itself before opening this screen, so closing it does not
 * return to amount entry.
 */
package com.galrezo.gardenservice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galrezo.gardenservice.model.ActivityTitle;
import com.dallalin.ibulter.R;

public class PayResultActivity extends BaseActivity{

	private ActivityTitle title;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_result);
		initView();
	}

	private void initView() {
		title = new ActivityTitle(this);
		title.initView(null, "充值结果");
		button = (Button) findViewById(R.id.payResult_button);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayResultActivity.this.finish();
			}
		});
	}

}
