/*
 * A one-button demo screen that asks a merchant order server for a transaction number and opens
 * the UnionPay payment plugin with it. The button posts fixed order fields through
 * DataQueryAdapater under message id 101. The reply comes back through response(), which pulls
 * "tn" out of the JSON text and calls startPayByJAR. When the plugin returns, onActivityResult
 * maps its pay_result string to a message and shows it in a dialog.
 */
package com.unionpay.uppayplugin.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.unionpay.uppayplugin.json.DataQueryAdapater;
import com.unionpay.uppayplugin.json.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoActivity extends Activity implements ResponseListener{
	/**
	 * This mode string is passed unchanged to startPayByJAR with each transaction number.
	 */
	private String mMode = "00";

	public static final String LOG_TAG = "PayDemo";

	// The merchant order server is a setting: system property uppay.server (base URL ending in "/"),
	// by default the stand-in server on this machine.
	private static final String TN_URL_01 = System.getProperty("uppay.server", "http://127.0.0.1:8080/") + "UPMP/Purchase/CreateOrder";

	public static final int PLUGIN_NOT_INSTALLED = -1;

	public static final int PLUGIN_VALID = 0;

	public static final int PLUGIN_NEED_UPGRADE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button btn0 = (Button) findViewById(R.id.btn0);
		btn0.setTag(Integer.valueOf(0));
		btn0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// This id must match the check in response(), or the reply is ignored.
				sendMessage(101);
			}
		});

		TextView tv = (TextView) findViewById(R.id.guide);
		tv.setTextSize(16);

		updateTextView(tv);
	}

	public void doStartUnionPayPlugin(String tn,String mMode) {
	UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, tn, mMode);
	}

	public void updateTextView(TextView tv) {
		
		String txt = "接入指南：\n" + 
					"1:拷贝sdk目录下的UPPayAssistEx.jar到libs目录下\n"+
					"2:根据需要拷贝sdk/jar/data.bin（或sdkPro/jar/data.bin）至工程的res/drawable目录下\n" +
					"3:根据需要拷贝sdk/jar/XXX/XXX.so（或sdkPro/jar/XXX/XXX.so）libs目录下\n" +
					"4:根据需要拷贝sdk/jar/UPPayPluginEx.jar（或sdkPro/jar/UPPayPluginExPro.jar）到工程的libs目录下\n"+
					"5:获取tn后通过UPPayAssistEx.startPayByJar(...)方法调用控件";
		tv.setText(txt.toString());
	}

	// 支付控件返回字串说明：
	//         success - 支付成功
	//         fail    - 支付失败
	//         cancel  - 用户取消
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without result data no dialog appears, and a pay_result other than the three known words
		// shows a dialog with an empty message.
		if (null != data) {
			String msg = "";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";

			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();

		}
	}
	
	private void sendMessage(int messageId) {
		// Fields not set here, such as userid, charset and key, are sent with whatever the
		// OrderInfor getters return.
		OrderInfor infor  = new OrderInfor();
		infor.setAmount(100);
		infor.setDes("充值");
		infor.setSign("SIGN_PLACEHOLDER");
		infor.setTimeout(60);
		DataQueryAdapater data = new DataQueryAdapater();
		data.addSendData("sign", infor.getSign());
		data.addSendData("userid", infor.getUserid());
		data.addSendData("amount", infor.getAmount());
		data.addSendData("charset", infor.getCharset());
		data.addSendData("des", infor.getDes());
		data.addSendData("timeout", infor.getTimeout());
		data.addSendData("key", infor.getKey());
		data.sendHttpRequest(messageId, TN_URL_01, this, this);
	}

	int startpay(Activity act, String tn, int serverIdentifying) {
		return 0;
	}

	@Override
	public void response(int reqid, int status, String data) {
		// Replies with any other request id are ignored.
		if (reqid == 101) {
			String tn = null;
			try {
				JSONObject obj = new JSONObject(data);
				// If "tn" is missing, getString throws, tn stays null, and the plugin is not
				// started.
				tn = obj.getString("tn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty transaction number is also skipped, so the plugin opens only for a
			// non-empty one.
			if (tn!= null && !tn.equals("")) {
				doStartUnionPayPlugin(tn, mMode);
			}
		}
	}
}
