/*
 * Runs a top-up screen where the entered amount is checked, the server is asked whether a payment
 * password exists, and then either a set-password dialog opens or an order request is sent whose
 * returned transaction number starts the UnionPay plugin. Control goes from the button's click
 * handler to GetPasswordStautsTask. From there it goes either to the handler (message 291),
 * pwListener and SetPasswordTask, or to sendMessage, response and doStartUnionPayPlugin, ending in
 * onActivityResult. The amount is kept in PayMentMoney between the click and the order request.
 * The password fields are filled by showSetPasswordDialog before pwListener reads them.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.adapter.PayOwnerTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.UtilString;
import com.galrezo.gardenservice.view.MyDialog;
import com.dallalin.ibulter.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppayplugin.demo.OrderInfor;
import com.unionpay.uppayplugin.json.DataQueryAdapater;
import com.unionpay.uppayplugin.json.ResponseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMentActivity extends BaseActivity implements TextWatcher,ResponseListener{
	
	private EditText payEdit,firstPW,secondPW;
	private Button button;
	/**
	 * isMoney is updated on text changes and checked on click; isSetedPW holds the last status
	 * reported by the server.
	 */
	private boolean isMoney = false,isSetedPW = false;
	private ActivityTitle title;
	private Context context;
	private String strPayMentMoney,strPassword;
	/**
	 * Whole amount parsed on click and read later by sendMessage, after the password-status
	 * request has returned.
	 */
	int PayMentMoney;
	
	

	 // The merchant order server is a setting: system property uppay.server, as DemoActivity reads it.
	 private final String TN_URL_01 = System.getProperty("uppay.server", "http://127.0.0.1:8080/") + "UPMP/Purchase/CreateOrder";

	    /*
	     * 银联支付控件的运行模式
	     */

	    private String mMode = "00";

	/**
	 * 启动支付控件
	 * @param tn
	 * @param mode 软件运行环境
	 */
	public void doStartUnionPayPlugin(String tn,String mode) {
	    // Hands the transaction number and mode to the UnionPay plugin screen; its outcome comes
	    // back through onActivityResult as the pay_result extra.
	    UPPayAssistEx.startPayByJAR(this, com.unionpay.uppay.PayActivity.class, null,
	                                          null, tn, mode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	    /*************************************************
	     * 处理银联手机支付控件返回的支付结果
	     ************************************************/
	    if (data == null) {
	        // No data means no result was delivered, so no dialog is shown.
	        return;
	    }
	    // An unrecognized result string leaves this empty, and the dialog still appears with no
	    // message.
	    String msg = "";
	    /*
	     * 支付控件返回字符串:success、fail、 cancel 分别代表支付成功，支付失败，支付取消
	     */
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
	    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    builder.create().show();
	}
	
	
	   /**
	    * Built with the activity, so the empty message sent from
	    * GetPasswordStautsTask.onPostExecute opens the dialog here; 291 only has to match the
	    * value sent there.
	    */
	   Handler handler = new Handler(){
		 	public void handleMessage(Message msg) {
		 		super.handleMessage(msg);
		 		switch(msg.what){
		 		case 291:
		 			showSetPasswordDialog(context);
		 			break;
		 			
		 		}
		 	};
		 };
		 
	/**
	 * Builds the order request from PayMentMoney and the stored uid and sends it; the reply
	 * arrives in response() with messageId as reqid, so the two values must match.
	 */
	private void sendMessage(int messageId) {
        OrderInfor infor = new OrderInfor();

        // The amount is sent as the entered whole number times 100, e.g. 25 becomes 2500.
        infor.setAmount(PayMentMoney * 100);
        infor.setDes("充值");
        infor.setSign("YOUR_APP_SIGN");
        infor.setTimeout(60);
        
        infor.setUserid(GardenPreferences.getUid(this));
        Log.d("code", GardenPreferences.getUid(this)+"");

        DataQueryAdapater data = new DataQueryAdapater();
        data.addSendData("userid", infor.getUserid());
        data.addSendData("amount", infor.getAmount());
        data.addSendData("charset", infor.getCharset());
        data.addSendData("des", infor.getDes());
        data.addSendData("timeout", infor.getTimeout());
        data.addSendData("key", infor.getKey());

        data.sendHttpRequest(messageId, TN_URL_01, PayMentActivity.this,
                PayMentActivity.this);
}

	 int startpay(Activity act, String tn,
		      int serverIdentifier) {
	  return 0;
	 }
	 
	@Override
	public void response(int reqid, int result, String tn) {
        // Only replies to the request sent with 0x65 are handled; any other reqid is ignored.
        if (reqid == 0x65) {
            Log.d("result", tn);
            String utn = null;
           
				try {
					JSONObject jsobj = new JSONObject(tn);
					// A reply that is not JSON or lacks tn ends in the catch, leaving utn null and
					// giving the failure toast below.
					utn = jsobj.getString("tn");
		
				} catch (JSONException e) {
						e.printStackTrace();
				}
        
         
            //开始支付
            if (utn != null && !utn.equals("")){
            	doStartUnionPayPlugin(utn, mMode);
            } else {
            	UtilString.showToast(context, "获取订单失败，请稍后重试");
            }
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		context = this;
		initView();
		new PayOwnerTask(context).execute();
	}

	private void initView() {
		// 初始化标题栏
		title = new ActivityTitle(this);
		title.initView(null, "充值页面");
		
		payEdit = (EditText) findViewById(R.id.payment_edit);
		payEdit.addTextChangedListener(this);
		button = (Button) findViewById(R.id.payment_button);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				strPayMentMoney = payEdit.getText().toString();
				// isMoney is checked first, so a field never typed into gives the format message
				// rather than the empty one. Clearing a field keeps the previous isMoney, and the
				// empty check below catches that case.
				if (!isMoney ) {
					UtilString.showToast(context, "金额输入格式不对");
				}else if ("".equals(strPayMentMoney) || strPayMentMoney == null) {
					UtilString.showToast(context, "充值金额不能为空");
				}else {
					PayMentMoney = Integer.parseInt(strPayMentMoney);
					// Payment goes on only after the server reports whether a payment password
					// exists.
					new GetPasswordStautsTask(PayMentActivity.this).execute();
					
				}	
			}
		});
		
	}
	// 设置支付密码
		private void showSetPasswordDialog(Context activity) {
			MyDialog.Builder dialog = new MyDialog.Builder(activity);
			dialog.setTitle(activity.getString(R.string.system_message));
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
			// The second title shows the current date as year, month and day separated by dots.
			dialog.setTitle1(format.format(new Date()));
			dialog.setHeightRec(0.5f);
			dialog.setConfirmButton(activity.getString(R.string.confirm),
					pwListener);
			dialog.setBackButton(activity.getString(R.string.cancel), pwListener);
			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.set_pay_password, null);
			// Kept on the activity because pwListener reads these fields when a dialog button is
			// pressed.
			firstPW = (EditText) contentView.findViewById(R.id.first_PW);
			secondPW = (EditText) contentView.findViewById(R.id.second_pw);
					dialog.setContentView(contentView);
			dialog.create();

		}
	//对话框监听
		private DialogInterface.OnClickListener pwListener = new DialogInterface.OnClickListener() {

			// Validation runs for both buttons, but the first branch ends it for any non-confirm
			// button, so toasts appear only on confirm. Checks go in order: both fields non-empty,
			// both at least 6 characters, then equal. For example 123456 twice passes, and 12345
			// fails on length.
			public void onClick(DialogInterface dialog, int which) {
				boolean isPw = true;
				String firstPassword = firstPW.getText().toString();
				String secondPassword = secondPW.getText().toString();

				if (which != DialogInterface.BUTTON_POSITIVE) {
					isPw = false;
				} else if ("".equals(firstPassword) || firstPassword == null) {
					isPw = false;
					UtilString.showToast(context, "密码不可为空");

				} else if ("".equals(secondPassword) || secondPassword == null) {
					isPw = false;
					UtilString.showToast(context, "密码不可为空");
				} else if (firstPassword.length() < 6
						|| secondPassword.length() < 6) {
					isPw = false;
					UtilString.showToast(context, "密码长度不对");
				} else if (!firstPassword.equals(secondPassword)) {
					isPw = false;
					UtilString.showToast(context, "两次密码不相同");
				}

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Confirm always closes the dialog; an invalid entry is only reported by toast
					// and is not sent, so the user must tap pay again to retry.
					dialog.dismiss();
					if (isPw) {
						new SetPasswordTask(PayMentActivity.this)
								.execute(firstPassword);
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				}
			}
		};
		
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str != null && !"".equals(str)) {
			// Only a leading zero marks the amount invalid, e.g. 05 fails and 50 passes; empty
			// text leaves isMoney unchanged.
			if (str.indexOf("0")==0) {
				isMoney = false;
			}else {
				isMoney = true;
			}
			
				
		}
	}
	
	class SetPasswordTask extends MyAsyncTask {


		public SetPasswordTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result doInBackground(Object... params) {
			// Posts uid, token and the password given to execute() as params[0] to the init
			// endpoint.
			WebServiceManager web = WebServiceManager.getInstance();
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(context).toString());
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(context));
			BasicNameValuePair b3 = new BasicNameValuePair("password",
					(String) params[0]);
			param.add(b1);
			param.add(b2);
			param.add(b3);

			return web.doPost("user/account/password/init.json", param);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// On code 0 the password flag is stored locally and this screen is replaced by the
			// result screen.
			if (result.getCode() == 0) {
				
				UtilString.showToast(context, "设置密码成功");
				GardenPreferences.setIsSetPass(context,true);
				Intent intent = new Intent(PayMentActivity.this, PayResultActivity.class);
				startActivity(intent);
				PayMentActivity.this.finish();
				PayMentActivity.this.overridePendingTransition(
						R.anim.push_activity_left_in,
						R.anim.push_activity_left_out);
			}else {
				UtilString.showToast(context, "设置密码失败");
			}
		
		}
	}
	
	class GetPasswordStautsTask extends MyAsyncTask {

		public GetPasswordStautsTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", GardenPreferences.getUid(context));
			map.put("token", GardenPreferences.getToken(context));

			return web.doGet("user/account/password/status.json", map);
		}

		@Override
		protected void onPostExecute(Result result) {
			// A non-zero code starts nothing further from this class.
			if (result.getCode() == 0) {
				// The result is cast to Boolean, so a code-0 reply must carry a boolean here.
				isSetedPW = (Boolean) result.getResult();
				System.out.println(isSetedPW);
				if (!isSetedPW) {
					// Only an owner account gets the set-password dialog; others are told by toast
					// to ask the owner to set it.
					if (GardenPreferences.getIsowner(context)) {
						handler.sendEmptyMessage(291);
					} else {
						Toast.makeText(context, "未设置支付密码，请联系户主设置", Toast.LENGTH_LONG)
								.show();
					}

				}else {
					sendMessage(0x65);
				}
			}
			super.onPostExecute(result);
		}
	}

}
