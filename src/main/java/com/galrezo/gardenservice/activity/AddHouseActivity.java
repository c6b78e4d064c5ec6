/*
 * Lets the user pick a dwelling through a five-level cascade (city, community, building, unit,
 * house) and then posts the chosen house id to the server for the signed-in user. Each arrow click
 * either shows that level's loaded names in a dropdown popup or, if they are not loaded, starts a
 * background fetch keyed by the id chosen one level up. Each fetch stores the models and names,
 * preselects the first entry's label and id, and opens the popup. Picking an entry clears every
 * level below it and starts the next fetch, so choices move downward one level at a time. A null
 * names list marks "not loaded" and a zero id marks "not chosen"; all handlers share these
 * markers.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.galrezo.gardenservice.result.Result;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AddHouseActivity extends BaseActivity {

	/**
	 * The five clickable rows serve as popup anchors and, in showWindow's item handler, as
	 * reference keys that tell which level was picked.
	 */
	private LinearLayout spinner_city, spinner_xiaoqu, spinner_building, spinner_unit, spinner_house;
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private ListView listView;
	/**
	 * Display names per level, index-aligned with the model lists below, so a popup position
	 * indexes both; null means the level still needs fetching.
	 */
	private ArrayList<String> list_city, list_xiaoqu, list_building, list_unit, list_house;
	private MyspinnerAdapter adapter_city, adapter_xiaoqu, adapter_building, adapter_unit, adapter_house;
	TextView text_city, text_xiaoqu, text_building, text_unit, text_house;
	ImageView arrow_city, arrow_xiaoqu, arrow_building, arrow_unit, arrow_house;
	private Button btn_confirm;
	private ActivityTitle title;
	com.galrezo.gardenservice.result.Result result;
	Context mContext;
	private Activity activity;
	ProgressDialog dialog;
	/**
	 * Models behind each names list; a tapped position is looked up here to get the id for the
	 * next request.
	 */
	private List<Community> communitys;
	private List<Building> buildings;
	private List<Unit> units;
	private List<House> houses;
	private List<City> citys;
		
	/**
	 * Ids chosen at each level, zero meaning nothing chosen (fields start at zero anyway). cityId
	 * is an int and the rest are longs, which fixes the boxed types each task casts its parameter
	 * back to.
	 */
	long buildingId, unitId = 0;
	int cityId = 0;
	long xiaoquId, houseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_house);
		// Both fields point at this activity: mContext feeds dialogs, toasts and preferences, and
		// activity is handed to every task's constructor.
		mContext = this;
		activity = this;
		// findView must run first, because initView attaches listeners to the views it looks up.
		findView();
		initView();
	}

	private void findView() {
		title = new ActivityTitle(AddHouseActivity.this);
		title.initView(null, "添加户号");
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
		// The city list is fetched once and then reused; no handler ever sets list_city back to
		// null.
		arrow_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list_city == null){
					new GetCitysTask(activity).execute();
				}else{
					showWindow(spinner_city, list_city, text_city, adapter_city);
				}
			}
		});

		arrow_xiaoqu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list_xiaoqu == null){
					// A zero cityId means no city has been chosen yet, so a toast asks for one
					// instead of sending a request with id zero.
					if(cityId != 0)
						new GetCommunitysTask(activity).execute(cityId);
					else Toast.makeText(mContext, "请先选择城市", Toast.LENGTH_LONG).show();
				}else{
					showWindow(spinner_xiaoqu, list_xiaoqu, text_xiaoqu, adapter_xiaoqu);
				}
			}
		});

		arrow_building.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list_building == null){
					// Same guard one level down: xiaoquId is set either by a tap or by
					// GetCommunitysTask preselecting the first community.
					if(xiaoquId !=0)
						new GetBuildingTask(activity).execute(xiaoquId);
					else Toast.makeText(mContext, "请先选择小区", Toast.LENGTH_LONG).show();
				}else{
					showWindow(spinner_building, list_building, text_building, adapter_building);
				}
			}
		});

		arrow_unit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list_unit == null){
					// buildingId is nonzero after a building tap or after GetBuildingTask
					// preselects the first building.
					if(buildingId !=0)
						new GetUnitTask(activity).execute(buildingId);
					else Toast.makeText(mContext, "请先选择幢", Toast.LENGTH_LONG).show();
				}else{
					showWindow(spinner_unit, list_unit, text_unit, adapter_unit);
				}
			}
		});

		arrow_house.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list_house == null){
					// unitId is nonzero after a unit tap or after GetUnitTask preselects the first
					// unit.
					if(unitId != 0)
						new GetHouseTask(activity).execute(unitId);
					else Toast.makeText(mContext, "请先选择单元", Toast.LENGTH_LONG).show();
				}else{
					showWindow(spinner_house, list_house, text_house, adapter_house);
				}
			}
		});

		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// houseId can be nonzero even if the user dismissed the house popup, because
				// GetHouseTask preselects the first house. Adding "" turns it into the String that
				// AddHouseTask casts its parameter to.
				if(houseId != 0){
					new AddHouseTask(activity).execute(houseId + "");
				}else{
					finish();
				}
			}
		});
	}


	/**
	 * Opens a dropdown under anchor v listing adapter's rows. A tap writes the chosen name into t,
	 * records the id for that level, clears the levels below and starts the next fetch. list must
	 * be the same names list the adapter shows, since positions index into it.
	 */
	public void showWindow(View v, final ArrayList<String> list,
			final TextView t, MyspinnerAdapter adapter) {

		// A fresh layout and popup are built on every call; the popupWindow field only keeps the
		// one shown most recently.
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.mypinner_dropdown, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(v);
		popupWindow.setWidth(v.getWidth());
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// The background drawable, together with outside-touchable and focusable, lets a tap
		// outside the popup or the back key close it without picking anything.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAsDropDown(v, 0, 0);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				t.setText(list.get(position));
				// Compared by reference, so callers must pass the exact row fields as v for a pick
				// to be recorded.
				if(v == spinner_city ){
					// Picking a city clears every lower level, marking their names as not loaded,
					// their ids as not chosen and their labels blank. Then the community fetch
					// starts, and its result opens the next popup.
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
					// Example: with citys holding ids 5 then 7, tapping position 1 sets cityId to
					// 7 and fetches the communities for 7.
					cityId = citys.get(position).getCityId();
					new GetCommunitysTask(activity).execute(cityId);
				}else if(v == spinner_xiaoqu){
					// Picking a community keeps the city but clears building, unit and house the
					// same way a city pick clears everything below it.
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
					// The community id is read twice; both reads give the same value that was just
					// stored in xiaoquId.
					new GetBuildingTask(activity).execute(communitys.get(position).getCommunityId());
				}else if(v == spinner_building){
					// A building pick clears only unit and house.
					list_unit = null;
					list_house = null;
					unitId = 0;
					houseId = 0;
					text_unit.setText("");
					text_house.setText("");
					buildingId = buildings.get(position).getBuildingId();
					new GetUnitTask(activity).execute(buildingId);
				}else if(v == spinner_unit){
					list_house = null;
					houseId = 0;
					text_house.setText("");
					unitId = units.get(position).getUnitId();
					new GetHouseTask(activity).execute(unitId);
				}else if(v == spinner_house){
					// The house is the last level, so a pick only records its id and starts no
					// fetch.
					houseId = houses.get(position).getHouseId();
				}
				// Every branch ends here, so the popup closes after any pick; the field is then
				// nulled so no stale popup is kept.
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}
	
	/**
	 * Loads the communities of the city whose id is passed as the single parameter, then
	 * preselects and shows them.
	 */
	class GetCommunitysTask extends MyAsyncTask {

		public GetCommunitysTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// Each task stores its progress dialog in the shared dialog field, and its
			// onPostExecute dismisses whatever that field holds.
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("加载小区列表中...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			// The cast matches the Integer that autoboxing makes from the int cityId; a Long here
			// would throw ClassCastException.
			param.put("cityId", (Integer)params[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("house/community/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			// Code 0 counts as success; any other code leaves list_xiaoqu as it was (null after a
			// city pick), so the next arrow click fetches again.
			if(result.getCode() == 0){
				try {
					communitys = Community.deserializate(result);
					list_xiaoqu = new ArrayList<String>();
					for (int i = 0; i < communitys.size(); i++) {
						list_xiaoqu.add(communitys.get(i).getCommunityName());
					}
					
					adapter_xiaoqu = new MyspinnerAdapter(AddHouseActivity.this, list_xiaoqu);
					text_xiaoqu.setText((CharSequence) adapter_xiaoqu.getItem(0));
					// With an empty result this get(0) throws IndexOutOfBoundsException, which the
					// catch below prints. No popup opens, but list_xiaoqu is already an empty
					// non-null list, so later arrow clicks show an empty popup rather than
					// refetching.
					xiaoquId = communitys.get(0).getCommunityId();
					showWindow(spinner_xiaoqu, list_xiaoqu, text_xiaoqu, adapter_xiaoqu);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Loads the city list; unlike the other fetches it takes no parameter.
	 */
	class GetCitysTask extends MyAsyncTask {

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
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			// The province filter is a fixed constant, so the listed cities never depend on user
			// input.
			param.put("provinceAbbre", "ZJ");
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("house/city/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if(result.getCode() == 0){
				try {
					citys = City.deserializate(result);
					list_city = new ArrayList<String>();
					for (int i = 0; i < citys.size(); i++) {
						list_city.add(citys.get(i).getCityName());
					}
					
					adapter_city = new MyspinnerAdapter(AddHouseActivity.this, list_city);
					text_city.setText((CharSequence) adapter_city.getItem(0));
					// Preselecting the first city means a community fetch can start from the arrow
					// even if the city popup is closed without a pick.
					cityId = citys.get(0).getCityId();
					showWindow(spinner_city, list_city, text_city, adapter_city);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Loads the buildings of the community id passed as a Long parameter and shows them like the
	 * other levels.
	 */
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
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("communityId", (Long)params[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("house/building/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			int code = result.getCode();
			try {
				if(code ==0){
					// Building is deserialized first, and the label list is built from each
					// building's title.
					buildings = Building.deserializate(result);
					list_building = new ArrayList<String>();
					for(int i = 0;i < buildings.size();i++){
						list_building.add(buildings.get(i).getBuildingTitle());
					}
					adapter_building = new MyspinnerAdapter(AddHouseActivity.this, list_building);
					text_building.setText((CharSequence) adapter_building.getItem(0));
					// The first building's id is recorded at once, so the unit arrow can fetch
					// without an explicit pick.
					buildingId = buildings.get(0).getBuildingId();
					showWindow(spinner_building, list_building, text_building, adapter_building);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads the units of the building id passed as a Long parameter.
	 */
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
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("buildingId", (Long)params[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("house/unit/list.json", param);
			// Logs the response code under the tag "code" from the background thread, before the
			// result reaches onPostExecute.
			Log.d("code", result.getCode() + "");
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if(result.getCode() ==0){
				try {
					units = Unit.deserializate(result);
					list_unit = new ArrayList<String>();
					for (int i = 0; i < units.size(); i++) {
						list_unit.add(units.get(i).getUnitName());
					}
					adapter_unit = new MyspinnerAdapter(AddHouseActivity.this, list_unit);
					text_unit.setText((CharSequence) adapter_unit.getItem(0));
					// The first unit's id is recorded at once, so the house arrow can fetch
					// without an explicit pick.
					unitId = units.get(0).getUnitId();
					showWindow(spinner_unit, list_unit, text_unit, adapter_unit);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Loads the houses of the unit id passed as a Long parameter; its preselected first house is
	 * what confirm sends if the user picks nothing.
	 */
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
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("unitId", (Long)params[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("house/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if(result.getCode() ==0){
				try {
					houses = House.deserializate(result);
					// For a unit with no houses the toast appears, then the preselection below
					// throws on the empty list and the catch prints it. houseId keeps the zero set
					// by the unit pick, so confirm just closes the screen.
					if(houses.isEmpty())
						Toast.makeText(mContext, "该单元暂无房号", Toast.LENGTH_LONG).show();
					list_house = new ArrayList<String>();
					for (int i = 0; i < houses.size(); i++) {
						list_house.add(houses.get(i).getHouseName());
					}
					adapter_house = new MyspinnerAdapter(AddHouseActivity.this, list_house);
					text_house.setText((CharSequence) adapter_house.getItem(0));
					houseId = houses.get(0).getHouseId();
					showWindow(spinner_house, list_house, text_house, adapter_house);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the chosen house id (as a String parameter) with the user's uid and token, then closes
	 * the screen on any outcome.
	 */
	class AddHouseTask extends MyAsyncTask {

		public AddHouseTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("添加户号..");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			
			// Name-value pairs carry strings, so the uid is turned into a String by adding "".
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
			String id = (String)params[0];
			BasicNameValuePair b3 = new BasicNameValuePair("houseId", id);

			param.add(b1);
			param.add(b2);
			param.add(b3);

			// This is the only request sent as a POST; the list fetches all use GET with a map.
			result = WebServiceManager.getInstance().doPost("user/house/add.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			dialog.dismiss();
			if(result.getCode() == 0){
				// The saved-house flag is written only on success, for other screens reading
				// GardenPreferences.
				GardenPreferences.setIsSavedHouse(AddHouseActivity.this, true);
				Toast.makeText(mContext, "添加户号成功", Toast.LENGTH_LONG).show();
				finish();
			}else{
				// A failure also closes the screen, with no message and without setting the
				// saved-house flag.
				finish();
			}
			super.onPostExecute(result);
		}
	}
}
