/*
 * Wallet screen with the family balance and a record list. onCreate requests the balance and the
 * trade records, and every onResume starts PayOwnerTask. Two tab buttons share one ListView, and
 * each click restyles both tabs and reloads its records from the server. The pay button shows a
 * notice the first time and otherwise opens PayMentActivity. The password button is open only to
 * owners. It either opens PayPwdActivity or shows a set-password dialog, whose listener validates
 * the input and posts it through SetPasswordTask. The tasks share the result and dialog fields and
 * the list views.
 */
package com.galrezo.gardenservice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.ChargeAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.adapter.PayOwnerTask;
import com.galrezo.gardenservice.adapter.TradeAdapter;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Charge;
import com.galrezo.gardenservice.model.Trade;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.UtilString;
import com.galrezo.gardenservice.view.MyDialog;
import com.dallalin.ibulter.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class IbutlerActivity extends BaseActivity {
	Context mContext;
	Activity activity;
	ActivityTitle title;
	Button btn_pay, btn_pwd, btn_trade, btn_charge;
	TextView text_balance;
	ListView list_pay;
	Result result;
	ChargeAdapter adapter;
	TradeAdapter adapter1;
	List<Charge> charges;
	ProgressDialog dialog;
	List<Trade> trades;
	TextView no_trade;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ibutlermanage);
		mContext  = this;
		activity = this;
		// The balance task can start before findView because its onPostExecute runs on the UI
		// thread only after onCreate returns, and text_balance is assigned by then.
		new GetBalanceTask(this).execute();
		findView();
		initView();
		new GetTradeTask(activity).execute();
	}
	/**
	 * A new instance is created on every pay click.
	 */
	NearByStoreDetailActivity.NoticeDialog noticeDialog;
	/**
	 * showSetPasswordDialog assigns these, and pwListener reads them, so the listener only works
	 * after that dialog has been built.
	 */
	private EditText firstPW, secondPW;
	
	private void findView()
	{
		title = new ActivityTitle(this);
		title.initView(null, "钱包");
		btn_pay = (Button)findViewById(R.id.btn_pay);
		btn_pwd = (Button)findViewById(R.id.btn_pwd);
		text_balance = (TextView)findViewById(R.id.text_balance);
		list_pay = (ListView)findViewById(R.id.list_pay);
		btn_charge = (Button)findViewById(R.id.btn_charge);
		btn_trade = (Button)findViewById(R.id.btn_trade); 
		btn_charge.setPadding(10, 10, 10, 10);
		btn_trade.setPadding(10, 10, 10, 10);
		no_trade = (TextView)findViewById(R.id.no_trade);
	}
	private void initView()
	{
		btn_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noticeDialog = new NearByStoreDetailActivity.NoticeDialog(mContext);
		
				// When getIsFristGetCard is true, the notice is shown and setIsFristGetCard is
				// called; once the flag reads false, the click opens PayMentActivity.
				if(GardenPreferences.getIsFristGetCard(mContext)){
				noticeDialog.showNoticeDialog();
					GardenPreferences.setIsFristGetCard(mContext);
				}else{
					startActivity(new Intent(mContext, PayMentActivity.class));
				}
			}
		});
		//密码设置
		btn_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Non-owners only get a toast. Owners with a password go to PayPwdActivity; owners
				// without one get a toast and the set-password dialog.
				if(GardenPreferences.getIsowner(mContext))
				{
					if(GardenPreferences.getIsSetPass(mContext))
					{
					 startActivity(new Intent(mContext, PayPwdActivity.class));
					}else
					{
						Toast.makeText(mContext, "未设置支付密码，请先设置", Toast.LENGTH_LONG).show();
						showSetPasswordDialog(mContext);
					}
				}else{
				 Toast.makeText(mContext, "您不是户主无权修改支付密码！", Toast.LENGTH_LONG).show();
				}   
			}
		});
		//充值记录
		btn_charge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the charge tab as selected and the trade tab as unselected, then reloads
				// the charge records into the shared list.
				btn_charge.setBackgroundResource(R.drawable.btn_complete_on);
				btn_charge.setTextColor(getResources().getColor(com.example.sddemo.R.color.white));
				btn_trade.setBackgroundResource(R.drawable.btn_no_complete);
				// Padding is set again after the background changes, because setting a background
				// drawable can replace the view's padding with the drawable's own.
				btn_charge.setPadding(10, 10, 10, 10);
				btn_trade.setTextColor(getResources().getColor(com.example.sddemo.R.color.black));
				btn_trade.setPadding(10, 10, 10, 10);
				new GetChargeTask(activity).execute();
			}
		});
		//交易记录
		btn_trade.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// Mirror of the charge tab: marks trade as selected and reloads the trade records.
				btn_charge.setBackgroundResource(R.drawable.btn_complete);
				btn_charge.setTextColor(getResources().getColor(com.example.sddemo.R.color.black));
				btn_trade.setBackgroundResource(R.drawable.btn_no_complete_on);
				btn_trade.setTextColor(getResources().getColor(com.example.sddemo.R.color.white));
				btn_charge.setPadding(10, 10, 10, 10);
				btn_trade.setPadding(10, 10, 10, 10);
				new GetTradeTask(activity).execute();
			}
		});
	}
	@Override
	protected void onResume() {
	  // This runs on every resume, including the first one right after onCreate, so PayOwnerTask
	  // fires each time the screen returns to the front.
	  new PayOwnerTask(mContext).execute();
	  super.onResume();
	}
	/**
	 * 余额请求
	 */
	class GetBalanceTask extends MyAsyncTask
	{

		public GetBalanceTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			// The response is stored in the activity's result field as well as being returned.
			result = WebServiceManager.getInstance().doGet("user/account/balance.json", param);
			Log.d("code", result.getCode() + "");
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			// Code 0 shows the raw result with a currency suffix, for example "12.5" becomes
			// "12.5元". Code 1018 means no family wallet exists yet. Any other code changes
			// nothing.
			if (result.getCode() == 0) {

				try
				{
					text_balance.setText(result.getResult() + "元");
				}catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			else if (result.getCode() == 1018)
			{
			  Toast.makeText(mContext, "家庭钱包尚未创建", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
		
	}
	/**
	 * 充值记录请求
	 */
	class GetChargeTask extends MyAsyncTask
	{

		public GetChargeTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			// Each run replaces the shared dialog field, and onPostExecute dismisses whatever
			// dialog the field holds at that point.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("加载充值记录...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("user/account/charge/list.json", param);
			return result;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Result result) {
			// The progress dialog is closed before the code is checked, so it also closes on error
			// codes.
			dialog.dismiss();
			if (result.getCode() == 0) {

				try
				{
					// If deserialising or binding throws, the exception is printed and the list
					// keeps its previous state.
					charges = Charge.deserializate(result);
					// An empty list hides the ListView and shows the no_trade view; the trade tab
					// uses the same pair.
					if(charges.size() > 0)
					{
						list_pay.setVisibility(View.VISIBLE);
						no_trade.setVisibility(View.GONE);
						adapter = new ChargeAdapter(mContext, charges);
						list_pay.setAdapter(adapter);
					}
					else
					{
						list_pay.setVisibility(View.GONE);
						no_trade.setVisibility(View.VISIBLE);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
		
	}
	/**
	 * 交易记录请求
	 */
	class GetTradeTask extends MyAsyncTask
	{

		public GetTradeTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("加载充值记录...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			// Same flow as GetChargeTask but for trade records, which fill the list with a
			// TradeAdapter.
			result = WebServiceManager.getInstance().doGet("user/account/trade/list.json", param);
			return result;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {

				try
				{
					trades = Trade.deserializate(result);
					if(trades.size() > 0)
					{
						list_pay.setVisibility(View.VISIBLE);
						no_trade.setVisibility(View.GONE);
						adapter1 = new TradeAdapter(mContext, trades);
						list_pay.setAdapter(adapter1);
					}
					else
					{
						list_pay.setVisibility(View.GONE);
						no_trade.setVisibility(View.VISIBLE);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Builds a MyDialog titled with the system-message string and today's date formatted as
	 * yyyy.MM.dd. Confirm and cancel both go to pwListener. The two password fields are looked up
	 * in the inflated content view and stored for the listener to read.
	 */
	private void showSetPasswordDialog(Context activity) {
		 MyDialog.Builder dialog = new MyDialog.Builder(activity);
		 dialog.setTitle(activity.getString(R.string.system_message));
		 dialog.setTitle1(new SimpleDateFormat(
		                    "yyyy.MM.dd").format(new Date()));
		 dialog.setHeightRec((float) 0.5);
		 dialog.setConfirmButton(activity.getString(R.string.confirm),
			pwListener);
		 dialog.setBackButton(activity.getString(R.string.cancel),
				 pwListener);
		 View contentView = LayoutInflater.from(activity).inflate(R.layout.set_pay_password, null);
		 firstPW = (EditText)contentView.findViewById(R.id.first_PW);
		 secondPW = (EditText)contentView.findViewById(R.id.second_pw);
		 dialog.setContentView(contentView);
		 dialog.create();
	
	}
	private android.content.DialogInterface.OnClickListener pwListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The checks and their toasts run only for the confirm button.
			boolean valid = true;
			// Both fields are read before the button is checked, so firstPW and secondPW must
			// already be assigned even for a cancel click.
			String p1 = firstPW.getText().toString();
			String p2 = secondPW.getText().toString();
			if(which != DialogInterface.BUTTON_POSITIVE){
				valid = false;
			}else if(p1 == null || "".equals(p1)){
				 valid = false;
				UtilString.showToast(mContext, "密码不可为空");
			}else if(p2 == null || "".equals(p2)){
				valid = false;
				UtilString.showToast(mContext, "密码不可为空");
			}else if(p1.length() < 6 || p2.length() < 6){
				valid = false;
				UtilString.showToast(mContext, "密码长度不对");
			}else if(!p1.equals(p2)){
				valid = false;
				UtilString.showToast(mContext, "两次密码不相同");
			}
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Confirm closes the dialog even when the input is invalid; the user has to press
				// the password button again to retry.
				dialog.dismiss();
				if(valid)
				new SetPasswordTask(activity).execute(p1);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;

			}
		}
	};
	/**
	 * 设定支付密码
	 */
	class SetPasswordTask extends MyAsyncTask{

		public SetPasswordTask(Activity activity) {
			super(activity);
			
		}
		
		@Override
		protected Result doInBackground(Object... params) {
		
			WebServiceManager web = WebServiceManager.getInstance();
			// Unlike the GET tasks, this sends a form POST of uid, token and password.
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair p1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext)
					.toString());
			BasicNameValuePair p2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
			BasicNameValuePair p3 = new BasicNameValuePair("password", (String) params[0]);
			param.add(p1);
			param.add(p2);
			param.add(p3);
			return web.doPost("user/account/password/init.json", param);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Success records isSetPass as true, so the next password-button click opens
			// PayPwdActivity instead of this dialog.
			if(result.getCode() == 0)
			{
				UtilString.showToast(mContext, "设置密码成功");
				GardenPreferences.setIsSetPass(mContext, true);
			}else
			{
				UtilString.showToast(mContext, "设置密码失败");
			}
		}
		
	}
}
