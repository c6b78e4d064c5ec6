/*
 * Binds a list of property fees to rows that show each fee's period, its amount and a pay button
 * whose look and behavior depend on the fee's status. Tapping pay on an unpaid fee checks three
 * stored preferences in turn: wallet access, whether a payment password exists, and whether the
 * user is the owner. A user with a password is sent to CheckPayActivity with the fee. An owner
 * without a password gets a dialog that sets one through SetPasswordTask. The dialog's input
 * fields are stored by showSetPasswordDialog and read later by pwListener, so the listener works
 * only after that method has run.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.activity.CheckPayActivity;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.PropertyFee;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.UtilString;
import com.galrezo.gardenservice.view.MyDialog;
import com.dallalin.ibulter.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PropertyFeeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, and getCount, getItem and getView read it directly, so changes made by
	 * the caller show only after the adapter is notified.
	 */
	private List<PropertyFee> propertyfees;
	private LayoutInflater inflater;

	public PropertyFeeAdapter(Context context, List<PropertyFee> p) {
		this.mContext = context;
		this.propertyfees = p;
		inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	class ViewHolder {
		TextView license_id;
		TextView date;
		TextView money;
		Button ispay;
		TextView text_fee;
	}

	@Override
	public int getCount() {
		return propertyfees.size();

	}

	@Override
	public Object getItem(int position) {
		return propertyfees.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// Child views are inflated and looked up only for a fresh row. A recycled row already
		// carries its ViewHolder in its tag, which avoids repeating the findViewById calls.
		if (view == null) {
			view = inflater.inflate(R.layout.item_pay_others, null);
			holder = new ViewHolder();
			holder.license_id = (TextView) view.findViewById(R.id.license_id);
			holder.date = (TextView) view.findViewById(R.id.text_date);
			holder.money = (TextView) view.findViewById(R.id.text_money);
			holder.ispay = (Button) view.findViewById(R.id.ispay);
			holder.text_fee = (TextView) view.findViewById(R.id.text_fee);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final PropertyFee property = propertyfees.get(position);
		holder.license_id.setVisibility(View.GONE);
		// Only the text before the first space of each date is kept, so a value holding a date and
		// a time separated by a space shows just the date. The two dates are joined with "至".
		holder.date.setText(property.getBeginDate().split(" ")[0]
				+ "至"
				+ property.getEndDate().split(" ")[0]);
		holder.money.setText(property.getAmount() + "");
		
		// Status is compared as a string, so only exactly "1.0" gets the settled label and a
		// non-clickable button. A status of "1" or "1.00" falls through to the pay branch.
		if(property.getStatus().equals("1.0")){
			holder.ispay.setText(R.string.ispay);
			holder.ispay.setBackgroundResource(R.drawable.btn02);
			holder.ispay.setClickable(false);
		}else{
			holder.ispay.setText(R.string.pay);
			holder.ispay.setBackgroundResource(R.drawable.btn01);
			holder.ispay.setClickable(true);
			holder.ispay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The preferences are read when the button is tapped rather than when the row
					// is bound, so changes made after the list is drawn apply on the next tap.
					if (GardenPreferences.getIsAcc(mContext)){
						if (GardenPreferences.getIsSetPass(mContext)) {
								Intent in = new Intent(mContext, CheckPayActivity.class);
								// Passing the fee as an extra requires PropertyFee to be
								// Serializable or Parcelable.
								in.putExtra("property", property);
								mContext.startActivity(in);

						} else {
							if (GardenPreferences.getIsowner(mContext)) {
								showSetPasswordDialog(mContext);
							} else {
								Toast.makeText(mContext, "未设置支付密码，请联系户主设置", Toast.LENGTH_LONG).show();
							}
						}
					}else{
						Toast.makeText(mContext, "您无权使用钱包，请联系户主开通", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
		return view;
	}
	
	/**
	 * Builds the password dialog and keeps its two input fields in firstPW and secondPW, replacing
	 * any fields from an earlier dialog. The same pwListener handles both buttons.
	 */
	private void showSetPasswordDialog(Context activity) {
		MyDialog.Builder dialog = new MyDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.system_message));
		// The subtitle is today's date, formatted as year.month.day.
		dialog.setTitle1(new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
		dialog.setHeightRec(0.5f);
		dialog.setConfirmButton(activity.getString(R.string.confirm),pwListener);
		dialog.setBackButton(activity.getString(R.string.cancel), pwListener);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.set_pay_password, null);
		firstPW = (EditText) contentView.findViewById(R.id.first_PW);
		secondPW = (EditText) contentView.findViewById(R.id.second_pw);
		dialog.setContentView(contentView);
		dialog.create();
	}

	private EditText firstPW;
	private EditText secondPW;
	/**
	 * Shared by both dialog buttons. Only the confirm button validates and acts on the outcome.
	 */
	private DialogInterface.OnClickListener pwListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Validation applies to the confirm button only. Both entries must be non-empty, at
			// least six characters long and equal. For example, "12345" entered twice fails the
			// length test, while "123456" and "123457" pass that test but fail the match. Each
			// failure shows a toast and leaves isPw false.
			String firstPass = firstPW.getText().toString();
			String secondPass = secondPW.getText().toString();
			boolean isPw = true;
			if (which != DialogInterface.BUTTON_POSITIVE) {
				isPw = false;
			} else if (!("".equals(firstPass)) && firstPass != null) {
				if (!("".equals(secondPass)) && secondPass != null) {
					if (firstPass.length() >= 6
							&& secondPass.length() >= 6) {
						if (!firstPass.equals(secondPass)) {
							isPw = false;
							UtilString.showToast(mContext, "两次密码不相同");
						}
					} else {
						isPw = false;
						UtilString.showToast(mContext, "密码长度不对");
					}
				} else {
					isPw = false;
					UtilString.showToast(mContext, "密码不可为空");
				}
			} else {
				isPw = false;
				UtilString.showToast(mContext, "密码不可为空");
			}

			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// The dialog closes on confirm whether or not the input was valid, so a rejected
				// password means reopening the dialog from the pay button.
				dialog.dismiss();
				if (isPw) {
					new SetPasswordTask().execute(firstPass);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the current uid, token and new password to the password init endpoint off the main
	 * thread, then reports the outcome on the main thread.
	 */
	class SetPasswordTask extends AsyncTask<String, Void, Result> {

		@Override
		protected Result doInBackground(String... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(mContext).toString());
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("password",
					params[0]);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			return web.doPost("user/account/password/init.json", param);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// A code of 0 counts as success. Recording it in preferences makes the next pay tap go
			// straight to CheckPayActivity instead of this dialog.
			if (result.getCode() == 0) {
				UtilString.showToast(mContext, "设置密码成功");
				GardenPreferences.setIsSetPass(mContext, true);
			} else {
				UtilString.showToast(mContext, "设置密码失败");
			}
		}
	}
}
