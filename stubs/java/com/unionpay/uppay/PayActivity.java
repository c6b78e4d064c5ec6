/*
 * Stand-in for the UnionPay plug-in's payment screen. No payment can be made here: it closes at once
 * with the extra "pay_result" = "cancel" (unpaid), unless a test's own call has set nextResult
 * ("success" or "fail"), which holds for the next payment only.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	/** Set only by a test. */
	public static String nextResult = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = nextResult;
		nextResult = "cancel";
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
		finish();
	}
}
