/*
 * Shows a payment screen for the site and user passed in the intent, where a radio group switches
 * the one list view between recharge records, parking fees and property fees. Each switch starts
 * an async task that fetches its list with the stored uid and token, saves it in a shared field
 * and binds a new adapter; the parking and property tasks also show or hide the pay button
 * depending on unpaid items. The pay button branches on pay_type, which the radio listener sets:
 * recharge opens another screen, while the fee types check wallet access and a payment password,
 * sum the unpaid items and hand the total and ids to CheckPayActivity. With no password set, an
 * owner gets a dialog whose confirm handler validates the input and posts it through
 * SetPasswordTask. onResume reloads whichever tab is checked.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.CarfeesAdapter;
import com.galrezo.gardenservice.adapter.ChargeAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.adapter.PayOwnerTask;
import com.galrezo.gardenservice.adapter.PropertyFeeAdapter;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.CarFee;
import com.galrezo.gardenservice.model.Charge;
import com.galrezo.gardenservice.model.PropertyFee;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.util.UtilString;
import com.galrezo.gardenservice.view.MyDialog;
import com.galrezo.gardenservice.view.MyListView;
import com.dallalin.ibulter.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

//支付界面
public class PayActivity extends BaseActivity {
	/**
	 * Both activity and context hold this instance; activity goes to the task constructors,
	 * context to dialogs, adapters and preference calls.
	 */
	private Activity activity;
	ImageView hdtz_image;
	TextView hdtz_titletext;
	TextView hdtz_titleintro;
	TextView hdtz_address;
	TextView address;
	Button btn_pay;
	Site site;
	User user;
	/**
	 * The three lists are replaced by the matching fetch task when its request succeeds; the pay
	 * click sums fees or propertys, so it uses whatever the last completed fetch stored.
	 */
	List<Charge> charges = new ArrayList<Charge>();
	List<CarFee> fees = new ArrayList<CarFee>();
	List<PropertyFee> propertys = new ArrayList<PropertyFee>();
	Result result;
	Context context;
	/**
	 * One progress dialog field is shared by all three fetch tasks: each onPreExecute stores a new
	 * one, and onPostExecute dismisses the one the field holds.
	 */
	ProgressDialog dialog;
	RadioButton radio_card, radio_park, radio_property;
	ChargeAdapter adapter;
	CarfeesAdapter adapter1;
	PropertyFeeAdapter adapter2;
	MyListView pay_listview;
	RadioGroup chose_paytype;
	// 支付方式 1一卡通，2物业费，3停车费
	int pay_type = 1;
	/**
	 * Built by the pay click. For example, unpaid fees of 30.0 (id 7) and 20.5 (id 9) give amount
	 * 50.5 and id "7,9,", with a trailing comma.
	 */
	double amount = 0;
	String id = "";
	/**
	 * Both fields are set each time showSetPasswordDialog inflates its layout, and pwListener
	 * reads them, so that dialog must be built before the listener can fire.
	 */
	private EditText firstPW;
	private EditText secondPW;
	
	ActivityTitle title;
	private NearByStoreDetailActivity.NoticeDialog noticeDialog; 

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		context = this;
		activity = this;
		// site and user must be in the intent extras, because initView dereferences both.
		site = (Site) getIntent().getSerializableExtra("site");
		user = (User) getIntent().getSerializableExtra("user");
		// findView must run before initView, which writes to address and uses btn_pay.
		findView();
		initView();
		new PayOwnerTask(context).execute();

	}

	private void findView() {
		title = new ActivityTitle(this);
		title.initView(null, "缴费充值" );
		pay_listview = (MyListView) findViewById(R.id.pay_listview);
		chose_paytype = (RadioGroup) findViewById(R.id.chose_paytype);
		radio_card = (RadioButton) findViewById(R.id.radio_card);
		radio_park = (RadioButton) findViewById(R.id.radio_park);
		radio_property = (RadioButton) findViewById(R.id.radio_property);
		address = (TextView) findViewById(R.id.address);
		btn_pay = (Button) findViewById(R.id.btn_pay);
	}

	@Override
	protected void onResume() {
		// The totals are cleared here, when the screen returns, and again at each pay click
		// before the fees are summed.
		amount = 0;
		id = "";
		// onResume also runs right after onCreate, so the first list load starts here for
		// whichever radio the layout checks. At most one fetch starts; if no radio is checked,
		// none does.
		if (radio_card.isChecked()) {
			new GetChargeTask(activity).execute();
		} else if (radio_park.isChecked()) {
			new GetParkFee(activity).execute();
		} else if (radio_property.isChecked()) {
			new GetPropertyTask(activity).execute();
		}
		super.onResume();
	}

	private void initView() {
		address.setText(user.getPublicAddress());
		hdtz_image = (ImageView) findViewById(R.id.hdtz_image);
		hdtz_titletext = (TextView) findViewById(R.id.hdtz_titletext);
		hdtz_titleintro = (TextView) findViewById(R.id.hdtz_titleintro);
		hdtz_address = (TextView) findViewById(R.id.hdtz_address);
		hdtz_address.setText(site.getSiteAddress());
		ImageLoader imageloader = new ImageLoader(this);
		imageloader.DisplayImage(site.getLogoUrl(),hdtz_image, false);
		hdtz_titletext.setText(site.getSiteName());
		hdtz_titleintro.setText(site.getSignature());
		chose_paytype
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only the recharge branch forces the button visible; the parking and
						// property fetches set its visibility themselves when they finish.
						switch (checkedId) {
						case R.id.radio_card:
							new GetChargeTask(activity).execute();
							btn_pay.setText("立即充值");
							btn_pay.setVisibility(View.VISIBLE);
							pay_type = 1;
							break;
						case R.id.radio_park:
							new GetParkFee(activity).execute();
							btn_pay.setText("立即缴纳");
							pay_type = 3;
							break;
						case R.id.radio_property:
							new GetPropertyTask(activity).execute();
							btn_pay.setText("立即缴纳");
							pay_type = 2;
							break;
						}
					}
				});
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pay_type == 1) {
					// 跳转到支付界面
					noticeDialog = new NearByStoreDetailActivity.NoticeDialog(context);
					// When the flag is set, the notice is shown and the setter is called, without
					// opening PayMentActivity; otherwise the click goes straight to
					// PayMentActivity.
					if (GardenPreferences.getIsFristGetCard(context)) {
						noticeDialog.showNoticeDialog();
						GardenPreferences.setIsFristGetCard(context);
					}else {
						startActivity(new Intent(PayActivity.this,PayMentActivity.class));
					}
				} else if (pay_type == 3) {
					// Both fee branches need wallet access first, then a payment password; without
					// a password, only an owner is offered the set-password dialog.
					if (GardenPreferences.getIsAcc(context)) {
						// 支付停车费
						// 判断是否设置了支付密码
						if (GardenPreferences.getIsSetPass(context)) {
							Intent in = new Intent(context, CheckPayActivity.class);
							amount = 0;
							id = "";
							// Only fees whose trimmed status text equals "0.0" are summed; the
							// check is a string comparison, so a status of "0" would not match.
							for (int i = 0; i < fees.size(); i++) {
								String code = fees.get(i).getStatus()+ "zhuan";
								Log.d("code", code);
								if (fees.get(i).getStatus().trim().equals("0.0")) {
									amount += fees.get(i).getAmount();
									id = id+fees.get(i).getCarFeeId()+",";
								}
							}
							Log.d("code", amount + id);
							// The "type" extra tells CheckPayActivity which kind of fee the ids
							// belong to: "carfees" here, "propertys" in the property branch.
							in.putExtra("type", "carfees");
							in.putExtra("amount", amount);
							in.putExtra("id", id);
							startActivity(in);
						} else {
							// 判断是否是户主
							if (GardenPreferences.getIsowner(context)) {
								showSetPasswordDialog(context);
							} else {
								Toast.makeText(context, "未设置支付密码，请联系户主设置",
										Toast.LENGTH_LONG).show();
							}

						}
					} else {
						Toast.makeText(context, "您无权使用钱包，请联系户主开通",
								Toast.LENGTH_LONG).show();
					}
				} else if (pay_type == 2) {
					if (GardenPreferences.getIsAcc(context)) {
						// 支付物业费
						if (GardenPreferences.getIsSetPass(context)) {
							Intent in = new Intent(context, CheckPayActivity.class);
							amount = 0;
							id = "";
							// Same summing as the parking branch, using property fee ids.
							for (int i = 0; i < propertys.size(); i++) {
								if (propertys.get(i).getStatus().trim().equals("0.0")) {
									amount += propertys.get(i).getAmount();
									id = id+propertys.get(i).getPropertyFeeId()+",";
								}
							}
							in.putExtra("type", "propertys");
							in.putExtra("amount", amount);
							in.putExtra("id", id);
							startActivity(in);
						} else {
							if (GardenPreferences.getIsowner(context)) {
								showSetPasswordDialog(context);
							} else {
								Toast.makeText(context, "未设置支付密码，请联系户主设置",
										Toast.LENGTH_LONG).show();
							}

						}
					} else {
						Toast.makeText(context, "您无权使用钱包，请联系户主开通",
								Toast.LENGTH_LONG).show();
					}
				}

			}
		});
	}
	@SuppressLint("SimpleDateFormat")
	private void showSetPasswordDialog(Context activity) {
		MyDialog.Builder dialog = new MyDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.system_message));
		// The second title line is today's date in year.month.day form.
		dialog.setTitle1(new SimpleDateFormat("yyyy.MM.dd")
				.format(new Date()));
		dialog.setHeightRec((float) 0.5);
		// Confirm and cancel share pwListener, which tells them apart by the button code.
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
	 * Expects the new password as the first execute argument, a String; pwListener passes it.
	 */
	class SetPasswordTask extends MyAsyncTask {

		public SetPasswordTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair uidPair = new BasicNameValuePair("uid",
					GardenPreferences.getUid(context).toString());
			BasicNameValuePair tokenPair = new BasicNameValuePair("token",
					GardenPreferences.getToken(context));
			BasicNameValuePair pwpair = new BasicNameValuePair("password",
					(String) params[0]);
			param.add(uidPair);
			param.add(tokenPair);
			param.add(pwpair);
			// Posts uid, token and password as form pairs, unlike the fetch tasks, which send a
			// map with doGet.
			return web.doPost("user/account/password/init.json", param);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Code 0 means success; the local flag then lets the next pay click go straight to
			// CheckPayActivity without the dialog.
			if (result.getCode() == 0) {
				UtilString.showToast(context, "设置密码成功");
				GardenPreferences.setIsSetPass(context, true);
			} else {
				UtilString.showToast(context, "设置密码失败");
			}
		}

	}

	// 交易记录
	class GetChargeTask extends MyAsyncTask {

		public GetChargeTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// Replaces the shared dialog field, which onPostExecute dismisses.
			dialog = new ProgressDialog(context);
			dialog.setMessage("加载充值记录...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			// The response is also kept in the result field as well as returned.
			result = WebServiceManager.getInstance().doGet(
					"user/account/charge/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			// On a non-zero code, or if parsing throws, the old list and adapter stay in place.
			if (result.getCode() == 0) {
				try {
					charges = Charge.deserializate(result);
					adapter = new ChargeAdapter(context, charges);
					pay_listview.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The superclass hook runs after the dialog is dismissed and the list is bound.
			super.onPostExecute(result);
		}
	}

	// 停车缴费
	class GetParkFee extends MyAsyncTask {

		public GetParkFee(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage("获取停车费...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			result = WebServiceManager.getInstance().doGet("fee/car/list.json",
					param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				try {
					// Replaces the list the parking pay click sums, and binds a fresh adapter to
					// the shared list view.
					fees = CarFee.deserializate(result);
					adapter1 = new CarfeesAdapter(context, fees);
					pay_listview.setAdapter(adapter1);
					List<CarFee> payFees = new ArrayList<CarFee>();
					// The button shows only when at least one fee has status "0.0": statuses "1.0"
					// and "0.0" show it; an empty list or all "1.0" hides it.
					if (fees.size() != 0) {
						for (int i = 0; i < fees.size(); i++) {
							if (fees.get(i).getStatus().trim().equals("0.0")) {
								payFees.add(fees.get(i));
							}
						}
						if (payFees.size() == 0) {
							btn_pay.setVisibility(View.GONE);
						}else {
							btn_pay.setVisibility(View.VISIBLE);
						}
					} else {
						btn_pay.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	// 物业缴费
	class GetPropertyTask extends MyAsyncTask {

		public GetPropertyTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage("获取物业费...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			result = WebServiceManager.getInstance().doGet(
					"fee/property/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				try {
					// Replaces the list the property pay click sums.
					propertys = PropertyFee.deserializate(result);
					adapter2 = new PropertyFeeAdapter(context, propertys);
					pay_listview.setAdapter(adapter2);
					List<PropertyFee> payFees = new ArrayList<PropertyFee>();
					// Same visibility rule as the parking task, applied to property fees.
					if (propertys.size() != 0) {
						for (int i = 0; i < propertys.size(); i++) {
							if (propertys.get(i).getStatus().trim().equals("0.0")) {
								payFees.add(propertys.get(i));
							}
						}
						if (payFees.size() == 0) {
							btn_pay.setVisibility(View.GONE);
						}else {
							btn_pay.setVisibility(View.VISIBLE);
						}
					} else {
						btn_pay.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Used by both dialog buttons; the validation result decides whether a request is sent.
	 */
	private DialogInterface.OnClickListener pwListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The checks run only for the confirm button. Both fields must be non-empty, at least 6
			// characters long, and equal.
			boolean isPw = true;
			// Both fields are read before the button check, so the inputs from
			// showSetPasswordDialog must exist even when cancel is tapped.
			String first = firstPW.getText().toString();
			String second = secondPW.getText().toString();
			if (which != DialogInterface.BUTTON_POSITIVE) {
				isPw = false;
			} else if ("".equals(first) || first == null) {
				isPw = false;
				UtilString.showToast(context, "密码不可为空");
			} else if ("".equals(second) || second == null) {
				isPw = false;
				UtilString.showToast(context, "密码不可为空");
			} else if (first.length() < 6 || second.length() < 6) {
				isPw = false;
				UtilString.showToast(context, "密码长度不对");
			} else if (!first.equals(second)) {
				isPw = false;
				UtilString.showToast(context, "两次密码不相同");
			}
			// Both buttons close the dialog. Only a confirm with valid input starts
			// SetPasswordTask; after a failed check a toast shows and the user must tap pay again
			// to reopen the dialog.
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				if (isPw) {
					// first is sent; at this point it equals second.
					new SetPasswordTask(activity).execute(first);
				}
				break;
			}
		}
	};
}
