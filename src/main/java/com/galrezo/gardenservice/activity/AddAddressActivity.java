/*
 * Lets the user build a delivery address by drilling down city, xiaoqu, building, unit and house,
 * then posts the joined names either as a new address or as an update to an existing one. Each
 * arrow click starts the fetch task for its level, or reopens that level's dropdown through
 * showWindow if its name list is already loaded. Each fetch task fills the matching model list and
 * name list, preselects the first entry's name and id, and opens its dropdown. Picking an item
 * clears every lower level and starts the next level's fetch, so the dropdowns cascade downward.
 * The id fields, where 0 means nothing is chosen, gate each step, and the confirm button saves
 * only when houseId is nonzero.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.adapter.MyspinnerAdapter;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Building;
import com.galrezo.gardenservice.model.City;
import com.galrezo.gardenservice.model.Community;
import com.galrezo.gardenservice.model.House;
import com.galrezo.gardenservice.model.Unit;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AddAddressActivity extends BaseActivity {
	ActivityTitle activityTitle;
	String title;
	TextView text_city, text_xiaoqu, text_building, text_unit, text_house;
	ImageView arrow_city, arrow_xiaoqu, arrow_building, arrow_unit, arrow_house;
	/**
	 * Model lists from the last fetch of each level; the list_* fields below hold their names in
	 * the same order, so one dropdown position indexes both.
	 */
	private List<City> citys;
	private List<Community> communitys;
	private List<Building> buildings;
	private List<Unit> units;
	private List<House> houses;

	/**
	 * A null name list means that level has not been fetched for the current parent, so its arrow
	 * click fetches instead of opening the dropdown.
	 */
	private ArrayList<String> list_city, list_xiaoqu, list_building, list_unit,
			list_house;
	/**
	 * Recreated by every showWindow call and set to null after a pick, so it refers to the
	 * dropdown that is currently open.
	 */
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private ListView listView;
	private Button btn_confirm;
	private LinearLayout spinner_city, spinner_xiaoqu, spinner_building,
			spinner_unit, spinner_house;
	private MyspinnerAdapter adapter_city, adapter_xiaoqu, adapter_building,
			adapter_unit, adapter_house;

	private Activity activity;
	/**
	 * Shared by all tasks: each onPreExecute replaces it, and each onPostExecute dismisses
	 * whatever it holds at that moment.
	 */
	ProgressDialog dialog;
	/**
	 * Each doInBackground stores its response here as well as returning it.
	 */
	com.galrezo.gardenservice.result.Result result;

	/**
	 * Selected id for each level; 0 stands for no selection, and the arrow and confirm handlers
	 * test for it.
	 */
	long xiaoquId;
	long buildingId;
	long unitId = 0;
	long houseId;

	/**
	 * Kept as int because GetCommunitysTask casts its argument to Integer, while the other fetch
	 * tasks cast theirs to Long, matching the long fields above.
	 */
	int cityId = 0;

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_house);
		mContext = this;
		activity = this;
		// The title extra is needed: findView shows it, and the confirm handler calls equals on it
		// to choose between update and add, which throws if the extra is missing.
		title = getIntent().getStringExtra("title");
		findView();
		initView();
	}

	private void findView() {
		activityTitle = new ActivityTitle(this);
		activityTitle.initView(null, title);
		text_city = (TextView) findViewById(R.id.text_city);
		text_xiaoqu = (TextView) findViewById(R.id.text_xiaoqu);
		text_building = (TextView) findViewById(R.id.text_building);
		text_unit = (TextView) findViewById(R.id.text_unit);
		text_house = (TextView) findViewById(R.id.text_house);

		arrow_city = (ImageView) findViewById(R.id.arrow_city);
		arrow_xiaoqu = (ImageView) findViewById(R.id.arrow_xiaoqu);
		arrow_building = (ImageView) findViewById(R.id.arrow_building);
		arrow_unit = (ImageView) findViewById(R.id.arrow_unit);
		arrow_house = (ImageView) findViewById(R.id.arrow_house);

		spinner_city = (LinearLayout) findViewById(R.id.spinner_city);
		spinner_xiaoqu = (LinearLayout) findViewById(R.id.spinner_xiaoqu);
		spinner_building = (LinearLayout) findViewById(R.id.spinner_building);
		spinner_unit = (LinearLayout) findViewById(R.id.spinner_unit);
		spinner_house = (LinearLayout) findViewById(R.id.spinner_house);
		
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

	}

	private void initView() {
		arrow_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The city level has no parent, so a click fetches while list_city is null; later
				// clicks reuse the cached list and adapter.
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
					// Shows a toast instead of fetching until a city id is set; each lower level
					// repeats this check against its parent's id.
					if (cityId != 0) {
						new GetCommunitysTask(activity).execute(cityId);
					} else {
						Toast.makeText(mContext, "请先选择城市", Toast.LENGTH_LONG).show();
					}
				} else {
					showWindow(spinner_xiaoqu, list_xiaoqu, text_xiaoqu,
							adapter_xiaoqu);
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
					showWindow(spinner_building, list_building, text_building,
							adapter_building);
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
					showWindow(spinner_house, list_house, text_house,
							adapter_house);
				}
			}

		});
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// houseId becomes set once a house list loads, since its first entry is
				// preselected, or once a house is picked; while it is 0 the button closes the
				// screen without saving.
				if(houseId != 0){
					// The title also selects the mode: the edit-address title sends an update for
					// the addressId extra, and any other title adds a new address.
					if(title.equals("修改收货地址")){
						System.out.println(getIntent().getStringExtra("addressId"));
						// The detail is the five displayed names joined with no separator; for
						// example, city A, xiaoqu B, building 3, unit 1 and house 101 become
						// "AB31101".
						new ModifyAddress(activity).execute(getIntent().getStringExtra("addressId"), text_city.getText().toString() + text_xiaoqu.getText().toString() + text_building.getText().toString() + text_unit.getText().toString() + text_house.getText());
					}else{
						
						new AddAddressTask(activity).execute(text_city.getText().toString() + text_xiaoqu.getText().toString() + text_building.getText().toString() + text_unit.getText().toString() + text_house.getText());
					}
				}else{
					finish();
				}
			}
		});
	}

	/**
	 * Builds a fresh dropdown under anchor v, as wide as v, showing adapter; in the item handler,
	 * the identity of v decides which level the pick belongs to.
	 */
	public void showWindow(final View v, final ArrayList<String> list,
			final TextView t,final MyspinnerAdapter adapter) {
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.mypinner_dropdown, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(v);
		popupWindow.setWidth(v.getWidth());
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable, together with the outside-touchable and focusable flags, lets a
		// touch outside the popup or the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(v, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list must be the name list for the same level as v, because position indexes
				// both it and that level's model list below.
				t.setText(list.get(position));
				if(v == spinner_city) {
					// Lower lists are set to null, so their arrow clicks fetch again once their
					// parent id is set. The next level's fetch replaces its
					// list when it completes.
					list_xiaoqu = null;
					list_building = null;
					list_unit = null;
					list_house = null;
					text_xiaoqu.setText("");
					text_building.setText("");
					text_unit.setText("");
					text_house.setText("");
					xiaoquId = 0;
					buildingId = 0;
					unitId = 0;
					houseId = 0;
					// For example, picking position 1 sets cityId to the id of citys.get(1); the
					// community fetch then preselects its first community and opens the dropdown
					// on spinner_xiaoqu.
					cityId = citys.get(position).getCityId();
					new GetCommunitysTask(activity).execute(cityId);
				}else if (v == spinner_xiaoqu) {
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
					new GetBuildingTask(activity).execute(communitys.get(position)
							.getCommunityId());
				} else if (v == spinner_building) {
					list_unit = null;
					list_house = null;
					unitId = 0;
					houseId = 0;
					text_unit.setText("");
					text_house.setText("");
					buildingId = buildings.get(position).getBuildingId();
					new GetUnitTask(activity)
							.execute(buildingId);
				} else if (v == spinner_unit) {
					list_house = null;
					houseId = 0;
					text_house.setText("");
					unitId = units.get(position).getUnitId();
					new GetHouseTask(activity).execute(unitId);
				}else if (v == spinner_house){
					// House is the last level, so a pick here only records the id and starts no
					// fetch.
					houseId = houses.get(position).getHouseId();
				}

				// After this, popupWindow stays null until the next showWindow call.
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	// 得到城市列表
	class GetCitysTask extends MyAsyncTask {

		/**
		 * Takes no execute arguments; the request sends a fixed province abbreviation plus the
		 * stored uid and token.
		 */
		public GetCitysTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created here on the UI thread, so it appears before the request
			// starts.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("加载城市列表中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("provinceAbbre", "ZJ");
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet(
					"house/city/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			// Only code 0 counts as success; for any other code, the dialog closes and list_city
			// stays null, so the next arrow click fetches again.
			if (result.getCode() == 0) {
				try {
					citys = City.deserializate(result);
					list_city = new ArrayList<String>();
					for (int i = 0; i < citys.size(); i++) {
						list_city.add(citys.get(i).getCityName());
					}
					adapter_city = new MyspinnerAdapter(AddAddressActivity.this, list_city);
					// Preselects the first city, so cityId already holds that city's id even if
					// the user closes the popup without picking.
					text_city.setText((CharSequence) adapter_city.getItem(0));
					cityId = citys.get(0).getCityId();
					showWindow(spinner_city, list_city, text_city, adapter_city);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	// 得到小区列表
	class GetCommunitysTask extends MyAsyncTask {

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
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			// The argument must be a boxed Integer; both the arrow handler and the city pick pass
			// the int cityId.
			param.put("cityId", (Integer) params[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet(
					"house/community/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				try {
					communitys = Community.deserializate(result);
					list_xiaoqu = new ArrayList<String>();
					for (int i = 0; i < communitys.size(); i++) {
						list_xiaoqu.add(communitys.get(i).getCommunityName());
					}
					adapter_xiaoqu = new MyspinnerAdapter(
							AddAddressActivity.this, list_xiaoqu);
					text_xiaoqu.setText((CharSequence) adapter_xiaoqu.getItem(0));
					xiaoquId = communitys.get(0).getCommunityId();
					showWindow(spinner_xiaoqu, list_xiaoqu, text_xiaoqu,
							adapter_xiaoqu);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	// 得到幢列表
	class GetBuildingTask extends MyAsyncTask {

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
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			// Cast to Long: callers pass the long xiaoquId or a community id directly.
			param.put("communityId", (Long) params[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet(
					"house/building/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			// On success this matches the other fetch tasks: it fills buildings and list_building,
			// preselects the first building and opens the dropdown.
			int code = result.getCode();
			try {
				if (code == 0) {
					buildings = Building.deserializate(result);
					list_building = new ArrayList<String>();
					for (int i = 0; i < buildings.size(); i++) {
						list_building.add(buildings.get(i).getBuildingTitle());
					}
					adapter_building = new MyspinnerAdapter(
							AddAddressActivity.this, list_building);
					text_building.setText((CharSequence) adapter_building.getItem(0));
					buildingId = buildings.get(0).getBuildingId();
					showWindow(spinner_building, list_building, text_building,
							adapter_building);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 得到单元列表
	class GetUnitTask extends MyAsyncTask {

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
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("buildingId", (Long) params[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet(
					"house/unit/list.json", param);
			// Logs the response code under the tag "code" before the result returns to the UI
			// thread.
			Log.d("code", result.getCode() + "");
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			if (result.getCode() == 0) {
				try {
					units = Unit.deserializate(result);
					list_unit = new ArrayList<String>();
					for (int i = 0; i < units.size(); i++) {
						list_unit.add(units.get(i).getUnitName());
					}
					adapter_unit = new MyspinnerAdapter(AddAddressActivity.this,
							list_unit);
					text_unit.setText((CharSequence) adapter_unit.getItem(0));
					unitId = units.get(0).getUnitId();
					showWindow(spinner_unit, list_unit, text_unit, adapter_unit);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	// 得到房号列表
	class GetHouseTask extends MyAsyncTask {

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
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("unitId", (Long) params[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet(
					"house/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			if(result.getCode() == 0){
				try {
					houses = House.deserializate(result);
					// An empty list shows a toast saying the unit has no house numbers; the steps
					// after it still run inside the same try block.
					if(houses.isEmpty()){
						Toast.makeText(mContext, "该单元暂无房号", Toast.LENGTH_LONG).show();
					}
					list_house = new ArrayList<String>();
					for (int i = 0; i < houses.size(); i++) {
						list_house.add(houses.get(i).getHouseName());
					}
					adapter_house = new MyspinnerAdapter(
							AddAddressActivity.this, list_house);
					text_house.setText((CharSequence) adapter_house.getItem(0));
					// Preselecting the first house sets houseId, which lets the confirm button
					// save without an explicit house pick.
					houseId = houses.get(0).getHouseId();
					showWindow(spinner_house, list_house, text_house,
							adapter_house);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	//添加收货地址
	class AddAddressTask extends MyAsyncTask{

		public AddAddressTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("添加收货地址...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			// Appending an empty string turns the uid into the String that BasicNameValuePair
			// takes.
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
			// params[0] is the joined address text built by the confirm handler.
			String add = (String) params[0];
			BasicNameValuePair b3 = new BasicNameValuePair("addressDetail", add);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			result = WebServiceManager.getInstance().doPost("user/address/add.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			if(result.getCode() == 0){
				Toast.makeText(mContext, "添加收货地址成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext, "添加收货地址失败", Toast.LENGTH_LONG).show();
			}
			// The screen closes whether the add succeeded or failed; only the toast differs.
			finish();
			super.onPostExecute(result);
		}
		
		
	}
	
	//修改收货地址
	class ModifyAddress extends MyAsyncTask{

		public ModifyAddress(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("修改收货地址。。。");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
			// params[0] is the addressId intent extra and params[1] is the joined address text, in
			// the order the confirm handler passes them.
			String id = (String) params[0];
			BasicNameValuePair b3 = new BasicNameValuePair("addressId", id);
			String detail = (String) params[1];
			BasicNameValuePair b4 = new BasicNameValuePair("addressDetail", detail);
			
			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			result = WebServiceManager.getInstance().doPost("user/address/update.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			dialog.dismiss();
			if(result.getCode() == 0){
				Toast.makeText(mContext, "修改收货地址成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mContext, "修改收货地址失败", Toast.LENGTH_LONG).show();
			}
			// As with adding, the screen closes on both outcomes.
			finish();
			super.onPostExecute(result);
		}
		
	}
}
