/*
 * Collects a user's nickname, gender and home address, with the address picked level by level from
 * city down to house. Each level's list comes from the web service through a background task and
 * opens as a dropdown popup. Picking an item records its id, clears every lower level and starts
 * the task for the next level, so city, community, building, unit and house load one step per
 * choice. Confirm posts the profile with the chosen house id. Cancel, back and a successful save
 * each finish the screen, and when the screen was opened with a "from" extra they also broadcast
 * "close" and start MainActivity.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.adapter.MyspinnerAdapter;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.Building;
import com.galrezo.gardenservice.model.City;
import com.galrezo.gardenservice.model.Community;
import com.galrezo.gardenservice.model.House;
import com.galrezo.gardenservice.model.Unit;
import com.galrezo.gardenservice.result.Result;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * The ids and lists of each level are fields shared by the click listeners, the popup and the
 * inner tasks. A null list means the level has not been loaded yet, and a zero id means nothing
 * has been picked.
 */
public class FillInfoActivity extends BaseActivity{

	private Activity activity;
	private Button btn_confirm;
	private Button btn_cancel;
	TextView text_city;
	TextView  text_xiaoqu;
	TextView  text_building;
	TextView  text_unit;
	TextView   text_house;

	EditText  edit_nickname;

	RadioGroup radio_sex;
	/**
	 * 0 means no gender has been chosen, which blocks confirm. The radio listener sets it to 1 or
	 * 2.
	 */
	long sexId = 0;
	ImageView arrow_city;
	ImageView arrow_xiaoqu;
	ImageView arrow_building;
	ImageView arrow_unit;
	ImageView arrow_house;
	private LinearLayout spinner_city;
	private LinearLayout spinner_xiaoqu;
	private LinearLayout spinner_building;
	private LinearLayout spinner_unit;
	private LinearLayout spinner_house;
	private MyspinnerAdapter adapter_city;
	private MyspinnerAdapter adapter_xiaoqu;
	private MyspinnerAdapter adapter_building;
	private MyspinnerAdapter adapter_unit;
	private MyspinnerAdapter adapter_house;
	private PopupWindow popupWindow;
	private ListView listView;
	private LinearLayout layout;
	/**
	 * Each task's doInBackground writes the latest response here, and onPostExecute then receives
	 * the same object as its parameter.
	 */
	Result result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate( R.layout.activity_fillinfo, null); 
		// The root view is given a fixed 480 by 800 pixel size rather than matching the window.
		view.setLayoutParams(new ViewGroup.LayoutParams(480, 800));
		setContentView(view);
		activity = this;
		mContext = this;
		// Any non-null "from" extra counts, whatever its text. The flag only changes what cancel,
		// back and a successful save do on exit.
		if (getIntent().getStringExtra("from") != null) {
			from = true;
		}
		findView();
		initView();
	}
	private void findView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		text_city = (TextView) findViewById(R.id.text_city);
		text_xiaoqu = (TextView) findViewById(R.id.text_xiaoqu);
		text_building =  (TextView) findViewById(R.id.text_building);
		text_unit =  (TextView) findViewById(R.id.text_unit);
		text_house =  (TextView) findViewById(R.id.text_house);
		arrow_city = (ImageView) findViewById(R.id.arrow_city);
		arrow_xiaoqu = (ImageView) findViewById(R.id.arrow_xiaoqu);
		arrow_building =  (ImageView) findViewById(R.id.arrow_building);
		arrow_unit =  (ImageView) findViewById(R.id.arrow_unit);
		arrow_house =  (ImageView) findViewById(R.id.arrow_house);
		spinner_city =  (LinearLayout) findViewById(R.id.spinner_city);
		spinner_xiaoqu =  (LinearLayout) findViewById(R.id.spinner_xiaoqu);
		spinner_building =  (LinearLayout) findViewById(R.id.spinner_building);
		spinner_unit =  (LinearLayout) findViewById(R.id.spinner_unit);
		spinner_house =  (LinearLayout) findViewById(R.id.spinner_house);
		radio_sex = (RadioGroup) findViewById(R.id.radio_sex);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		// The city fetch starts as soon as the views are bound, so the city popup opens on its own
		// once the list arrives.
		new GetCitysTask(activity).execute();
	}
	private void initView() {
		arrow_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null list means the earlier fetch has not succeeded yet, so tapping the arrow
				// retries it instead of opening an empty popup.
				if (list_city == null) {
					new GetCitysTask(activity).execute();
				} else {
					showWindow(spinner_city, list_city, text_city, adapter_city);	
				}
				
			}
		});
		arrow_xiaoqu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list_xiaoqu == null) {
					// The community fetch needs a picked city. cityId stays 0 until an item in the
					// city popup is tapped, even though the first city name is already shown.
					if (cityId != 0) {
						new GetCommunitysTask(activity).execute(cityId);
					} else {
						Toast.makeText(mContext, "请先选择城市", Toast.LENGTH_LONG).show();
					}
				} else {
					showWindow(spinner_xiaoqu, list_xiaoqu, text_xiaoqu, adapter_xiaoqu);
				}
				
			}
		});
		arrow_building.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list_building == null) {
					if (xiaoquId != 0) {
						new GetBuildingTask(activity).execute(xiaoquId);
					} else {
						Toast.makeText(mContext, "请先选择小区", Toast.LENGTH_LONG).show();
					}
				} else {
					showWindow(spinner_building, list_building, text_building, adapter_building);
				}
				
			}
		});
		arrow_unit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list_unit == null) {
					if (buildingId != 0) {
						new GetUnitTask(activity).execute(buildingId);
					} else {
						Toast.makeText(mContext, "请先选择幢", Toast.LENGTH_LONG).show();
					}
				} else {
					showWindow(spinner_unit, list_unit, text_unit, adapter_unit);
				}
				
			}
		});
		arrow_house.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list_house == null) {
					if (unitId != 0) {
						new GetHouseTask(activity).execute(unitId);
					} else {
						Toast.makeText(mContext, "请先选择单元", Toast.LENGTH_LONG).show();
					}
				} else {
					showWindow(spinner_house, list_house, text_house, adapter_house);
				}
				
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four must be set. houseId is 0 until a house is tapped, and sexId is 0 until
				// a radio button is checked. For example, a filled nickname with no gender still
				// shows the toast.
				if (houseId == 0 || edit_nickname.getText() == null || edit_nickname.getText().toString().equals("") || sexId == 0) {
					Toast.makeText(mContext, "请填写完整信息", Toast.LENGTH_LONG).show();
				} else {
					// Arguments go in the order nickname, gender, house id, all as strings, which
					// is the order FillInfoTask reads them from arg0.
					new FillInfoTask(activity).execute(edit_nickname.getText().toString(), sexId+"", houseId+"");
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "close" broadcast goes out before MainActivity starts, and this screen
				// finishes in either case.
				if (from == true) {
					Intent intent =new Intent();
					intent.setAction("close" );
					mContext.sendBroadcast(intent);
					Intent intent1 = new Intent(mContext, MainActivity.class);
					startActivity(intent1);
				} 
				finish();
				// The flag is cleared after finish() is called; finish only schedules the close,
				// so this line still runs.
				GardenPreferences.setIsFillInfo(mContext, false);
				
			}
		});
		radio_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves sexId unchanged.
				if (checkedId == R.id.radiobtn1) {
					sexId = 1;
				} else if (checkedId == R.id.radiobtn2) {
					sexId = 2;
				}
				
			}
		});
	}
	/**
	 * Builds a fresh popup on each call, anchored under the given spinner row and listing the
	 * adapter's names. The anchor view v identifies the level, so the item listener can tell which
	 * ids and lower lists to reset. The list passed in must be the one built from the matching
	 * model list, because the tapped position indexes both.
	 */
	public void showWindow(final View v, final ArrayList<String> list, final TextView textView,final MyspinnerAdapter adapter) {
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mypinner_dropdown, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// The popup is built on the anchor and then gets its own content view, with its width
		// matched to the anchor row.
		popupWindow = new PopupWindow(v);
		popupWindow.setWidth(v.getWidth());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup, and the back key,
		// dismiss it along with the outside-touchable and focusable settings.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(v, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's text always shows the tapped name. Which ids change depends on the
				// anchor branch below.
				textView.setText(list.get(position));
				// Choosing a level clears every level below it and loads the next list
				if (v == spinner_city) {
					// The lower lists become null and the lower ids 0, so their arrows fetch again
					// once the level above is chosen. The next task that loads them replaces them.
					list_xiaoqu = null;
					list_building = null;
					list_unit = null;
					list_house = null;
					xiaoquId = 0;
					buildingId = 0;
					unitId = 0;
					houseId = 0;
					text_xiaoqu.setText("");
					text_building.setText("");
					text_unit.setText("");
					text_house.setText("");
					// The position maps straight into citys because list_city was filled from
					// citys in the same order. For example, position 2 gives the third City's id.
					cityId = citys.get(position).getCityId();
					new GetCommunitysTask(activity).execute(cityId);
				} else if (v == spinner_xiaoqu) {
					list_building = null;
					list_unit = null;
					list_house = null;
					buildingId = 0;
					unitId = 0;
					houseId = 0;
					text_building.setText("");
					text_unit.setText("");
					text_house.setText("");
					xiaoquId = communitys.get(position).getCommunityId();
					// The community id is read again from communitys rather than from xiaoquId;
					// both give the same value here.
					new GetBuildingTask(activity).execute(communitys.get(position).getCommunityId());
				} else if (v == spinner_building) {
					list_unit = null;
					list_house = null;
					unitId = 0;
					houseId = 0;
					text_unit.setText("");
					text_house.setText("");
					buildingId = buildings.get(position).getBuildingId();
					new GetUnitTask(activity).execute(buildingId);
				} else if (v == spinner_unit) {
					list_house = null;
					houseId = 0;
					text_house.setText("");
					unitId = units.get(position).getUnitId();
					new GetHouseTask(activity).execute(unitId);
				} else if (v == spinner_house) {
					// The house is the last level, so no further task starts and no lower level is
					// cleared.
					houseId = houses.get(position).getHouseId();
				}
				// Dropping the reference lets the next showWindow call create a new popup.
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}
	/**
	 * Every task replaces this single dialog in onPreExecute and dismisses it in onPostExecute.
	 */
	ProgressDialog dialog;
	long xiaoquId;
	long buildingId;
	long unitId;
	/**
	 * cityId is an int while the other ids are longs, so GetCommunitysTask casts its argument to
	 * Integer and the others cast to Long.
	 */
	int cityId;
	long houseId;
	/**
	 * Loads the city list. On success it builds the names, shows the first one and opens the city
	 * popup. On a non-zero code nothing changes, and list_city stays null so the arrow retries.
	 */
	class GetCitysTask extends MyAsyncTask{
		public GetCitysTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("加载城市列表中...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... arg0) {
			Map<String, Object> param = new HashMap<String, Object>();
			// The province abbreviation is fixed, so only that province's cities are requested,
			// alongside the stored uid and token.
			param.put("provinceAbbre", "ZJ");
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("house/city/list.json", param);
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			// Any exception while parsing or building the list is printed and swallowed, leaving
			// list_city as it was.
			if (result.getCode() == 0) {
				try {
					citys = City.deserializate(result);
					list_city = new ArrayList<String>();
					// Names are added in model order, which is what lets a popup position index
					// citys.
					for(int i=0;i<citys.size();i++){
						list_city.add(citys.get(i).getCityName());
					}
										
					adapter_city = new MyspinnerAdapter(FillInfoActivity.this, list_city);
					// Showing item 0 only fills the text. cityId is not set until an item is
					// tapped.
					text_city.setText((CharSequence) adapter_city.getItem(0));
					showWindow(spinner_city, list_city, text_city,adapter_city);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	class GetCommunitysTask extends MyAsyncTask{
		public GetCommunitysTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("加载小区列表中...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... arg0) {
			Map<String, Object> param = new HashMap<String, Object>();
			// The id passed to execute() must be an Integer here, because the cast fails on a
			// Long.
			param.put("cityId", (Integer) arg0[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("house/community/list.json", param);
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				try {
					communitys = Community.deserializate(result);
					list_xiaoqu = new ArrayList<String>();
					for(int i=0;i<communitys.size();i++){
						list_xiaoqu.add(communitys.get(i).getCommunityName());
					}
										
					adapter_xiaoqu = new MyspinnerAdapter(FillInfoActivity.this, list_xiaoqu);
					text_xiaoqu.setText((CharSequence) adapter_xiaoqu.getItem(0));
					showWindow(spinner_xiaoqu, list_xiaoqu, text_xiaoqu,adapter_xiaoqu);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	class GetBuildingTask extends MyAsyncTask{
		public GetBuildingTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("加载幢列表中...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... arg0) {
			Map<String, Object> param = new HashMap<String, Object>();
			// Expects a Long, which both xiaoquId and getCommunityId() supply.
			param.put("communityId", (Long) arg0[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("house/building/list.json", param);
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			// Unlike the other loaders, the code check sits inside the try, and
			// super.onPostExecute is not called.
			int code = result.getCode();
			try{
				if (code == 0) {
					buildings = Building.deserializate(result);
					list_building = new ArrayList<String>();
					for(int i=0;i<buildings.size();i++){
						list_building.add(buildings.get(i).getBuildingTitle());
					}
					
					
					adapter_building = new MyspinnerAdapter(FillInfoActivity.this, list_building);
					text_building.setText((CharSequence) adapter_building.getItem(0));
					showWindow(spinner_building, list_building, text_building,adapter_building);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	class GetUnitTask extends MyAsyncTask{
		public GetUnitTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("加载单元列表中...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... arg0) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("buildingId", (Long) arg0[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("house/unit/list.json", param);
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				try {
					units = Unit.deserializate(result);
					list_unit = new ArrayList<String>();
					for(int i=0;i<units.size();i++){
						list_unit.add(units.get(i).getUnitName());
					}
										
					adapter_unit = new MyspinnerAdapter(FillInfoActivity.this, list_unit);
					text_unit.setText((CharSequence) adapter_unit.getItem(0));
					showWindow(spinner_unit, list_unit, text_unit,adapter_unit);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Each model list is paired with a name list in the same order, and each is replaced as a
	 * whole when its task succeeds.
	 */
	private List<City>citys;
	private ArrayList<String> list_city;
	private List<Community> communitys;
	private ArrayList<String>list_xiaoqu;
	private List<Building>buildings;
	private ArrayList<String> list_building;
	private List<Unit>units;
	private ArrayList<String> list_unit;
	private List<House>houses;
	private ArrayList<String> list_house;
	/**
	 * Loads the houses of a unit. An empty result shows a toast, and the code then goes on to
	 * build an empty name list.
	 */
	class GetHouseTask extends MyAsyncTask{
		public GetHouseTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("加载房号列表中...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... arg0) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("unitId", (Long) arg0[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("house/list.json", param);
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				try {
					houses = House.deserializate(result);
					// When houses is empty, list_house is built empty, and getItem(0) below throws
					// into the catch. The popup is not opened, but list_house is already set.
					if (houses.isEmpty()) {
						Toast.makeText(mContext, "该单元暂无房号", Toast.LENGTH_LONG).show();
					}
					list_house = new ArrayList<String>();
					for(int i=0;i<houses.size();i++){
						list_house.add(houses.get(i).getHouseName());
					}
										
					adapter_house = new MyspinnerAdapter(FillInfoActivity.this, list_house);
					text_house.setText((CharSequence) adapter_house.getItem(0));
					showWindow(spinner_house, list_house, text_house,adapter_house);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Posts the profile form, then on code 0 saves the chosen house id and marks the info as
	 * filled.
	 */
	class FillInfoTask extends MyAsyncTask{

		public FillInfoTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("完善个人信息中...");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Result doInBackground(Object... arg0) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair uid = new BasicNameValuePair("uid", "" + GardenPreferences.getUid(mContext));
			BasicNameValuePair token = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
			BasicNameValuePair nickname = new BasicNameValuePair("nickname", (String) arg0[0]);
			// A "password" pair with a null value is added along with the other fields.
			BasicNameValuePair password = new BasicNameValuePair("password", null);
			BasicNameValuePair gender = new BasicNameValuePair("gender", (String) arg0[1]);
			BasicNameValuePair houseId = new BasicNameValuePair("houseId", (String) arg0[2]);
			// The six pairs are added in this order: uid, token, nickname, password, gender,
			// houseId.
			param.add(uid);param.add(token);param.add(nickname);param.add(password);param.add(gender);param.add(houseId);
			result = WebServiceManager.getInstance().doPost("user/profile/set.json", param);
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				if (from == true) {
					Intent intent =new Intent();
					intent.setAction("close" );
					mContext.sendBroadcast(intent);
					Intent intent1 = new Intent(mContext, MainActivity.class);
					startActivity(intent1);
				}
				finish();
				// houseId here is the activity's long field. The local pair named houseId exists
				// only inside doInBackground.
				GardenPreferences.setHouseID(mContext, houseId);
				GardenPreferences.setIsFillInfo(mContext, true);
			}
			super.onPostExecute(result);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(close);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The "close" receiver is registered on each resume and unregistered in onDestroy.
		registerReceiver(close, new IntentFilter("close"));
	}
	Context mContext;
	/**
	 * Boxed Boolean, compared with == true, which unboxes it.
	 */
	Boolean from = false;
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back exits the same way cancel does. super.onKeyDown still runs after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (from == true) {
				Intent intent =new Intent();
				intent.setAction("close" );
				mContext.sendBroadcast(intent);
				Intent intent1 = new Intent(mContext, MainActivity.class);
				startActivity(intent1);
			}
			finish();
			GardenPreferences.setIsFillInfo(mContext, false);
		}
		return super.onKeyDown(keyCode, event);
	};
}
