/*
 * Lists parking fee records, each with a plate note, a date range, an amount and a pay button
 * whose state depends on the record's status text. Tapping pay on an unpaid record checks wallet
 * access and whether a payment password exists. With both, it opens CheckPayActivity with the
 * record; an owner without a password gets a dialog to set one, and anyone else gets a toast. The
 * dialog's two EditTexts are kept in fields so the shared pwListener can read them. A valid entry
 * starts SetPasswordTask, which posts the password and, on success, records that one is set.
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
import com.galrezo.gardenservice.model.CarFee;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.UtilString;
import com.galrezo.gardenservice.view.MyDialog;
import com.dallalin.ibulter.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 停车费用适配器
 */
public class CarfeesAdapter extends BaseAdapter {
	private Context mContext;
	private List<CarFee> carfees;
	private LayoutInflater inflater;
	/**
	 * These point at the fields of the most recent password dialog; pwListener reads whatever they
	 * hold when a button is pressed.
	 */
	private EditText firstPW;
	private EditText secondPW;

	public CarfeesAdapter(Context context, List<CarFee> carfees) {
		super();
		this.mContext = context;
		this.carfees = carfees;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return carfees.size();
	}

	@Override
	public Object getItem(int position) {
		return carfees.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pay_others, null);
			holder = new ViewHolder();
			holder.license_id = (TextView) convertView
					.findViewById(R.id.license_id);
			holder.date = (TextView) convertView.findViewById(R.id.text_date);
			holder.money = (TextView) convertView.findViewById(R.id.text_money);
			holder.ispay = (Button) convertView.findViewById(R.id.ispay);
			holder.text_fee = (TextView) convertView
					.findViewById(R.id.text_fee);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CarFee carfee = carfees.get(position);
		holder.text_fee.setText("停车费");
		holder.license_id.setText(carfee.getNote());
		// Only the text before the first space of each date is shown, so any time part is dropped,
		// and the two dates are joined by 至.
		holder.date.setText(carfee.getBeginDate().split(" ")[0] + "至"
				+ carfee.getEndDate().split(" ")[0]);
		holder.money.setText(carfee.getAmount() + "");
		System.out.println(carfee.getStatus());
		// Status is compared as trimmed text: 1.0 shows a disabled paid button, and 0.0 shows an
		// enabled pay button with the click handler.
		if (carfee.getStatus().trim().equals("1.0")) {
			holder.ispay.setText(R.string.ispay);
			holder.ispay.setBackgroundResource(R.drawable.btn02);
			holder.ispay.setClickable(false);
		} else if ( carfee.getStatus().trim().equals("0.0")) {
			holder.ispay.setText(R.string.pay);
			holder.ispay.setBackgroundResource(R.drawable.btn01);
			holder.ispay.setClickable(true);
			holder.ispay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks run in order: wallet access, then whether a password is set, then
					// whether the user is the owner. Only an account with access and a password
					// reaches CheckPayActivity.
					if (GardenPreferences.getIsAcc(mContext)) {
						if (GardenPreferences.getIsSetPass(mContext)) {
							Intent in = new Intent(mContext,
	                                CheckPayActivity.class);
							// The whole CarFee goes into the Intent, so it must be Serializable or
							// Parcelable for putExtra to accept it.
							in.putExtra("carfee", carfee);
							mContext.startActivity(in);
						} else {
	                        if(GardenPreferences.getIsowner(mContext)){
	                            showSetPasswordDialog(mContext);
	                        }else{
	                            Toast.makeText(mContext, "未设置支付密码，请联系户主设置",
	                                    Toast.LENGTH_LONG).show();
	                        }
						}
					} else {
						Toast.makeText(mContext, "您无权使用钱包，请联系户主开通", Toast.LENGTH_LONG).show();
					}

				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		TextView text_fee;
		TextView license_id;
		TextView date;
		TextView money;
		Button ispay;
	}
	/**
	 * 设置密码
	 */
	private void showSetPasswordDialog(Context activity) {
		MyDialog.Builder dialog = new MyDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.system_message));
		dialog.setTitle1(new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
		dialog.setHeightRec(0.5f);
		// Both buttons share pwListener, which tells them apart by the which argument.
		dialog.setConfirmButton(activity.getString(R.string.confirm),
				pwListener);
		dialog.setBackButton(activity.getString(R.string.cancel), pwListener);
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.set_pay_password, null);
		firstPW = (EditText) contentView.findViewById(R.id.first_PW);
		secondPW = (EditText) contentView.findViewById(R.id.second_pw);
		dialog.setContentView(contentView);
		dialog.create();
	}

	/**
	 * 设置密码对话框按钮监听
	 */
	private DialogInterface.OnClickListener pwListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Validation runs for every button but only matters for the positive one. isPw stays
			// true only when both entries are non-empty, at least 6 characters long and equal.
			// Example: 12345 typed twice fails the length check.
			boolean isPw = true;
			String p1 = firstPW.getText().toString();
			String p2 = secondPW.getText().toString();

			if (which != DialogInterface.BUTTON_POSITIVE) {
				isPw = false;
			} else if ("".equals(p1) || p1 == null) {
				UtilString.showToast(mContext, "密码不可为空");
				isPw = false;
			} else {
				if ("".equals(p2) || p2 == null) {
					UtilString.showToast(mContext, "密码不可为空");
					isPw = false;
				} else {
					if (p1.length() < 6 || p2.length() < 6) {
						UtilString.showToast(mContext, "密码长度不对");
						isPw = false;
					} else if (!p1.equals(p2)) {
						UtilString.showToast(mContext, "两次密码不相同");
						isPw = false;
					}
				}
			}

			// The positive button closes the dialog even when validation fails, so the user must
			// tap pay again to retry; the task starts only when isPw is true.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				if (isPw) {
					// The password is passed as the task's only parameter and read back as
					// params[0].
					new SetPasswordTask().execute(p1);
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
	 * 设置支付密码任务
	 * 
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

			Result result = web
					.doPost("user/account/password/init.json", param);

			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);

			// Code 0 means success; the stored flag is set so the next pay tap goes straight to
			// CheckPayActivity.
			if (result.getCode() == 0) {
				UtilString.showToast(mContext, "设置密码成功");
				GardenPreferences.setIsSetPass(mContext, true);
			} else {
				UtilString.showToast(mContext, "设置密码失败");
			}

		}
	}
}
