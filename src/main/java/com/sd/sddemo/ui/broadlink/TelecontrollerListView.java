/*
 * Lists the remote controllers stored in SQLite for one device mac and lets the user open, add,
 * rename or delete them. onCreate opens the database and reads the last issued controller id from
 * the "device" preferences, then initView loads the rows matching the mac into
 * TelecontrollerListAdapter, creating the table if it is absent. A tap opens KTTelecontrolActivity
 * for type 1 and TelecontrolActivity for any other type. A long press shows a popup whose callback
 * renames or deletes, and the header add button's popup creates a type 1 or type 2 controller. Any
 * change sets isRefresh, so finish reports result code 1 to the caller.
 */
package com.sd.sddemo.ui.broadlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sd.sddemo.adapter.TelecontrollerListAdapter;
import com.sd.sddemo.bean.TelecontrollerInfor;
import com.sd.sddemo.ui.view.MyPopupMenu;
import com.sd.sddemo.util.ResoureExchange;
import com.sd.sddemo.util.db.LBSQLiteDatabase;
import com.sd.sddemo.util.db.SqliteClient;

import java.util.ArrayList;
import java.util.List;

/** 遥控器列表 */
public class TelecontrollerListView extends Activity implements View.OnClickListener,MyPopupMenu.OnListPopupItemClickListener,MyPopupMenu.OnPopupItemClickListener{

	private ListView listView;
	private TelecontrollerListAdapter adapter;
	
	private List<TelecontrollerInfor> list;
	private LBSQLiteDatabase db;
	private String mac;
	private SharedPreferences mPreference;
	/**
	 * Last id handed out, persisted under "item_id"; 0 means none has been issued yet, so the
	 * first new controller gets 1000.
	 */
	private int telecontrollerId;
	/**
	 * Set whenever the list changes on this screen or after returning from the rename screen;
	 * finish turns it into result code 1.
	 */
	private boolean isRefresh;
	private MyPopupMenu pMenu;
	
	/**
	 * Request code for the rename screen; onActivityResult reloads from the database when that
	 * screen returns.
	 */
	private static final int YKQ_LIST_REFRESH =1401;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_telecontroller_list"));
		db = SqliteClient.getInstance().getSqLiteDatabase(this);
		mPreference = getSharedPreferences("device", Context.MODE_PRIVATE);
		telecontrollerId =mPreference.getInt("item_id", 0);
		initView();
	}

	private void initView(){
		isRefresh = false;
		mac = getIntent().getStringExtra("mac");
		pMenu=new MyPopupMenu(this);
		list = new ArrayList<TelecontrollerInfor>();
		// sqlEscapeString quotes the mac for the WHERE clause, and String.valueOf turns a missing
		// extra into the text "null" instead of throwing.
		if(db.hasTable(TelecontrollerInfor.class))
			list = db.query(TelecontrollerInfor.class, false, "mac="+DatabaseUtils.sqlEscapeString(String.valueOf(mac)), null, null, null, null);
		else
			db.creatTable(TelecontrollerInfor.class);
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_telecontroller_list_back")).setOnClickListener(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_head_add_telecontroller")).setOnClickListener(this);
		listView = (ListView) findViewById(ResoureExchange.getInstance(this).getIdId("lv_telecontroller"));
		initListVivew();
	}
	
	private void initListVivew(){
		adapter = new TelecontrollerListAdapter(this);
		listView.setAdapter(adapter);
		adapter.addAllData(list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,	long arg3) {
				TelecontrollerInfor info = (TelecontrollerInfor) adapter.getItem(arg2);
				Intent intent = new Intent();
				intent.putExtra("mac", info.getMac());
				intent.putExtra("telecontrol_id", info.getId());
				// Type 1 is the kind created by the first add-menu entry, named with
				// sd_broadlink_kt; every other type opens the generic button screen.
				if (info.getType()==1) {
					intent.setClass(getApplicationContext(), KTTelecontrolActivity.class);
				}else {
					intent.setClass(getApplicationContext(), TelecontrolActivity.class);
				}
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Returning true consumes the long press so a normal click does not also fire.
				pMenu.showListMenu(arg0, arg2, TelecontrollerListView.this);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==YKQ_LIST_REFRESH) {
			isRefresh = true;
			if(db.hasTable(TelecontrollerInfor.class)){
				// Reloads whatever the resultCode is, because the rename screen writes to the
				// database directly and sets no result.
				list = db.query(TelecontrollerInfor.class, false, "mac="+DatabaseUtils.sqlEscapeString(String.valueOf(mac)), null, null, null, null);
				adapter.addAllData(list);
			}
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResoureExchange.getInstance(this).getIdId("iv_telecontroller_list_back")) {
			finish();
		}else if (id== ResoureExchange.getInstance(this).getIdId("iv_head_add_telecontroller")) {//添加遥控器
			pMenu.showAddYKMenu(findViewById(ResoureExchange.getInstance(this).getIdId("iv_head_add_telecontroller")), this);
		}
	}
	
	@Override
	public void finish() {
		// Must run before super.finish so the result reaches the calling activity.
		if(isRefresh)
			setResult(1);
		super.finish();
	}

	/**
	 * Ids rise by one per call and are saved with commit before the insert. For example, a stored
	 * 1000 gives new id 1001, and a stored 0 jumps to 1000.
	 */
	private void initTelecontroller(int type,String mac){
		if (telecontrollerId==0) {
			telecontrollerId = 1000;
		}else {
			telecontrollerId+=1;
		}
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putInt("item_id", telecontrollerId);
		editor.commit();
		TelecontrollerInfor infor = new TelecontrollerInfor();
		infor.setId(telecontrollerId);
		// Only types 1 and 2 get a name; any other value leaves the name unset.
		if (type==1) {
			infor.setName(getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_kt")));
		}else if (type==2) {
			infor.setName(getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_zdy")));
		}	
		infor.setType(type);
		infor.setMac(mac);
		db.insert(infor);
		adapter.addItemData(infor);
	}

	@Override
	public void onItemClick(int buttonPosition, int listPosition) {
		TelecontrollerInfor ykqInfor = (TelecontrollerInfor) adapter.getItem(listPosition);
		if (buttonPosition==0) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UpdateTelecontrollerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ykq_infor", ykqInfor);
			bundle.putString("name", ykqInfor.getName());
			intent.putExtras(bundle);
			// The name travels beside the serialized object so the edit screen can show it as the
			// current name.
			startActivityForResult(intent, YKQ_LIST_REFRESH);
		}else if (buttonPosition==1) {
			if (db.hasTable(TelecontrollerInfor.class))
				db.delete(ykqInfor);
			// The adapter row is removed even when the table does not exist.
			adapter.deleteItemData(listPosition);
			isRefresh = true;
		}
	}

	@Override
	public void onItemClick(int buttonPosition) {
		if (buttonPosition==0) {
			isRefresh = true;
			initTelecontroller(1, mac);
		}else if (buttonPosition==1) {
			isRefresh = true;
			initTelecontroller(2,mac);
		}
	}

}
