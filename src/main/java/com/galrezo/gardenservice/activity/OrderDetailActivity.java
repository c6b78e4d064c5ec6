/*
 * Shows one Order taken from the "order" extra and offers two network actions on it. The text
 * fields show amount, order id, status and creation time. The contact button runs CallTask, which
 * posts uid, token and a rounded shop id to the call endpoint behind a progress dialog; on code 0
 * the dialog stays up until the handler dismisses it 20 seconds later, otherwise it is dismissed
 * with a failure toast. The detail button runs StoreTask, which fetches the commodity detail and
 * opens StoreActivity only when a Commodity could be parsed. The dialog field is shared by
 * CallTask and the handler, so both dismiss whichever dialog CallTask created last.
 */
package com.galrezo.gardenservice.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.http.ResultSerializable;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.model.Order;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class OrderDetailActivity extends BaseActivity {

	TextView text_price, text_orderid, text_orderstatu, text_ordertime;
	Button btn_contact, btn_detail;
	ActivityTitle title;
	ProgressDialog dialog;
	Context context;
	Order o;
	com.galrezo.gardenservice.result.Result result;

	private Commodity commodity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		context = this;
		Bundle bundle = getIntent().getExtras();
		o = (Order) bundle.getSerializable("order");
		findView();
		initView();
	}

	private void findView() {
		text_price = (TextView) findViewById(R.id.text_price);
		text_orderid = (TextView) findViewById(R.id.text_orderid);
		text_orderstatu = (TextView) findViewById(R.id.text_orderstatu);
		text_ordertime = (TextView) findViewById(R.id.text_ordertime);
		btn_contact = (Button) findViewById(R.id.btn_contact);
		btn_detail = (Button) findViewById(R.id.btn_detail);
		title = new ActivityTitle(this);
		title.initView(null, "订单详情");
	}

	private void initView() {
		text_price.setText("总价：" + o.getAmount());
		text_orderid.setText("订单号：" + o.getOrderId());
		// Only the exact text "0.0" shows as still in trade; any other status text shows as
		// completed.
		if (o.getTradeStatus().equals("0.0")) {
			text_orderstatu.setText("订单状态：交易中");
		} else {
			text_orderstatu.setText("订单状态：交易完成");
		}
		text_ordertime.setText("成交时间：" + o.getCreateedTime());
		btn_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(o.getShopId());
				// The shop id text is parsed as a double and rounded to a long, so "12.0" becomes
				// 12 and is sent as "12".
				new CallTask().execute(Math.round(Double.parseDouble(o.getShopId())) + "");
			}
		});
		btn_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new StoreTask().execute();
			}
		});
	}
	
	/**
	 * Only message 1111 is handled; it closes the connecting dialog that CallTask left open after
	 * a successful request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1111:
				dialog.dismiss();
				break;
			}
		};
	};

	class CallTask extends
			AsyncTask<String, Void, com.galrezo.gardenservice.result.Result> {

		@Override
		protected void onPreExecute() {
			// Stored in the activity field so both onPostExecute and the delayed handler message
			// can dismiss it; a second tap replaces the reference.
			dialog = new ProgressDialog(context);
			dialog.setMessage("电话正在接通中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				String... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			// The uid is concatenated with "" to turn it into text; the token is passed as it
			// comes from the preferences.
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(context)+"");
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(context));
			BasicNameValuePair b3 = new BasicNameValuePair("shopId", params[0]);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			// The response is kept in the activity's result field as well as being returned to
			// onPostExecute.
			result = WebServiceManager.getInstance().doPost("message/call/send.json", param);
			System.out.println(result.getCode());
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			if (result.getCode() == 0){
				// On success the dialog stays visible for 20000 ms (20 seconds) before the handler
				// closes it.
				handler.sendEmptyMessageDelayed(1111, 20000);
			}else {
				dialog.dismiss();
				Toast.makeText(context, "拨打失败！", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Fetches the commodity behind this order first, so the store screen is opened only for a
	 * commodity the server still returns.
	 */
	public class StoreTask extends AsyncTask<Void, Void, Commodity> {

		/**
		 * 后台执行获取团购详情任务
		 */
		@Override
		protected Commodity doInBackground(Void... params) {
			// 获取单例执行器
			WebServiceManager webServiceManager = WebServiceManager.getInstance();

			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			// The commodity id comes from the order, not from an earlier screen.
			param.put("commodityId", o.getCommodityId());
			// 获取查询结果
			com.galrezo.gardenservice.result.Result result = webServiceManager
					.doGet("groupon/commodity/detail.json", param);
			Log.i("store", result.getResult()+"");
			// 根据结果判断获得什么对象
			ResultSerializable resultSerializable = new ResultSerializableFactory();
			// The factory fills a fresh Commodity from the response; a null here is what
			// onPostExecute treats as delisted or expired.
			commodity = (Commodity) resultSerializable.getObject(result,
					new Commodity());
			return commodity;
		}

		@Override
		protected void onPostExecute(Commodity result) {
			super.onPostExecute(result);

			if (result == null) {
				UtilString.showToast(context, "该团购已下架或已过期，无法查看详情");
			} else {
				// 启动团购详情界面
				Intent intent = new Intent(context, StoreActivity.class);
				Bundle bundle = new Bundle();
				// Only the commodity id is passed as a long under the Commodity class-name key,
				// not the Commodity just fetched.
				bundle.putLong(Commodity.class.getName(), o.getCommodityId());
				intent.putExtras(bundle);
				startActivity(intent);	
				overridePendingTransition(R.anim.push_activity_left_in,R.anim.push_activity_left_out);
			}
		}
		
	}
}
