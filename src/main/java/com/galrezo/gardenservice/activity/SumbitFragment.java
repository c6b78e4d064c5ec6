/*
 * Shows a group-buy order summary and pays for it from the iBulter wallet through a chain of
 * dialogs and background requests. onCreateView fills price, quantity, total and address from the
 * fragment arguments, and onResume fetches the balance to show what is still owed. Confirming
 * payment posts a join request whose order id goes into formID; the handler then drives each step
 * by message code: 4 checks whether a pay password exists, 291 asks for one or explains why none
 * can be set, 3 opens the six-box password entry, and 1 shows the receipt after PayTask succeeds.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.Product;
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

public class SumbitFragment extends Fragment {
	private TextView price; 
	private TextView number,address;
	private TextView sureTotalMoney;
	private TextView needPayMoney;
	private TextView totalMoney;
	private Activity activity;
	private Product product;
	private View view;
	private Button makeSureButton;
	private TextView iBulterMoney;
	/**
	 * Amount still owed after the wallet balance is subtracted, floored at zero; set by
	 * GetIButlerTask and shown in needPayMoney.
	 */
	private Double lastPay;
	/**
	 * Wallet balance, first from the balance request, then replaced by the balance the pay
	 * response returns, which the success dialog shows.
	 */
	private Double balance;
	/**
	 * Savings reported by the pay response; stays null until a payment succeeds, and only message
	 * 1 reads it.
	 */
	private Double lessPay;
	/**
	 * Order id returned by the join request; the password dialog displays it and PayTask sends it
	 * as orderId.
	 */
	private String formID;
	private Long commodityId;
	private PayResult payResult;
	private String commodityTitle;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept so the background tasks created later from listeners and the handler can be handed
		// the host activity.
		activity = getActivity();
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Expects a serializable Product under myProduct plus commodityId and commodityTitle;
		// every total here is price times num, e.g. price 12.5 and num 2 show 25.0.
		Bundle b = getArguments();
		product = (Product) b.getSerializable("myProduct");
		commodityId = b.getLong("commodityId");
		commodityTitle =b.getString("commodityTitle");
		view = inflater.inflate(R.layout.groupbuy_order_form_sumbit, null);
		//初始化支付信息
		price = (TextView) view.findViewById(R.id.orderForm_sumbit_price);
		number = (TextView) view.findViewById(R.id.orderForm_sumbit_number);
		totalMoney = (TextView) view.findViewById(R.id.orderForm_sumbit_totalMoeny);
		address = (TextView) view.findViewById(R.id.orderForm_sumbit_address);
		iBulterMoney = (TextView) view.findViewById(R.id.orderForm_sumbit_iButler_remain);
		makeSureButton = (Button) view.findViewById(R.id.orderForm_sumbit_button);
		makeSureButton.setOnClickListener(viewOcl);
		sureTotalMoney = (TextView) view.findViewById(R.id.orderForm_sumbit_sure_total);
		sureTotalMoney.setText(new StringBuilder(String.valueOf(product.getPrice()*product.getNum())).toString());
		needPayMoney = (TextView) view.findViewById(R.id.orderForm_sumbit_needPay);
		price.setText(new StringBuilder(String.valueOf(product.getPrice())).append("元").toString());
		number.setText(new StringBuilder(String.valueOf(product.getNum())).toString());
		totalMoney.setText(new StringBuilder(String.valueOf(product.getPrice()*product.getNum())).toString());
		address.setText(product.getAddress());
		return view;
	}
	/**
	 * Only the confirm button is handled; the flow goes on only when the stored account flag
	 * allows wallet use, otherwise a notice explains that permission is missing.
	 */
	View.OnClickListener viewOcl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.orderForm_sumbit_button:
				isFirstDilog = true;
				if(GardenPreferences.getIsAcc(getActivity())){
					// The confirm dialog shows the order total and routes both of its buttons to
					// dialogOcl.
					createDialog(msg, new StringBuilder(String.valueOf(product.getPrice()*product.getNum())).toString(), 
						dialogOcl,getString(R.string.confirm),getString(R.string.cancel));	
				}else{
					showNoticDialog("您未获得钱包的使用权限!");
				}
			
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Single-button notice whose confirm only dismisses it; the second title line is today's date
	 * in yyyy.MM.dd form.
	 */
	public  void showNoticDialog(String message) {
		MyDialog.Builder dialog = new MyDialog.Builder(getActivity());
		dialog.setTitle(getString(R.string.system_message));
		dialog.setTitle1(sdf.format(new Date()));
		dialog.setConfirmButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setMessage(message);
		dialog.create();
	}
	
	/**
	 * Cancel just closes the dialog; confirm starts the join request, which is the first network
	 * step of the payment.
	 */
	DialogInterface.OnClickListener dialogOcl = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				new JoinBuyTask(activity).execute();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Tasks report back through these codes so each step runs on the main thread: 4 after joining,
	 * 291 or 3 after the password status check, 3 again after a password is set, and 1 after
	 * payment.
	 */
	Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:		//支付成功
				// Relies on PayTask having set balance and lessPay just before it sent message 1.
				createSuccess(balance.toString(),
						new StringBuilder(String.valueOf(product.getPrice()*product.getNum())).toString(), formID, lessPay.toString());
				break;
			case 3:
				// Opens the password dialog only once the join request has produced a non-empty
				// order id.
				if(formID != null && !"".equals(formID)){
					showPassWordDialog(formID);	
				}
				break;
			case 4:
				new GetPasswordStautsTask(activity).execute();
				break;
			case 291:
				// Only an owner is offered the set-password dialog; others get a notice whose text
				// depends on the stored money-exists flag.
				if(GardenPreferences.getIsowner(getActivity())){
					showSetPasswordDialog(getActivity());
				}else{
					if (GardenPreferences.getMoneyExist(getActivity())) {
						showNoticDialog("未设置支付密码,请联系户主设置!");
					}else{
						showNoticDialog("首次充值,请前往服务小站进行充值!");
					}

				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onResume() {
		// Refreshes the balance each time the fragment returns to the foreground, so the owed
		// amount follows the latest wallet state.
		new GetIButlerTask(activity).execute();
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Six single-character boxes of the password dialog; ps collects what is typed into them and
	 * is what PayTask hashes.
	 */
	EditText e1,e2,e3,e4,e5,e6; 
	String ps = "";
	/**
	 * Builds a fresh password view for each dialog and clears ps, so an earlier attempt does not
	 * carry over; only the first box starts out touch-focusable, so entry moves box by box.
	 */
	private View initPW(String formID){
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.password_dialog, null);
		ps = "";
		e1 = (EditText) contentView.findViewById(R.id.e1);
		e2 = (EditText) contentView.findViewById(R.id.e2);
		e3 = (EditText) contentView.findViewById(R.id.e3);
		e4 = (EditText) contentView.findViewById(R.id.e4);
		e5 = (EditText) contentView.findViewById(R.id.e5);
		e6 = (EditText) contentView.findViewById(R.id.e6);
		TextView name = (TextView) contentView.findViewById(R.id.submit_formName);
		TextView id = (TextView) contentView.findViewById(R.id.submit_formid); 
		name.setText("使用ibulter钱包支付购买"+(product.getPrice()*product.getNum())+"元"+commodityTitle);
		id.setText(formID);
		// arr must be assigned before initfocus, which loops over it.
		arr = new EditText[]{e1,e2,e3,e4,e5,e6};
		// Runs before the watcher is attached, so clearing the boxes does not append anything to
		// ps.
		initfocus();
		for(int i=0;i<arr.length;i++){
			arr[i].addTextChangedListener(twc);
			if(i!=0){
				arr[i].setFocusableInTouchMode(false);
			}
		
		}
		
	
		
		return contentView;
	}
	EditText[] arr;
	void initfocus(){
		for(int i=0;i<arr.length;i++){
				arr[i].setText("");
		}
		e1.setFocusable(true);
		e1.setFocusableInTouchMode(true);
		e1.requestFocus();
	}
	/**
	 * Shared by all six boxes: on each change it finds the first box that still takes focus,
	 * appends the new text to ps, masks and locks that box, then moves focus to the next one.
	 * Example: typing 1 into e1 makes ps "1", locks e1 and focuses e2.
	 */
	TextWatcher twc = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			int k = 0;
			for(int i=0;i<arr.length;i++){
			
				if(arr[i].requestFocus()){
					ps += s.toString();
					k=i;
					arr[i].setTransformationMethod(PasswordTransformationMethod.getInstance());
					arr[i].setFocusable(false);
					break;
				}
			}
			if((k+1)<arr.length){
				arr[k+1].setFocusable(true);
				arr[k+1].setFocusableInTouchMode(true);
				arr[k+1].requestFocus();
			}
			// After the sixth box is filled, ps is cut to its first six characters while the input
			// method is active, and the soft keyboard is toggled.
			if((k+1)==arr.length){
				final InputMethodManager imm = (InputMethodManager)getActivity()
				        .getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					ps = ps.substring(0, arr.length);
				    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				            InputMethodManager.HIDE_NOT_ALWAYS);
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
	 * Cancel discards the collected digits; confirm sends them with the order id through PayTask.
	 */
	DialogInterface.OnClickListener pwListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				ps= "";
				dialog.dismiss();
				break;

			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				new PayTask(activity).execute();
				
				
				break;
			}
		}
	};
	
	/**
	 * Both buttons share pwListener, which tells them apart by the which value.
	 */
	private void showPassWordDialog(String formID){
		MyDialog.Builder dialog = new MyDialog.Builder(getActivity());
		dialog.setTitle(getString(R.string.system_message));
		dialog.setTitle1(sdf.format(new Date()));
		dialog.setConfirmButton(R.string.confirm,
				 pwListener);
		dialog.setBackButton(R.string.cancel,pwListener);
		dialog.setContentView(initPW(formID));
		dialog.create();
	}
	String msg = "是否确认使用iBulter余额支付";
	boolean isFirstDilog = false;
	/**
	 * Generic two-button dialog showing a caption and an amount; one listener serves both buttons
	 * and tells them apart by which.
	 */
	private void createDialog(String dialogString,String money,DialogInterface.OnClickListener onClickListener,String confirm,String cancel){
		MyDialog.Builder dialog = new MyDialog.Builder(getActivity());
		dialog.setTitle(getString(R.string.system_message));
		dialog.setTitle1(sdf.format(new Date()));
		dialog.setBackButton(cancel,onClickListener);
		dialog.setConfirmButton(confirm,onClickListener);
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_view, null);
		TextView dialogPrice = (TextView) contentView.findViewById(R.id.dialog_item_price);
		dialogPrice.setText(money);
		TextView dialogTitle = (TextView) contentView.findViewById(R.id.dialog_item_title);
		dialogTitle.setText(dialogString);
		dialog.setContentView(contentView);
		dialog.create();		
	}
	
	/**
	 * Arguments are remaining balance, amount paid, order id and savings, in that order;
	 * confirming finishes the host activity, ending the purchase flow.
	 */
	private void createSuccess(String reMainMoney,String payedMoney,String formid,String savingMoeny){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_success, null);
		TextView rMoney = (TextView) view.findViewById(R.id.dialog_success_remain);
		TextView pMoney = (TextView) view.findViewById(R.id.dialog_success_payed);
		//内容
		TextView form = (TextView) view.findViewById(R.id.content2);
		
		//节省金额
		TextView save = (TextView) view.findViewById(R.id.dialog_less_payed);
		
		//时间
		TextView time = (TextView) view.findViewById(R.id.content3);
		time.setText(new SimpleDateFormat("yy-MM-dd HH:mm").format(new Date()));
		form.setText(formid);
		rMoney.setText(reMainMoney);
		pMoney.setText(payedMoney);
		save.setText(savingMoeny);
		MyDialog.Builder dialog = new MyDialog.Builder(getActivity());
		dialog.setTitle(getString(R.string.system_message));
		dialog.setTitle1(sdf.format(new Date()));
		dialog.setConfirmButton(getString(R.string.confirm),
				 new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().finish();
					}
				});
		dialog.setContentView(view);
		dialog.create();
	}
	
	
	/**
	 * Shows a progress dialog while the join request runs; on code 0 the result becomes formID and
	 * message 4 starts the password status check, while other codes only close the progress
	 * dialog.
	 */
	class JoinBuyTask extends MyAsyncTask{
		ProgressDialog dialog;
		public JoinBuyTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("加载中...");
			dialog.show();
		}
		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web = WebServiceManager.getInstance();	
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			// Sends uid, token, commodity id, quantity as amount, the product's phone number and
			// the stored address id.
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(getActivity()).toString());
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(getActivity()));
			BasicNameValuePair b3 = new BasicNameValuePair("commodityId", ""+commodityId.toString());
			BasicNameValuePair b4 = new BasicNameValuePair("amount",""+ product.getNum());
			BasicNameValuePair b5 = new BasicNameValuePair("phoneNumber", product.getPhoneNumber());
			BasicNameValuePair b6 = new BasicNameValuePair("addressId", GardenPreferences.getAddressID(getActivity()).toString());
			Log.i("join", list.toString());
			list.add(b1);
			list.add(b2);
			list.add(b3);
			list.add(b4);
			list.add(b5);
			list.add(b6);
			return web.doPost("groupon/commodity/join.json", list);
		}
		
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result.getCode() == 0) {
				formID = result.getResult().toString();
				handler.sendEmptyMessage(4);
			}
		}
	}
	
	/**
	 * Stores the two password fields in firstPW and secondPW, which myListener reads when a button
	 * is pressed.
	 */
	private void showSetPasswordDialog(Context activity){
		MyDialog.Builder dialog = new MyDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.system_message));
		dialog.setTitle1(new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
		dialog.setHeightRec(0.5f);
		dialog.setConfirmButton(activity.getString(R.string.confirm), myListener);
		dialog.setBackButton(activity.getString(R.string.cancel), myListener);
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.set_pay_password, null);
		firstPW = (EditText) contentView.findViewById(R.id.first_PW);
		secondPW = (EditText) contentView.findViewById(R.id.second_pw);
		dialog.setContentView(contentView);
		dialog.create();
	}
	private EditText firstPW,secondPW;
	/**
	 * Input is checked only on confirm: both entries must be non-empty, at least six characters
	 * long and equal. Example: 123456 twice passes, 12345 fails the length check, 123456 and
	 * 123457 fail the match.
	 */
	private DialogInterface.OnClickListener myListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String p1 = firstPW.getText().toString();
			String p2 = secondPW.getText().toString();
			boolean isPw = false;
			if (which != DialogInterface.BUTTON_POSITIVE) {
				// Input is checked only on confirm.
			} else if ("".equals(p1) || p1 == null) {
				UtilString.showToast(getActivity(), "密码不可为空");
			} else {
				if ("".equals(p2) || p2 == null) {
					UtilString.showToast(getActivity(), "密码不可为空");
				} else {
					if (p1.length() >= 6 && p2.length() >= 6) {
						if (!p1.equals(p2)) {
							UtilString.showToast(getActivity(), "两次密码不相同");
						} else {
							isPw = true;
						}
					} else {
						UtilString.showToast(getActivity(), "密码长度不对");
					}
				}

			}
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				if (isPw) {
					// p1 reaches SetPasswordTask as params[0].
					new SetPasswordTask(activity).execute(p1);
					}				
					break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts the new password; on success it records the set-password flag and sends message 3,
	 * going straight on to the payment password entry.
	 */
	class SetPasswordTask extends MyAsyncTask{

		public SetPasswordTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",GardenPreferences.getUid(getActivity()).toString() );
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(getActivity()));
			BasicNameValuePair b3 = new BasicNameValuePair("password",(String) params[0]);
			
			param.add(b1);
			param.add(b2);
			param.add(b3);
			return web.doPost("user/account/password/init.json", param);
		}
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result.getCode() == 0){
				UtilString.showToast(getActivity(), "设置密码成功");
				GardenPreferences.setIsSetPass(getActivity(), true);
				handler.sendEmptyMessage(3);
			}else{
				UtilString.showToast(getActivity(), "设置密码失败");
			}
		}
		
	
	}
	/**
	 * Fetches the wallet balance; the fields change only when the code is 0 and isReslutEmpty()
	 * returns true.
	 */
	class GetIButlerTask extends MyAsyncTask{
		public GetIButlerTask(Activity activity) {
			super(activity);
		}
		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web= WebServiceManager.getInstance();
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("uid", GardenPreferences.getUid(getActivity()));
			map.put("token", GardenPreferences.getToken(getActivity()));
			return web.doGet("user/account/balance.json", map);
		}
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result.getCode() == 0) {
				if (result.isReslutEmpty()) {
					balance = Double.parseDouble(result.getResult().toString());
					iBulterMoney.setText(""+result.getResult().toString());
					// Example: total 25.0 and balance 10.0 give 15.0 still owed; a balance of 30.0
					// gives -5.0, which the next line raises to 0.
					lastPay =product.getPrice()*product.getNum() - balance;
					lastPay = lastPay>=0?lastPay:0;
					needPayMoney.setText(""+String.valueOf(lastPay));
				}
			}
			
		}
	}
	
	
	/**
	 * The result is cast to Boolean: false sends 291 to set up a password, true sends 3 to enter
	 * it; any other code sends no message.
	 */
	class GetPasswordStautsTask extends MyAsyncTask{
		public GetPasswordStautsTask(
				Activity activity) {
			super(activity);
		}

		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid",GardenPreferences.getUid(getActivity()));
			map.put("token", GardenPreferences.getToken(getActivity()));
			return web.doGet("user/account/password/status.json", map);
		}
		@Override
		protected void onPostExecute(Result result) {
			if (result.getCode() == 0) {
				boolean isSetedPW = (Boolean) result.getResult();
				System.out.println(isSetedPW);
				if(!isSetedPW){
					handler.sendEmptyMessage(291);
				}else{
					handler.sendEmptyMessage(3);
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Posts uid, token, orderId and the MD5 of ps as password.
	 */
	class PayTask extends MyAsyncTask{

		public PayTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(getActivity()).toString());
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(getActivity()));
			BasicNameValuePair b3 = new BasicNameValuePair("houseId","" );
			BasicNameValuePair b4 = new BasicNameValuePair("orderId",formID);
			BasicNameValuePair b5 = new BasicNameValuePair("password", UtilString.md5(ps));
			list.add(b1);
			list.add(b2);
			list.add(b4);
			list.add(b5);
			Result result = web.doPost("money/pay.json", list);
			
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// 0 means paid; -1022 wrong password, -1021 insufficient balance, -1020 order not
			// found, and any other code shows a general payment failure toast.
			switch (result.getCode()) {
			case 0:
				try {
					// Parsing the response into PayResult can throw; in that case the failure
					// toast is shown instead of the success dialog.
					payResult = (PayResult) new ResultSerializableFactory().getObject(result,new PayResult());
					balance = payResult.balance;
					lessPay = payResult.savings;
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();	
					UtilString.showToast(getActivity(), "支付失败");
				}
				break;
				
			case -1022:
				UtilString.showToast(getActivity(), "密码错误");
				break;
			case -1021:
				UtilString.showToast(getActivity(), "余额不足");
				break;
			case -1020:
				UtilString.showToast(getActivity(), "未找到对应的订单");
				break;
			default:
				UtilString.showToast(getActivity(), "支付失败");
				break;
			}
		}
		
	}
	
	/**
	 * Holder filled from a successful pay response; its balance and savings are copied into the
	 * fragment's fields before message 1 is sent.
	 */
	class PayResult {
		double balance;
		double savings;
	}
}
