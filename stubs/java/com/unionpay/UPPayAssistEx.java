/*
 * Stand-in for the UnionPay payment plug-in's entry class (UPPayAssistEx.jar, not on Maven Central).
 * It starts the plug-in's payment screen for a result, handing it the transaction number and mode;
 * the screen (com.unionpay.uppay.PayActivity, also a stand-in) answers "pay_result".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static final int REQUEST_PAY = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn,
			String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_PAY);
		return 0;
	}
}
