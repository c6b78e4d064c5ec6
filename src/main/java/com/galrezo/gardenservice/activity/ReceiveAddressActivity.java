/*
 * Shows a user's saved delivery addresses and lets them add, edit or delete them through server
 * calls keyed by the uid and token from GardenPreferences. Each onResume clears the row container
 * and runs GetAddressTask. When that finishes, the first address goes into the default_address
 * field and one row is inflated for each further address. If the server returns no addresses, the
 * screen posts the public address of the User passed in the "user" extra and reloads. Deleting
 * goes through a confirmation dialog into DelAddress, which reloads on success; adding and editing
 * hand off to AddAddressActivity, and returning from it triggers onResume's reload.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Address;
import com.galrezo.gardenservice.model.User;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ReceiveAddressActivity extends BaseActivity implements
		View.OnClickListener {

	LinearLayout layout_address;
	Button btn_del, btn_modify, btn_add;
	EditText edit_address;
	Context mContext;
	ActivityTitle title;
	EditText default_address;
	ProgressDialog dialog;
	String text_address;
	Button btn_change;
	/**
	 * User from the "user" intent extra; its public address seeds the list when the server returns
	 * none.
	 */
	User u;
	/**
	 * Latest list from the server. Index 0 is shown as the default address and is what btn_change
	 * edits; the list stays null until the first successful load.
	 */
	List<Address> addresses;
	/**
	 * Last response, written from the background thread of every task in this class.
	 */
	com.galrezo.gardenservice.result.Result result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_address);
		mContext = this;
		findView();
		initView();
		// Read after the views are set up; onResume, which first uses u through GetAddressTask,
		// runs after onCreate, so u is set by then.
		u = (User) getIntent().getExtras().getSerializable("user");
	}

	@Override
	protected void onResume() {
		// Clearing first keeps rows from a previous visit from piling up when the list is
		// reloaded, e.g. after returning from AddAddressActivity.
		layout_address.removeAllViews();
		new GetAddressTask(ReceiveAddressActivity.this).execute();
		super.onResume();
	}

	private void findView() {
		layout_address = (LinearLayout) findViewById(R.id.layout_address);
		btn_add = (Button) findViewById(R.id.btn_add);
		title = new ActivityTitle(this);
		title.initView(null, "地址");
		default_address = (EditText) findViewById(R.id.default_address);
		btn_change = (Button) findViewById(R.id.btn_change);
	}

	private void initView() {
		btn_add.setOnClickListener(this);
		btn_change.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_add:
			intent = new Intent(mContext, AddAddressActivity.class);
			intent.putExtra("title", "添加收货地址");
			startActivity(intent);
			break;

		case R.id.btn_change:
			intent = new Intent(mContext, AddAddressActivity.class);
			intent.putExtra("title", "修改收货地址");
			// The edit screen needs an address id, so with no loaded address nothing is started.
			if (addresses == null || addresses.isEmpty()) {
				break;
			}
			intent.putExtra("addressId", "" + addresses.get(0).getAddressId());
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Asks for confirmation before deleting; only the positive button starts DelAddress, with the
	 * id given as a string.
	 */
	public void confirmDelete(final String addressId) {

		new AlertDialog.Builder(this).setTitle("我的提示").setMessage("确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DelAddress().execute(addressId);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Posts one address detail, passed as the first execute argument, to add.json.
	 */
	class AddAddressTask extends MyAsyncTask {

		public AddAddressTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					"" + GardenPreferences.getUid(mContext));
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("addressDetail",
					(String) params[0]);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			result = WebServiceManager.getInstance().doPost(
					"user/address/add.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			// A nonzero code closes the screen, while code 0 reloads so the new address appears.
			// This task is started only from the empty-list branch, which adds no rows, so the
			// reload fills a container that is still empty.
			if (result.getCode() != 0) {
				finish();
			} else {
				new GetAddressTask(ReceiveAddressActivity.this).execute();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Plain AsyncTask that keeps its own ProgressDialog in the shared dialog field.
	 */
	class DelAddress extends
			AsyncTask<String, Void, com.galrezo.gardenservice.result.Result> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("删除收货地址。。。");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				String... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					"" + GardenPreferences.getUid(mContext));
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("addressId",
					params[0]);
			param.add(b1);
			param.add(b2);
			param.add(b3);

			result = WebServiceManager.getInstance().doPost(
					"user/address/del.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				// Rows are removed before reloading so the remaining addresses are not shown
				// twice.
				layout_address.removeAllViews();
				new GetAddressTask(ReceiveAddressActivity.this).execute();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the address list with a GET carrying uid and token.
	 */
	class GetAddressTask extends MyAsyncTask {

		public GetAddressTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {

			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet(
					"user/address/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			if (result.getCode() == 0) {
				try {
					// Parse errors land in the catch below and leave the screen as it was.
					addresses = Address.deserializate(result);
					// With no saved address, the user's public address is shown at once and also
					// sent to the server as the first entry.
					if (addresses.size() == 0) {
						new AddAddressTask(ReceiveAddressActivity.this)
								.execute(u.getPublicAddress());
						default_address.setText(u.getPublicAddress());
					} else {
						default_address.setText(addresses.get(0)
								.getAddressDetail());

						// Starts at 1 because address 0 sits in default_address; rows are labeled
						// from 2, e.g. addresses.get(1) becomes "地址2:".
						for (int i = 1; i < addresses.size(); i++) {
							// Final per-iteration copy, so each row's listeners act on their own
							// address. The edit_address, btn_modify and btn_del fields are
							// overwritten on each pass and keep only the last row's views.
							final Address address = addresses.get(i);
							View view = LayoutInflater.from(
									ReceiveAddressActivity.this).inflate(
									R.layout.layout_add_receive_address, null);
							layout_address.addView(view);
							TextView text_address = (TextView) view
									.findViewById(R.id.text_address);
							text_address.setText("地址" + (i + 1) + ":");
							edit_address = (EditText) view
									.findViewById(R.id.edit_address);
							edit_address.setText(addresses.get(i)
									.getAddressDetail());
							btn_modify = (Button) view
									.findViewById(R.id.btn_modify);
							btn_del = (Button) view.findViewById(R.id.btn_del);
							btn_del.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									confirmDelete(address.getAddressId() + "");
								}
							});
							btn_modify.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Same edit screen as btn_change, but for this row's address
									// id.
									Intent intent = new Intent(mContext,
											AddAddressActivity.class);
									intent.putExtra("title", "修改收货地址");
									intent.putExtra("addressId", "" + address.getAddressId());
									startActivity(intent);
								}
							});
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}

	}

}
