/*
 * Shows the signed-in user's personal center. On each resume it rebuilds the title bar and click
 * handlers and, once the profile is filled in, chains GetUserInfoTask, then GetUserCount, then
 * PayOwnerTask to fill in the name, address, photo and counters. Row clicks open other screens,
 * some gated by preference flags, or show a prompt to fill in details while the profile is
 * incomplete. Changing the phone number runs through numbered managed dialogs and two tasks, with
 * the entered number kept in a field between them. A confirmed change clears the stored login,
 * broadcasts "close" and returns to the login screen.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.adapter.PayOwnerTask;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Count;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.util.SecurityUtils;
import com.galrezo.gardenservice.view.MyDialog;
import com.galrezo.gardenservice.view.MyDialog1;
import com.dallalin.ibulter.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements View.OnClickListener so one onClick method serves all the rows and buttons wired up
 * in initView.
 */
public class PeraonalCenterActivity extends BaseActivity implements  View.OnClickListener {
	Context mContext;
	RelativeLayout layout_phone;
	RelativeLayout layout_location;
	RelativeLayout layout_password;
	RelativeLayout layout_family;
	RelativeLayout layout_car;
	RelativeLayout layout_money;
	RelativeLayout layout_fav;
	RelativeLayout layout_sao;
	Button btn_modify;
	Button btn_test;
	ImageView img_photo;
	ActivityTitle title;
	private Activity activity;
	 /**
	  * Shared by every task below: each doInBackground overwrites it with its own response, so it
	  * holds whichever request finished last.
	  */
	 com.galrezo.gardenservice.result.Result result;
	 /**
	  * Assigned only by GetUserInfoTask after a successful parse, and handed as the "user" extra
	  * to ReceiveAddressActivity and ModifyActivity.
	  */
	 User u;
	TextView text_name,text_address,text_deposits,text_point,text_number;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; each must be distinct so the cached
	 * dialogs do not collide.
	 */
	private static final int DIALOG_PHONE=1;
    private static final int DIALOG_VERIFY_CODE=2;
    private static final int DIALOG_SUCCESS=3;
    private final int DIALOG_NEXT=4;
    String phoneNumber;//输入的手机号码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		mContext=this;
		activity=PeraonalCenterActivity.this;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Profile data is requested only once the fill-info flag is set; otherwise no request is
		// made on resume.
		if(GardenPreferences.getIsFillInfo(mContext)){
		// The task starts before findView, but its onPostExecute is posted to the main thread and
		// cannot run until onResume returns, so the views it writes are assigned by then.
		new GetUserInfoTask(activity).execute();
		}
		// Views and listeners are looked up and attached on every resume, not once in onCreate, so
		// the title bar object is rebuilt each time too.
		findView();
		initView();
		// Listens for the "close" broadcast that the DIALOG_SUCCESS confirm button sends after a
		// phone change; it is unregistered in onDestroy.
		registerReceiver(close,new IntentFilter("close"));
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(close);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bol = true;
		// Key code 4 is KEYCODE_BACK: instead of finishing, this screen switches MainActivity's
		// tab host to its first tab and returns true to consume the key.
		if (4 == keyCode) {
			MainActivity.tabHost.setCurrentTab(0);
			
		} else {
			bol = super.onKeyDown(keyCode, event);
		}
		return bol;
	}
	private void findView(){
		title=new ActivityTitle(this);;
		title.initView(null, getString(R.string.presonal_center));
		layout_phone=(RelativeLayout) findViewById(R.id.layout_phone);
		layout_location=(RelativeLayout) findViewById(R.id.layout_location);
		layout_password=(RelativeLayout) findViewById(R.id.layout_password);
		layout_family=(RelativeLayout) findViewById(R.id.layout_family);
		layout_car=(RelativeLayout) findViewById(R.id.layout_car);
		layout_money=(RelativeLayout) findViewById(R.id.layout_money);
		layout_fav=(RelativeLayout) findViewById(R.id.layout_fav);
		btn_modify=(Button) findViewById(R.id.btn_modify);
		btn_test=(Button) findViewById(R.id.btn_test);
		text_name=(TextView) findViewById(R.id.text_name);
		text_address=(TextView) findViewById(R.id.text_address);
		text_deposits=(TextView) findViewById(R.id.text_deposits);
		text_point=(TextView) findViewById(R.id.text_point);
		text_number=(TextView) findViewById(R.id.text_number);
		img_photo=(ImageView) findViewById(R.id.img_photo);
	}
	private void initView(){
		// Turns the title's right button into an icon-only settings button that opens
		// SettingActivity.
		title.getRightButton().setBackgroundResource(R.drawable.setting);
		title.getRightButton().setText("");
		title.getRightButton().setVisibility(View.VISIBLE);
		title.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(PeraonalCenterActivity.this,SettingActivity.class);
				startActivity(intent);
			}
		});
		title.getBack().setVisibility(View.GONE);
		layout_phone.setOnClickListener(this);
		layout_location.setOnClickListener(this);
		layout_password.setOnClickListener(this);
		layout_family.setOnClickListener(this);
		layout_car.setOnClickListener(this);
		layout_money.setOnClickListener(this);
		layout_fav.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
		btn_test.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		// Until the profile is filled in, every click, whichever view it came from, only shows the
		// DIALOG_NEXT prompt.
		if(!GardenPreferences.getIsFillInfo(mContext)){
			showDialog(DIALOG_NEXT);
		}else{
		switch (v.getId()) {
		case R.id.layout_phone:
			showDialog(DIALOG_PHONE);
			break;
		case R.id.layout_location:
			intent=new Intent(PeraonalCenterActivity.this,ReceiveAddressActivity.class);
			intent.putExtra("user", u);
			startActivity(intent);
			break;
		case R.id.layout_password:
			intent=new Intent(PeraonalCenterActivity.this,PasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_family:
			// Family management opens only when the owner flag is set in preferences; otherwise a
			// long toast is shown instead.
			if(GardenPreferences.getIsowner(mContext)){
			intent=new Intent(PeraonalCenterActivity.this,FamilyMemberActivity.class);
			startActivity(intent);
			}else{
				Toast.makeText(mContext, "您不是户主，无法进行家人管理", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.layout_car:
			intent=new Intent(PeraonalCenterActivity.this,CarManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_money:
			// The wallet screen is gated in the same way, by the getIsAcc preference flag.
			if(GardenPreferences.getIsAcc(mContext)){
			intent=new Intent(PeraonalCenterActivity.this,IbutlerActivity.class);
			startActivity(intent);
			}else {
				Toast.makeText(mContext, "您没有使用钱包的资格，请联系户主添加", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.layout_fav:
			intent=new Intent(PeraonalCenterActivity.this,FavActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_test:
			
			break;
		case R.id.btn_modify:
			intent=new Intent(PeraonalCenterActivity.this,ModifyActivity.class);
			intent.putExtra("user", u);
			startActivity(intent);
			break;
		}
		}
	}
	/**
	 * Called by the framework on the first showDialog(id) for each id, after which the dialog is
	 * cached. That is why every button calls removeDialog: the next showDialog then builds a fresh
	 * dialog with an empty field and the current date. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		MyDialog.Builder myBuilder;
		MyDialog1.Builder myBuilder1;
		View contentView;
		// Formats today's date as a four-digit year, two-digit month and two-digit day joined by
		// dots, shown as each dialog's second title line.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		switch (id) {
		case DIALOG_PHONE:
			myBuilder = new MyDialog.Builder(this);
			myBuilder.setTitle("系统提示");
			myBuilder.setTitle1(sdf.format(new Date()));
			contentView = LayoutInflater.from(this).inflate(R.layout.dialog_phone,null);
			TextView text1=(TextView)contentView.findViewById(R.id.text1);
			text1.setText("新号码");
			final EditText edit=(EditText)contentView.findViewById(R.id.edit1);
			myBuilder.setContentView(contentView);
			myBuilder.setBackButton("取消",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					removeDialog(DIALOG_PHONE);
				}
			});
			myBuilder.setConfirmButton("确 定",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Two-step phone change. ChangePhoneTask requests a code for the new number, a
					// 0 reply opens DIALOG_VERIFY_CODE, CheckPhoneTask submits number and code, and
					// a 0 reply opens DIALOG_SUCCESS.
					if(isMobileNo(edit.getText().toString().trim())){
					removeDialog(DIALOG_PHONE);
					// Kept in a field because DIALOG_VERIFY_CODE is built later and sends this
					// same number with the entered code.
					phoneNumber=edit.getText().toString().trim();
					new ChangePhoneTask(activity).execute(phoneNumber);
					}else{
						Toast.makeText(PeraonalCenterActivity.this, "请填写正确的电话号码", Toast.LENGTH_LONG).show();
					}
				}

			});
			dialog = myBuilder.create();
			break;
		case DIALOG_VERIFY_CODE:
			myBuilder = new MyDialog.Builder(this);
			myBuilder.setTitle("系统提示");
			myBuilder.setTitle1(sdf.format(new Date()));
			contentView = LayoutInflater.from(this).inflate(R.layout.dialog_phone,null);
			TextView text2=(TextView)contentView.findViewById(R.id.text1);
			text2.setText("验证码");
			final EditText edit1=(EditText)contentView.findViewById(R.id.edit1);
			edit1.setText("");
			myBuilder.setContentView(contentView);
			myBuilder.setBackButton("取消",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					removeDialog(DIALOG_VERIFY_CODE);
				}
			});
			myBuilder.setConfirmButton("确 定",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					removeDialog(DIALOG_VERIFY_CODE);
					// The code is sent untrimmed, unlike the number, and phoneNumber still holds
					// the value saved by DIALOG_PHONE's confirm button.
					new CheckPhoneTask(activity).execute(phoneNumber,edit1.getText().toString());
				}

			});
			dialog = myBuilder.create();
			break;
		
		case DIALOG_SUCCESS:
			myBuilder = new MyDialog.Builder(this);
			myBuilder.setTitle("系统提示");
			myBuilder.setTitle1(sdf.format(new Date()));
			contentView = LayoutInflater.from(this).inflate(R.layout.dialog_success,null);
			TextView text_success=(TextView)contentView.findViewById(R.id.dialog_success_text);
			text_success.setText("验证成功(点击确认后使用新号码重新登录)");
			myBuilder.setContentView(contentView);
			myBuilder.setConfirmButton("确 定",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Local logout: the login and fill-info flags are cleared, the token is
					// emptied and the uid is reset to 0 before moving to the login screen.
					GardenPreferences.setIs_login(mContext, false);
					GardenPreferences.setIsFillInfo(mContext, false);
					GardenPreferences.setToken(mContext, "");
					GardenPreferences.setUid(mContext, 0L);
					SecurityUtils.setLogin(false);
					// Sent to receivers of "close", including the one this activity registered in
					// onResume, before Login_Activity is started and this activity finishes.
					Intent close=new Intent("close");
				    mContext.sendBroadcast(close);
					Intent intent = new Intent(mContext,Login_Activity.class);
					startActivity(intent);
					finish();
					removeDialog(DIALOG_SUCCESS);
				}
			});
			dialog = myBuilder.create();
			break;
		case DIALOG_NEXT:
			
			
			myBuilder1 = new MyDialog1.Builder(this);
			myBuilder1.setTitle("添加详细信息");
			myBuilder1.setMessage("是否现在填写你的详细信息");
			myBuilder1.setBackButton("以后再填",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					removeDialog(DIALOG_NEXT);
					
				}
			});
			// Only this path leads to FillInfoActivity. Choosing later just removes the dialog,
			// and the prompt returns on the next click while the fill-info flag stays false.
			myBuilder1.setConfirmButton("现在就去",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					removeDialog(DIALOG_NEXT);
					Intent intent = new Intent();
					intent = new Intent(mContext, FillInfoActivity.class);
					startActivity(intent);				
				}
			});
			dialog = myBuilder1.create();
			break;
		}

		return dialog;
	}
	
	/**
	 * Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. For example, "13812345678"
	 * passes, while "12012345678" and the 10-digit "1381234567" fail.
	 */
	private boolean isMobileNo(String mobiles) {
		boolean flag = false;
		// The length is checked on the trimmed string, but the regex below matches the string as
		// given, so a padded value passes this test yet fails the match; DIALOG_PHONE passes an
		// already trimmed value.
		if(mobiles.trim().length()==11)
		{

			 // A three-character prefix plus \d{8} gives eleven characters, matching the length
			 // test above; the pattern is compiled on every call.
			 Pattern p=Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$"); 
			 Matcher m=p.matcher(mobiles); 
			flag=m.matches();
		} else {
			flag = false;
		}
		
		return flag;

	}
	
	
	/**
	 * Expects the new number as its only execute argument and sends it with the stored device id
	 * and a fixed actionType of "1".
	 */
	class ChangePhoneTask extends MyAsyncTask {

		public ChangePhoneTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("phoneNumber", (String)params[0]);
			BasicNameValuePair b2 = new BasicNameValuePair("deviceId",GardenPreferences.getDeviceID(PeraonalCenterActivity.this));
			BasicNameValuePair b3 = new BasicNameValuePair("actionType",(String) "1");

			param.add(b1);
			param.add(b2);
			param.add(b3);
			// Posts to the code-request endpoint; the response is also stored in the activity's
			// shared result field.
			result = WebServiceManager.getInstance().doPost("user/reg/getcode.json",param);
			Log.d("code", result.getCode()+"");
			return result;

		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {

			// Only code 0 advances to DIALOG_VERIFY_CODE. Code -1016 and every other code end the
			// flow with a toast, so the user has to start again from DIALOG_PHONE.
			if(result.getCode()==0){
				showDialog(DIALOG_VERIFY_CODE);
			}else if(result.getCode()==-1016){
				Toast.makeText(PeraonalCenterActivity.this, "该手机号已经被注册！", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(PeraonalCenterActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}
	}
	/**
	 * Expects execute(number, code) and sends both with the stored uid and token for verification.
	 */
	class CheckPhoneTask extends MyAsyncTask {

		public CheckPhoneTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("phoneNumber", (String)params[0]);
			BasicNameValuePair b2 = new BasicNameValuePair("authcode", (String)params[1]);
			BasicNameValuePair b3 = new BasicNameValuePair("uid",GardenPreferences.getUid(mContext)+"");
			BasicNameValuePair b4 = new BasicNameValuePair("token",GardenPreferences.getToken(mContext) + "");
			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			result = WebServiceManager.getInstance().doPost("user/profile/phone/verrify.json", param);
			Log.d("code", result.getCode() + "");
			return result;

		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			// Code 0 opens DIALOG_SUCCESS; -1016 and any other code only show a toast, and nothing
			// further is requested.
			if(result.getCode()==0){
				showDialog(DIALOG_SUCCESS);
			}else if(result.getCode()==-1016){
				Toast.makeText(PeraonalCenterActivity.this, "该手机号已经被注册！", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(PeraonalCenterActivity.this, "验证码错误！", Toast.LENGTH_LONG).show();
			}

			super.onPostExecute(result);
		}
	}
	
	/**
	 * First link of the profile chain: loads the profile with the stored uid and token and, on
	 * success, starts GetUserCount.
	 */
	class GetUserInfoTask extends MyAsyncTask {

		public GetUserInfoTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid",GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("user/profile/view.json",param);
			return result;

		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			// A null result skips all of this work, including the call to super.onPostExecute.
			if(result!=null){
			if(result.getCode()==0){
				try {
					ResultSerializableFactory factory = new ResultSerializableFactory();
					// ResultSerializableFactory fills the passed blank User from the response. Any
					// exception here, including one from the view updates, is printed and
					// swallowed, and GetUserCount is then not started.
					u = (User) factory.getObject(result, new User());
					text_name.setText(u.getNickname());
					text_address.setText(u.getPublicAddress());
					// Without a profile image URL the default drawable is set as the background;
					// otherwise ImageLoader loads the image into img_photo.
					if(u.getProfileImage()!=null){
					ImageLoader imageLoader = new ImageLoader(mContext);
					imageLoader.DisplayImage(u.getProfileImage(), img_photo, false);
					}else{
						img_photo.setBackgroundResource(R.drawable.img_photo);
					}
					new GetUserCount(activity).execute();
				} catch (Exception e) {

					e.printStackTrace();
				}
			
			}

			
			super.onPostExecute(result);
			}
		}
	}
	/**
	 * Second link of the chain: fetches the user's counters, then starts PayOwnerTask.
	 */
	class GetUserCount extends MyAsyncTask {

		public GetUserCount(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("user/mycounter.json", param);
			return result;

		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			// Returns before super.onPostExecute when there is no response.
			if(result==null){
				return;
			}
			if(result.getCode()==0){
				try {
					ResultSerializableFactory factory = new ResultSerializableFactory();
					Count c = (Count) factory.getObject(result, new Count());
					// Money, score and message count from the Count object fill the three counter
					// views; PayOwnerTask starts only if all three are set without an exception.
					text_deposits.setText(c.getMoney());
					text_point.setText(c.getScore());
					text_number.setText(c.getMessage());
					new PayOwnerTask(PeraonalCenterActivity.this).execute();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			super.onPostExecute(result);
		}
	}
	 
}
