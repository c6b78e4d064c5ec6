/*
 * Lists the user's saved remote controls in a grid and lets the user add new ones or open existing
 * ones, using devices stored in a local SQLite database and the Broadlink SDK wrapper. Setup calls
 * BroadlinkFactory.initBroadlink with this activity as listener. The init reply loads both tables
 * and starts an online probe, and the probe reply may save the first device found before the grid
 * is filled. Adding or opening a remote first registers the matching device through addDevice.
 * Every SDK reply is turned into a Message for the handler, which does the dialogs, toasts,
 * database inserts and screen changes.
 */
package com.sd.sddemo.ui.broadlink;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sd.sddemo.adapter.TelecontrollerGridAdapter;
import com.sd.sddemo.bean.DeviceInfor;
import com.sd.sddemo.bean.TelecontrollerInfor;
import com.sd.sddemo.ui.ActivityBase;
import com.sd.sddemo.ui.view.MyDialog;
import com.sd.sddemo.ui.view.MyPopupMenu;
import com.sd.sddemo.ui.view.PopupHeadMenu;
import com.sd.sddemo.util.AppLogger;
import com.sd.sddemo.util.ResoureExchange;
import com.sd.sddemo.util.broadlink.BroadlinkFactory;
import com.sd.sddemo.util.broadlink.RequestListening;
import com.sd.sddemo.util.db.LBSQLiteDatabase;
import com.sd.sddemo.util.db.SqliteClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MasterControlActivity extends ActivityBase implements View.OnClickListener,MyPopupMenu.OnPopupItemClickListener,PopupHeadMenu.OnHeadMenuItemClickListener{
	private MyPopupMenu popfootMenu;
	private LBSQLiteDatabase db;
	private List<DeviceInfor> diList; //设备账号下所以设备
	/**
	 * Remote controls shown in the grid, read from the TelecontrollerInfor table; onRefresh and
	 * the init reply replace or clear it.
	 */
	private List<TelecontrollerInfor> list;
	private static final int ADD_YKQ_TAG = 1101; //添加遥控器tag
	public static final int REFRESH = 1100; //刷新列表
	private static final int TO_YKQ_TAG = 1102; //进入遥控器页面tag
	private PopupHeadMenu popMenu;
	private SharedPreferences mPreference;
	private TelecontrollerGridAdapter adapter;
	private Dialog dialog;
	private GridView gridView;
	/**
	 * Last remote-control id handed out, kept in step with the "item_id" preference so ids keep
	 * rising across launches.
	 */
	private int telecontrollerId;
	private TextView tvHint;
	/**
	 * Created on the main thread, so SDK replies posted here are handled on the UI thread; what
	 * selects the add-remote result, the open-remote result or the probe result.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == ADD_YKQ_TAG){
				MyDialog.dismiss();
				// arg1 is 0 only when addDevice answered code 0; arg2 carries the remote type and
				// obj the device MAC.
				if(msg.arg1 == 0){
					initTelecontroller(msg.arg2,(String) msg.obj);
					Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(MasterControlActivity.this).getStringId("sd_broadlink_add_device_success")), Toast.LENGTH_SHORT).show();
				}else{
					dialog.show();
				}
			}else if(msg.what == TO_YKQ_TAG){
				MyDialog.dismiss();
				if(msg.arg1 == 0){
					TelecontrollerInfor tInfor = (TelecontrollerInfor) msg.obj;
					Intent intent = new Intent();
					intent.putExtra("telecontrol_id", tInfor.getId());
					intent.putExtra("mac", tInfor.getMac());
					// Type 1 opens KTTelecontrolActivity and type 2 opens TelecontrolActivity;
					// both get the remote's id and MAC as extras.
					if(tInfor.getType() == 1){
						intent.setClass(getApplicationContext(), KTTelecontrolActivity.class);
					}else if(tInfor.getType() == 2){
						intent.setClass(getApplicationContext(), TelecontrolActivity.class);
					}
					startActivity(intent);
					Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(MasterControlActivity.this).getStringId("sd_broadlink_success_into")), Toast.LENGTH_SHORT).show();
				}else{
					dialog.show();
				}
			}else if(msg.what == API_ID_PROBE_LIST){
				adapter.addData(list);
				// With no remotes and no known devices there is nothing to control, so the user is
				// sent straight to Wi-Fi configuration.
				if((list == null || list.isEmpty()) && (diList == null || diList.isEmpty())){
					Intent intent = new Intent();
					intent.setClass(MasterControlActivity.this, SmartConfigActivity.class);
					startActivity(intent);
					MasterControlActivity.this.overridePendingTransition(ResoureExchange.getInstance(MasterControlActivity.this).getAnimId("push_bottom_in_long"), ResoureExchange.getInstance(MasterControlActivity.this).getAnimId("push_bottom_out_long"));
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.i("阿牛的哦啊牛刀==============================");
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_master_control"));
		db = SqliteClient.getInstance().getSqLiteDatabase(this);
		mPreference = getSharedPreferences("device", MODE_PRIVATE);
		// Read before initView so that initTelecontroller continues numbering from the last stored
		// id.
		telecontrollerId = mPreference.getInt("item_id", 0);
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_mc_back")).setOnClickListener(this);
		initView();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// DeviceListActivity is started with REFRESH, and only a result code of 1 from it reloads
		// both lists.
		if(requestCode == REFRESH && resultCode == 1){
			AppLogger.i("MasterControlActivity.onActivityResult()");
			onRefresh();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void initView() {
        popMenu = new PopupHeadMenu(this);
		popfootMenu = new MyPopupMenu(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_mc_back")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("layout_add_yk")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_mc_more_menu")).setOnClickListener(this);
		tvHint = (TextView) findViewById(ResoureExchange.getInstance(this).getIdId("tv_master_control_hint"));
		gridView = (GridView) findViewById(ResoureExchange.getInstance(this).getIdId("gv_yk_list"));
		// Passes this activity as listener; the API_ID_INIT reply handled in response then loads
		// the tables and starts the probe.
		BroadlinkFactory.getInstance().initBroadlink(this);
		showGridView();
		initDialog();
	} 
	private void showGridView() {
		list = new ArrayList<>();
		adapter = new TelecontrollerGridAdapter(this, tvHint);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int number = 0;
				TelecontrollerInfor item = (TelecontrollerInfor) adapter.getItem(arg2);
				// A remote is opened only through the first stored device whose MAC equals the
				// remote's MAC; with no match the init-device hint dialog is shown instead.
				for (DeviceInfor infor : diList) {
					if(infor.getMac().equals(item.getMac())){
						initDevice(infor, item);
						number++;
						break;
					}
				}
				if(number == 0){
					dialog.show();
				}
			}
		});
	}
	private void initDialog() {
		dialog = new Dialog(this, ResoureExchange.getInstance(this).getStyleId("dialog_hint"));
		dialog.setContentView(ResoureExchange.getInstance(this).getLayoutId("dialog_hint"));
		dialog.findViewById(ResoureExchange.getInstance(this).getIdId("bt_dialog_ok")).setOnClickListener(this);
		dialog.findViewById(ResoureExchange.getInstance(this).getIdId("bt_dialog_cancel")).setOnClickListener(this);
		((TextView)dialog.findViewById(ResoureExchange.getInstance(this).getIdId("tv_dialog_content"))).setText(getResources().getString(ResoureExchange.getInstance(this).getStringId("sd_init_device_hint")));
	}
	public void onRefresh() {
		// Reloads the id counter and both lists from the database, so changes made in
		// DeviceListActivity show in the grid; a missing table leaves that list cleared but not
		// null.
		telecontrollerId = mPreference.getInt("item_id", 0);
		if(diList != null){
			diList.clear();
		}
		if(list != null){
			list.clear();
		}
		if(db.hasTable(DeviceInfor.class)){
			diList = db.query(DeviceInfor.class, false, null, null, null, null, null);
		}
		if(db.hasTable(TelecontrollerInfor.class)){
			list = db.query(TelecontrollerInfor.class, false, null, null, null, null, null);
		}
		if(adapter != null){
			adapter.addData(list);
		}
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == ResoureExchange.getInstance(this).getIdId("layout_add_yk")) {
			popfootMenu.showAddYKMenu(findViewById(ResoureExchange.getInstance(this).getIdId("layout_add_yk")), this);
		}else if(v.getId() == ResoureExchange.getInstance(this).getIdId("iv_mc_more_menu")){
			popMenu.showAsDropDownBroadlink(v, this);
		}else if(v.getId() == ResoureExchange.getInstance(this).getIdId("iv_mc_back")){
			finish();
		}else if(v.getId() == ResoureExchange.getInstance(this).getIdId("bt_dialog_ok")){
			Intent intent = new Intent();
			intent.setClass(this, DeviceListActivity.class);
			startActivityForResult(intent, REFRESH);
			dialog.dismiss();
		}else if(v.getId() == ResoureExchange.getInstance(this).getIdId("bt_dialog_cancel")){
			dialog.dismiss();
		}
	}
	@Override
	public void onItemClick(int position) {
		if(position == 0){
			addTelecontroller(1);
		}else if(position == 1){
			addTelecontroller(2);
		}
	}
	
	@Override
	public void onMenuItemClick(int Position) {
		if(Position == 0){
			Intent intent = new Intent();
			intent.setClass(this, SmartConfigActivity.class);
			startActivity(intent);
		}else if(Position == 1){
			Intent intent = new Intent();
			intent.setClass(this, DeviceListActivity.class);
			startActivityForResult(intent, REFRESH);
		}
	}
	private void initTelecontroller(int type,String mac) {
		// Ids start at 1000 and count up: with a stored 0 the first remote gets 1000, the next
		// gets 1001.
		if(telecontrollerId == 0){
			telecontrollerId = 1000;
		}else{
			telecontrollerId++;
		}
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putInt("item_id", telecontrollerId);
		// commit writes the preference synchronously, so the new id is stored before the row is
		// inserted.
		editor.commit();
		TelecontrollerInfor infor = new TelecontrollerInfor();
		infor.setId(telecontrollerId);
		if(type == 1){
			infor.setName(getString(ResoureExchange.getInstance(MasterControlActivity.this).getStringId("sd_broadlink_kt")));
		}else if(type == 2){
			infor.setName(getString(ResoureExchange.getInstance(MasterControlActivity.this).getStringId("sd_broadlink_zdy")));
		}
		infor.setType(type);
		infor.setMac(mac);
		db.insert(infor);
		adapter.addItemData(infor);
	}
	/**
	 * Type comes from the footer menu, where item 0 gives 1 and item 1 gives 2; a new remote is
	 * always bound to the first known device.
	 */
	private void addTelecontroller(int type) {
		if(diList == null || diList.isEmpty()){
			dialog.show();
		}else{
			DeviceInfor infor = diList.get(0); 
			initDevice(infor,type);
		}
	}
	/**
	 * Registers the remote's device with the SDK while a loading dialog is shown; only an
	 * API_ID_ADD_DEVICE reply is acted on, with code 0 posting the remote for opening and any
	 * other code posting a failure.
	 */
	private void initDevice(final DeviceInfor deviceInfor,final TelecontrollerInfor info) {
		MyDialog.showLoading(this, "" + getString(ResoureExchange.getInstance(MasterControlActivity.this).getStringId("sd_broadlink_init")) + "");
		BroadlinkFactory.getInstance().addDevice(deviceInfor, new RequestListening() {
			
			@Override
			public void response(int messageId, JsonObject out) {
				int code = out.get("code").getAsInt();
				if(messageId == API_ID_ADD_DEVICE){
					Message msg = new Message();
					msg.what = TO_YKQ_TAG;
					if(code == 0){
						msg.arg1 = 0;
						msg.obj = info;
					}else{
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void start(int messageId) {
				
			}
			
			@Override
			public void end(int messageId) {
				
			}
		});
	}
	/**
	 * Same registration as the overload above, but a code-0 reply posts the type and the device
	 * MAC so that the handler creates and stores a new remote.
	 */
	private void initDevice(final DeviceInfor deviceInfor,final int type) {
		MyDialog.showLoading(this, "" + getString(ResoureExchange.getInstance(MasterControlActivity.this).getStringId("sd_broadlink_init")) + "");
		BroadlinkFactory.getInstance().addDevice(deviceInfor, new RequestListening() {
			
			
			@Override
			public void response(int messageId, JsonObject out) {
				int code = out.get("code").getAsInt();
				if(messageId == API_ID_ADD_DEVICE){
					Message msg = new Message();
					msg.what = ADD_YKQ_TAG;
					if(code == 0){
						msg.arg1 = 0;
						msg.arg2 = type;
						msg.obj = deviceInfor.getMac();
					}else{
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void start(int messageId) {
				
			}
			
			@Override
			public void end(int messageId) {
				
			}
		});
	}
	@Override
	public void response(int messageId, JsonObject out) {
		AppLogger.i("返回报文messageId="+messageId+";返回数据:out="+out);
		int code = out.get("code").getAsInt();
		// The init reply loads the devices and remotes, creates the remote table on first run,
		// then asks for the online device list.
		if(messageId == API_ID_INIT){
			if(db.hasTable(DeviceInfor.class)){
				diList = db.query(DeviceInfor.class, true, null, null, null, null, null);
			}
			if(db.hasTable(TelecontrollerInfor.class)){
				list = db.query(TelecontrollerInfor.class, false, null, null, null, null, null);
			}else{
				db.creatTable(TelecontrollerInfor.class);
			}
			BroadlinkFactory.getInstance().probeList(this);
		}else if(messageId == API_ID_PROBE_LIST){ //返回设备在线列表
			Message msg = new Message();
			msg.what = messageId;
			ArrayList<DeviceInfor> dlist = getDeviceList(out);
			// When no device has been saved yet, only the first probed device is written to the
			// table, which is created if missing, with status 2; diList then holds the whole probe
			// list.
			if((diList == null || diList.isEmpty()) && (dlist != null && !dlist.isEmpty())){
				DeviceInfor firstItem = dlist.get(0);
				firstItem.setStatus(2);
				if(db.hasTable(DeviceInfor.class)){
					db.insert(firstItem);
				}else{
					db.creatTable(DeviceInfor.class);
					db.insert(firstItem);
				}
				diList = dlist;
			}
			msg.arg1 = code;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void start(int messageId) {
		
	}
	@Override
	public void end(int messageId) {
		
	}
	/**
	 * Parses the reply's "list" array into DeviceInfor objects with Gson and passes them through
	 * BroadlinkFactory.removeDuplicateWithOrder; any non-zero code yields an empty list.
	 */
	private ArrayList<DeviceInfor> getDeviceList(JsonObject out) {
		ArrayList<DeviceInfor> list = new ArrayList<DeviceInfor>();
		new JsonArray();
		int code = out.get("code").getAsInt();
		if (code == 0) {
			JsonArray listJsonArray = out.get("list").getAsJsonArray();
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<DeviceInfor>>() {}.getType();
			list = gson.fromJson(listJsonArray, listType);
			list = BroadlinkFactory.removeDuplicateWithOrder(list);
		}
		return list;
	}
}
