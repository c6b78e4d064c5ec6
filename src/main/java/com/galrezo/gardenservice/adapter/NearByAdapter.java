/*
 * List adapter for nearby shops, where each row shows logo, name, address, signature and a
 * discount, plus a pay button. The button opens a custom dialog with amount and password fields.
 * As the amount changes, the dialog shows the discounted price. Confirming starts payTask, which
 * posts uid, token, amount, the password passed through UtilString.md5 and shopId to the pay
 * endpoint. It then toasts a message chosen by the result code.
 */
package com.galrezo.gardenservice.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.Shop;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NearByAdapter extends BaseAdapter {

	Context context;
	ImageLoader imageLoader;
	List<Shop> list;
	LayoutInflater inflater;
	/**
	 * Written by payTask on its background thread with the latest pay response.
	 */
	private Result result;

	public NearByAdapter(Context context, List<Shop> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// Rows are recycled: a fresh view gets its child views cached in a ViewHolder tag, and a
		// reused view reads them back, so every field below must be rebound on each call.
		if (view == null) {
			view = inflater.inflate(R.layout.nearby_listview_item, null);
			holder = new ViewHolder();

			holder.image = (ImageView) view.findViewById(R.id.shop_image);
			holder.shopName = (TextView) view.findViewById(R.id.shop_name);
			holder.shopAddress = (TextView) view.findViewById(R.id.shop_address);
			holder.shopDesc = (TextView) view.findViewById(R.id.shop_desc);
			holder.layout_discount = (LinearLayout) view.findViewById(R.id.layout_discount);
			holder.discount = (TextView) view.findViewById(R.id.discount);
			holder.btn_pay = (Button) view.findViewById(R.id.btn_pay);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Shop shop = list.get(position);
		imageLoader.DisplayImage(shop.getLogoUrl(), holder.image, false);
		holder.shopName.setText(shop.getShopName());
		holder.shopAddress.setText(shop.getShopAddress());
		holder.shopDesc.setText(shop.getSignature());
		// A discount of 100 hides the badge; otherwise it is shown divided by ten, for example 85
		// becomes "8.5".
		if (shop.getDiscount() == 100) {
			holder.layout_discount.setVisibility(View.GONE);
		} else {
			holder.layout_discount.setVisibility(View.VISIBLE);
			holder.discount.setText(shop.getDiscount() / 10.0f + "");
		}
		// The listener is replaced on every bind so a recycled row's button always pays the shop
		// at its current position.
		holder.btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				// The dialog is shown before its window is touched; setContentView on the window
				// then replaces the built-in layout with dialog_pay.
				alertDialog.show();
				// Clearing these flags lets the EditText fields in the custom content take focus
				// and raise the soft keyboard.
				alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

				Window window = alertDialog.getWindow();
				window.setContentView(R.layout.dialog_pay);
				window.setGravity(Gravity.CENTER);

				int width = GardenPreferences.getWidth(context);
				// Dialog width is 90% of the stored screen width, e.g. 1080 gives 972.
				int dx = (int) (width * 0.9);
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = dx;
				window.setAttributes(lp);

				final EditText edit_pwd = (EditText) window.findViewById(R.id.edit_pwd);
				final EditText edit_ammount = (EditText) window.findViewById(R.id.edit_ammount);
				final TextView text_ammount = (TextView) window.findViewById(R.id.text_ammount);
				Button dialog_confirm = (Button) window.findViewById(R.id.dialog_confirm);
				Button dialog_back = (Button) window.findViewById(R.id.dialog_back);

				edit_ammount.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						try {
							// Empty text, zero, negatives and "NaN" (where the > test is false)
							// all show 0.00. Text that does not parse falls to the catch below and
							// also shows 0.00.
							if (edit_ammount.getText().toString() == null || edit_ammount.getText().toString().equals("") || !(Double.valueOf(edit_ammount.getText().toString()) > 0)) {
								text_ammount.setText("0.00");
							} else {
								DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
								// Preview is amount times discount over 100, e.g. 200 with
								// discount 85 gives 170.00.
								text_ammount.setText(df.format(Double.valueOf(edit_ammount.getText().toString()) * shop.getDiscount() / 100) + "");
							}
						} catch (NumberFormatException e) {
							text_ammount.setText("0.00");
						}

					}
				});

				dialog_confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
						// Both fields must be non-blank and the amount must contain at least one
						// digit before the request is sent.
						if (edit_ammount.getText().toString().trim() == null || edit_pwd.getText().toString().trim() == null || edit_ammount.getText().toString().trim().equals("")
								|| edit_pwd.getText().toString().trim().equals("") || !edit_ammount.getText().toString().matches(".*\\d.*")) {
							Toast.makeText(context, "请输入金额与支付密码", Toast.LENGTH_LONG).show();
						} else {

							alertDialog.dismiss();
							// The amount sent is the entered amount formatted to two decimals,
							// e.g. "12.5" becomes "12.50", not the discounted preview. Parameters
							// go in the order amount, hashed password, shopId, which
							// doInBackground reads by index.
							new payTask().execute(df.format(Double.valueOf(edit_ammount.getText().toString())), UtilString.md5(edit_pwd.getText().toString()), shop.getShopId() + "");
						}
					}
				});

				dialog_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}
		});

		return view;
	}

	class ViewHolder {
		ImageView image;
		TextView shopName;
		TextView shopAddress;
		TextView shopDesc;
		LinearLayout layout_discount;
		TextView discount;
		Button btn_pay;
	}

	class payTask extends AsyncTask<Object, Void, Result> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			// uid and token come from stored preferences, so the user must already be logged in.
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(context) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(context));
			BasicNameValuePair b3 = new BasicNameValuePair("amount", (String) params[0]);
			BasicNameValuePair b4 = new BasicNameValuePair("password", (String) params[1]);
			BasicNameValuePair b5 = new BasicNameValuePair("shopId", (String) params[2]);

			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			param.add(b5);
			result = WebServiceManager.getInstance().doPost("shop/qrcode/pay.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// 0 means success; -1021 and -1022 each get their own message; every other code gets a
			// generic payment-error toast.
			switch (result.getCode()) {
			case 0:
				Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
				break;
			case -1021:
				Toast.makeText(context, "余额不足", Toast.LENGTH_LONG).show();
				break;
			case -1022:
				Toast.makeText(context, "密码错误", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context, "支付错误", Toast.LENGTH_LONG).show();
				break;
			}
			super.onPostExecute(result);
		}
	}

}
