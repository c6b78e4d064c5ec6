/*
 * Shows the user's orders in one list that switches between pending and finished orders through
 * two tab-like buttons. onCreate starts a fetch of pending orders and then binds the views. Each
 * button restyles both buttons and starts its own background task. Both tasks call a different
 * endpoint with the stored uid and token and, on code 0, either replace the shared orders list and
 * adapter or show the empty-state text. The item click handler reads that same orders field, and
 * the back key switches MainActivity's tab host to tab 0.
 */
package com.galrezo.gardenservice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.adapter.OrderAdapter;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Order;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: OrderManagerActivity
 * @Description: 订单
 * 
 */
public class OrderManagerActivity extends BaseActivity {
	
	

	/**
	 * 已完成按钮
	 */
	Button btn_complete;
	/**
	 * 待完成按钮
	 */
	Button btn_no_complete;
	/**
	 * 标题
	 */
	ActivityTitle title;

	ListView list_order;
	
	TextView no_order;
	
	Context mContext;
	ProgressDialog dialog;
	OrderAdapter adapter;
	
	
	
	/**
	 * Shared by the adapter, the click handler and both tasks; each successful fetch replaces it
	 * with a new list rather than filling the old one.
	 */
	List<Order> orders;
	/**
	 * Last response received; it is written by whichever task ran most recently.
	 */
	com.galrezo.gardenservice.result.Result result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		mContext = this;
		// Started before findView; mContext must already be set because onPreExecute builds the
		// progress dialog from it.
		new GetOrderTask(this).execute();
		findView();
		initView();
	}
	

	/**
	 * @Title: findView
	 * @Description: 绑定控件
	 * @return void 返回类型
	 */
	private void findView() {
		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_no_complete = (Button) findViewById(R.id.btn_no_complete);
		no_order = (TextView)findViewById(R.id.no_order);
		// Padding is set again after every setBackgroundResource call below, because setting a
		// background drawable can replace the view's padding with the drawable's own.
		btn_complete.setPadding(10, 10, 10, 10);
		btn_no_complete.setPadding(10, 10, 10, 10);
		title = new ActivityTitle(this);
		title.initView(null, "订单");
		title.getBack().setVisibility(View.GONE);
		// An empty list lets the adapter attach before any data arrives.
		orders = new ArrayList<Order>();
		list_order = (ListView) findViewById(R.id.list_order);
		adapter = new OrderAdapter(mContext,orders);
		list_order.setAdapter(adapter);
	}

	/**
	 * @Title: initView
	 * @Description: 初始化控件
	 * @return void 返回类型
	 */
	private void initView() {
		list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent i = new Intent(OrderManagerActivity.this, OrderDetailActivity.class);
				// The position indexes the list currently in orders, which is the one the adapter
				// was last built with.
				i.putExtra("order", orders.get(position));
				startActivity(i);
			}
		});
		btn_complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected button gets the "_on" drawable and white text and the other gets
				// the plain drawable and black text; the second listener mirrors this.
				btn_complete
						.setBackgroundResource(R.drawable.btn_complete_on);
				btn_complete.setTextColor(getResources().getColor(
						com.example.sddemo.R.color.white));
				btn_no_complete
						.setBackgroundResource(R.drawable.btn_no_complete);
				btn_complete.setPadding(10, 10, 10, 10);
				btn_no_complete.setTextColor(getResources().getColor(
						com.example.sddemo.R.color.black));
				btn_no_complete.setPadding(10, 10, 10, 10);
				new GetFinishOrderTask(OrderManagerActivity.this).execute();
			}
		});
		btn_no_complete.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				btn_complete.setBackgroundResource(R.drawable.btn_complete);
				btn_complete.setTextColor(getResources().getColor(
						com.example.sddemo.R.color.black));
				btn_no_complete
						.setBackgroundResource(R.drawable.btn_no_complete_on);
				btn_no_complete.setTextColor(getResources().getColor(
						com.example.sddemo.R.color.white));
				btn_complete.setPadding(10, 10, 10, 10);
				btn_no_complete.setPadding(10, 10, 10, 10);
				new GetOrderTask(OrderManagerActivity.this).execute();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// 4 is KeyEvent.KEYCODE_BACK.
		case 4:
			// Returning true consumes the key, so back moves to the first tab instead of finishing
			// this activity.
			MainActivity.tabHost.setCurrentTab(0);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	/**
     * 获取待完成订单
     */
    class GetOrderTask extends MyAsyncTask {
    	
    	public GetOrderTask(Activity act) {
    		super(act);
    	}
    	
    	protected void onPreExecute() {
    		// The dialog field is overwritten on each run, so onPostExecute dismisses whatever
    		// dialog the field holds when it runs.
    		dialog = new ProgressDialog(mContext);
			dialog.setMessage("获取待完成订单...");
			dialog.show();
    		super.onPreExecute();
    		
       	}

		@Override 
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("user/order/list.json", param);
			return result;
		}
		
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			// A non-zero code leaves the current list and visibility untouched, and a
			// deserialization exception is only logged, leaving orders as it was.
			if(result.getCode() == 0) {
				try {
					orders = Order.deserializate(result);
					if(orders.size() > 0) {
						list_order.setVisibility(View.VISIBLE);
						no_order.setVisibility(View.GONE);
						// A new adapter is needed because orders now refers to a different list
						// from the one the old adapter holds.
						adapter = new OrderAdapter(mContext,orders);
						list_order.setAdapter(adapter);
					} else {
						list_order.setVisibility(View.GONE);
						no_order.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			super.onPostExecute(result);
			
		}
		
	}
    
    
    /**
     * 获取已完成订单
     */
    class GetFinishOrderTask extends MyAsyncTask {
    	
    	public GetFinishOrderTask(Activity act) {
    		super(act);
    	}
    	
    	protected void onPreExecute() {
    		dialog = new ProgressDialog(mContext);
			dialog.setMessage("获取已完成订单...");
			dialog.show();
    		super.onPreExecute();
    		
       	}

		@Override 
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			
			// Same request as the pending task apart from the finished-orders path.
			result = WebServiceManager.getInstance().doGet("user/order/finished/list.json", param);
			return result;
		}
		
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			// Handled exactly like the pending result: code 0 replaces the list, or shows no_order
			// when it is empty.
			if(result.getCode() == 0) {
				try {
					orders = Order.deserializate(result);
					if(orders.size() > 0) {
						list_order.setVisibility(View.VISIBLE);
						no_order.setVisibility(View.GONE);
						adapter = new OrderAdapter(mContext,orders);
						list_order.setAdapter(adapter);
					} else {
						list_order.setVisibility(View.GONE);
						no_order.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			super.onPostExecute(result);
			
		}
		
	}
    

}
