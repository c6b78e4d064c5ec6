/*
 * Shows a bill for either one parking fee or one property fee (or a combined "all fees" payment),
 * takes a six-digit payment password and pays from the iButler wallet. onCreate reads the fee from
 * the Intent, findView starts the wallet balance fetch, and initView fills the labels and sets
 * pay_type. The pay button opens the password dialog. Its confirm button starts PayTask, which
 * picks the endpoint from pay_type and sends the MD5 of the collected password. On success a
 * receipt dialog shows the remaining balance and closes the screen when confirmed.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.CarFee;
import com.galrezo.gardenservice.model.PropertyFee;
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

/**
 * 支付界面
 */
public class CheckPayActivity extends BaseActivity{
	
	private Activity activity;
	/**标题**/
	ActivityTitle title;
	TextView text_number;
	TextView number;
	TextView time;
	TextView price;
	TextView total_price;
	
	LinearLayout layout_detail;
	
	/**iButler余额**/
	TextView ibutler_balance;
	TextView pay_over;
	RadioButton radio_payibutler;
	Button btn_pay;
	
	TextView fee_type;
	
	/**
	 * Amount being paid: from the fee object, or from the "amount" extra when a combined payment
	 * is requested.
	 */
	Double amount;
	ProgressDialog dialog;

	Context mContext;
	
	PropertyFee property;
	CarFee carfee;
	/**
	 * For combined payments, the fee ids from the "id" extra with the last character removed; used
	 * as the id parameter in PayTask.
	 */
	String id;
	
	/**
	 * Both the title label and the key that PayTask matches exactly to choose the endpoint and the
	 * id parameter, so the four literal values must stay in sync with initView.
	 */
	String pay_type;
	com.galrezo.gardenservice.result.Result result;
	
	/**
	 * Wallet balance; stays null until GetIButlerTask succeeds, and then the receipt omits the
	 * remaining balance.
	 */
	Double balance ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkpay);
		mContext = this;
		activity = this;
		// Both extras are checked in turn, so if both are present the property amount overwrites
		// the car amount, while initView gives the car fee priority for pay_type.
		if(getIntent().getSerializableExtra("carfee") != null){
			carfee = (CarFee) getIntent().getSerializableExtra("carfee");
			amount = carfee.getAmount();
		}
		if (getIntent().getSerializableExtra("property") != null){
			property = (PropertyFee) getIntent().getSerializableExtra("property");
			amount = property.getAmount();
		}
		findView();
		initView();
		
	}
	
	private void findView() {
		title = new ActivityTitle(this);
		text_number = (TextView) findViewById(R.id.text_number);
		number = (TextView) findViewById(R.id.number);
		time = (TextView) findViewById(R.id.time);
		price = (TextView) findViewById(R.id.price);
		total_price = (TextView) findViewById(R.id.total_price);
		ibutler_balance = (TextView) findViewById(R.id.ibutler_balance);
		pay_over = (TextView) findViewById(R.id.pay_over);
		radio_payibutler = (RadioButton) findViewById(R.id.radio_payibutler);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		fee_type = (TextView)findViewById(R.id.fee_type);
		// Starts the balance request while the views are still being looked up; its result only
		// writes to ibutler_balance, which is already assigned at this point.
		new GetIButlerTask(activity).execute();
		layout_detail = (LinearLayout)findViewById(R.id.layout_detail);
		
	}
	
	/**********************************************支付密码**********************************************************/
	
	private void showPassWordDialog() {
		// The dialog content comes from initPW, which resets ps and the six boxes each time, so
		// reopening the dialog starts a fresh password.
		MyDialog.Builder dialog = new  MyDialog.Builder(mContext);
		dialog.setTitle("系统消息");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		dialog.setTitle1(sdf.format(new Date()));
		dialog.setConfirmButton(R.string.confirm, pwListener);
		dialog.setBackButton(R.string.cancel, pwListener);
		dialog.setContentView(initPW()); // 添加输入密码的dialog
		dialog.create();

	}
	
	android.content.DialogInterface.OnClickListener pwListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {

			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				// PayTask reads ps as it stands when the user confirms, so the password must be
				// entered before pressing confirm.
				new PayTask(activity).execute();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				// Clears the partly typed password so a later attempt does not append to it.
				ps = "";
				dialog.dismiss();
				break;

			}
		}
	};
	EditText e1,e2,e3,e4,e5,e6;
	EditText[] arr;
	/**
	 * Password built one character per box by the TextWatcher; hashed with MD5 in PayTask.
	 */
	String ps ="";
	
	private View initPW() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.password_dialog, null);
		ps = "";
		
		e1 = (EditText) contentView.findViewById(R.id.e1);
		e2 = (EditText) contentView.findViewById(R.id.e2);
		e3 = (EditText) contentView.findViewById(R.id.e3);
		e4 = (EditText) contentView.findViewById(R.id.e4);
		e5 = (EditText) contentView.findViewById(R.id.e5);
		e6 = (EditText) contentView.findViewById(R.id.e6);
		
		TextView name = (TextView) contentView.findViewById(R.id.submit_formName);
		TextView id = (TextView)contentView.findViewById(R.id.submit_formid);
		id.setVisibility(View.GONE);
		
		name.setText("使用ibulter钱包支付"+pay_type+amount+"元");
		
		arr = new EditText[] { e1, e2, e3, e4, e5, e6 };
		// Clearing runs before the watcher is attached, so the emptied boxes do not add anything
		// to ps.
		initfocus();
		for (int i = 0; i < arr.length; i++) {
			arr[i].addTextChangedListener(twc);
			if(i!=0){
				// Only the first box can take touch focus; the watcher unlocks the next box after
				// each character.
				arr[i].setFocusableInTouchMode(false);
			}
		}
		return contentView;
	}
	
	// 接触文本输入监听类
	TextWatcher twc = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int k =0;
			// Filled boxes have been made unfocusable, so requestFocus fails for them and succeeds
			// on the first unfilled box; that box's index becomes k and its new text is appended
			// to ps. For example, after two digits boxes 0 and 1 refuse focus, box 2 accepts it,
			// and k is 2.
			for (int i = 0; i < arr.length; i++) {
				
				if (arr[i].requestFocus()) {
					ps = ps+s.toString();
					k = i;
					// arr[i]成功拿到焦点后，在让它变成"*"
					arr[i].setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					arr[i].setFocusable(false);
					break;
				}
			}
			// if just input one number
			// then set the corresponding text View will be focus
			if (k + 1 < arr.length) {
				
				arr[k + 1].setFocusable(true);
				arr[k + 1].setFocusableInTouchMode(true);
				arr[k + 1].requestFocus();
			}
			// if all editText be edit
			// then close keyboard
			if(k+1==arr.length){
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive()) {
					ps = ps.substring(0, arr.length);
					//协助键消失
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * 清空所有输入框，并让第一个输入框获得焦点
	 */
	void initfocus(){
		for (int i = 0; i < arr.length; i++) {
			arr[i].setText("");
		}
		e1.setFocusable(true);
		e1.setFocusableInTouchMode(true);
		e1.requestFocus();
	}
	
	/**********************************************支付密码**********************************************************/
	
	private void initView() {
		if(carfee != null){
			pay_type = "停车费";
			text_number.setText("车牌：");
			number.setText(carfee.getNote());
			// Keeps only the text before the first space of each date, so a value with a time part
			// shows just its date part.
			time.setText(carfee.getBeginDate().split(" ")[0]+"至"+carfee.getEndDate().split(" ")[0]);
			price.setText(""+carfee.getAmount());
			total_price.setText(""+carfee.getAmount());
		}else if(property != null){
			pay_type = "物业费";
			text_number.setText("户号：");
			number.setText(property.getNote());
			time.setText(property.getBeginDate().split(" ")[0]+"至"+property.getEndDate().split(" ")[0]);
			price.setText(""+property.getAmount());
			total_price.setText(""+property.getAmount());
		}
			// A "type" extra switches to a combined payment: the amount comes from the extra (0.00
			// if missing), the detail block is hidden, and "carfees" selects all parking fees
			// while any other value selects all property fees. The id has its last character
			// dropped, so "3,7," becomes "3,7".
			if(getIntent().getStringExtra("type") != null){
				id = getIntent().getStringExtra("id");
				id = id.substring(0, id.length() - 1);
				amount = getIntent().getDoubleExtra("amount", 0.00);
				total_price.setText(""+amount);
				layout_detail.setVisibility(View.GONE);
				if(getIntent().getStringExtra("type").equals("carfees")){
					pay_type = "所有停车费";
				}else{
					pay_type = "所有物业费";
				}
			}
		
		title.initView(null, pay_type);
		fee_type.setText(pay_type);
		
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPassWordDialog();
			}
		});
	}
	/**
	 * 弹出支付成功窗口
	 * @param paytype
	 */
	private void createDialog(String paytype) {
		MyDialog.Builder dialog = new  MyDialog.Builder(this);
		dialog.setTitle(getString(R.string.system_message));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		dialog.setTitle1(sdf.format(new Date()));

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_pay_success, null);
		
		TextView heading1 = (TextView) contentView
				.findViewById(R.id.heading1);
		heading1.setText("类别");
		TextView heading2 = (TextView) contentView
				.findViewById(R.id.heading2);
		heading2.setText("成交时间");
		TextView heading3 = (TextView) contentView
				.findViewById(R.id.heading3);
		heading3.setText("银行名称");
		heading3.setVisibility(View.GONE);
		TextView heading4 = (TextView) contentView
				.findViewById(R.id.heading4);
		heading4.setText("当前状态");
		TextView heading5 = (TextView) contentView
				.findViewById(R.id.heading5);
		heading5.setText("iButler余额");
		// 真实数据，将字段填充

		// 交易信息
		TextView content1 = (TextView) contentView
				.findViewById(R.id.content1);
		// A single fee adds its begin date in brackets. A combined payment has no fee object and
		// shows only the label.
		if(carfee != null){
			content1.setText(pay_type+"("+carfee.getBeginDate()+")");
		}else if(property != null){
			content1.setText(pay_type+"("+property.getBeginDate()+")");
		}else{
			content1.setText(pay_type);
		}
		TextView content2 = (TextView) contentView
				.findViewById(R.id.content2);
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		content2.setText(sdf1.format(new Date()));
		TextView content3 = (TextView) contentView
				.findViewById(R.id.content3);
		content3.setText("广发银行");
		content3.setVisibility(View.GONE);
		TextView content4 = (TextView) contentView
				.findViewById(R.id.content4);
		content4.setText("交易成功");

		RelativeLayout layout_less = (RelativeLayout) contentView
				.findViewById(R.id.layout_less);
			layout_less.setVisibility(View.GONE);
			TextView dialog_success_remain = (TextView) contentView
					.findViewById(R.id.dialog_success_remain);
			// Remaining balance is worked out locally from the fetched balance, e.g. 100.0 minus
			// 30.5 shows 69.5; it is not read back from the server.
			if (balance != null) {
				dialog_success_remain.setText(balance-amount+"");
			}
			
		TextView dialog_success_payed = (TextView) contentView
				.findViewById(R.id.dialog_success_payed);
		dialog_success_payed.setText(amount+"");
		
		dialog.setConfirmButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the receipt closes the payment screen.
						finish();
					}
				});

		dialog.setContentView(contentView);
		dialog.create();
	}
	
	/**
	 * 立即支付
	 */
	class PayTask extends MyAsyncTask {

		public PayTask(Activity context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			// Shared dialog field; onPostExecute dismisses this same instance.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("支付中...");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Result doInBackground(Object... arg0) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					"" + GardenPreferences.getUid(mContext));
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			// Wallet payment is sent as payment type "1", together with the uid and token stored
			// in GardenPreferences.
			BasicNameValuePair b4 = new BasicNameValuePair("paymentType",
					"1");
			BasicNameValuePair b5 = new BasicNameValuePair("password",
					UtilString.md5(ps));
			// Single fees send their own id; combined payments send the joined id string under the
			// same parameter name to the same endpoint.
			if(pay_type.equals("物业费")){
				//1.支付物业费
				BasicNameValuePair b3 = new BasicNameValuePair(
						"propertyFeeId", "" + property.getPropertyFeeId());
				param.add(b1);
				param.add(b2);
				param.add(b3);
				param.add(b4);
				param.add(b5);
				result = WebServiceManager.getInstance().doPost(
						"fee/property/pay.json", param);
			}else if(pay_type.equals("停车费")){
				//2.支付停车费
				System.out.println(""+carfee.getCarFeeId());
				BasicNameValuePair b3 = new BasicNameValuePair(
						"carFeeId", "" + carfee.getCarFeeId());
				param.add(b1);
				param.add(b2);
				param.add(b3);
				param.add(b4);
				param.add(b5);
				result = WebServiceManager.getInstance().doPost(
						"fee/car/pay.json", param);
			}else if(pay_type.equals("所有停车费")){
				//3.支付所有停车费
				System.out.println(""+id);
				BasicNameValuePair b3 = new BasicNameValuePair(
						"carFeeId", id);
				param.add(b1);
				param.add(b2);
				param.add(b3);
				param.add(b4);
				param.add(b5);
				result = WebServiceManager.getInstance().doPost(
						"fee/car/pay.json", param);
			}else if(pay_type.equals("所有物业费")){
				//4.支付所有物业费
				System.out.println(""+id);
				BasicNameValuePair b3 = new BasicNameValuePair(
						"propertyFeeId", id);
				param.add(b1);
				param.add(b2);
				param.add(b3);
				param.add(b4);
				param.add(b5);
				result = WebServiceManager.getInstance().doPost(
						"fee/property/pay.json", param);
			}
			
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			// Code 0 shows the receipt. -1022 closes the screen and reports a wrong payment
			// password. Any other code shows the server's error message and keeps the screen open.
			if(result.getCode()==0){
				createDialog(pay_type);
			}else if(result.getCode()==-1022){
				finish();
				Toast.makeText(mContext, "支付密码错误", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext,result.getErrorMsg(), Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 获取iButler余额
	 */
	class GetIButlerTask extends MyAsyncTask {

		public GetIButlerTask(Activity context) {
			super(context);
		}

		@Override
		protected Result doInBackground(Object... arg0) {
			WebServiceManager web = WebServiceManager.getInstance();

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", GardenPreferences.getUid(mContext));
			map.put("token", GardenPreferences.getToken(mContext));

			return web.doGet(
					"user/account/balance.json", map);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// The balance is read by parsing the result's string form as a double; otherwise
			// balance stays null.
			if (result.getCode() == 0 && result.isReslutEmpty()) {
				balance = Double.parseDouble(result.getResult().toString());
				ibutler_balance.setText(balance+"");
			}
		}

	}
}
