/*
 * Static page that only inflates act_talkback_untutored and wires its back control to finish,
 * closing the page.
 */
package com.sd.sddemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sd.sddemo.util.ResoureExchange;

public class TalkbackUntutoredActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_talkback_untutored"));
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_talkback_untutored_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
