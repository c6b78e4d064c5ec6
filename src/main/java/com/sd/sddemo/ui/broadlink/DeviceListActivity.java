/*
 * Lists devices by merging rows stored in the DeviceInfor table with devices reported by
 * BroadlinkFactory probes, and lets the user connect to, rename or delete each one. Answers to
 * BroadlinkFactory calls arrive in response(), keyed by the API_ID_* constants inherited through
 * RequestListening; list updates, dialogs and navigation are then posted to the handler. Tapping a
 * device adds it and on success opens TelecontrollerListView, while a long press offers edit or
 * delete. isRefresh records whether stored data changed so finish() can report it.
 */
package com.sd.sddemo.ui.broadlink;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sd.sddemo.adapter.DeviceListAdapter;
import com.sd.sddemo.bean.DeviceInfor;
import com.sd.sddemo.bean.TelecontrollerInfor;
import com.sd.sddemo.ui.ActivityBase;
import com.sd.sddemo.ui.view.MyDialog;
import com.sd.sddemo.ui.view.MyPopupMenu;
import com.sd.sddemo.util.AppLogger;
import com.sd.sddemo.util.ResoureExchange;
import com.sd.sddemo.util.broadlink.BroadlinkFactory;
import com.sd.sddemo.util.db.LBSQLiteDatabase;
import com.sd.sddemo.util.db.SqliteClient;
import com.sd.sddemo.widget.pullrefreshview.PullToRefreshBase;
import com.sd.sddemo.widget.pullrefreshview.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends ActivityBase implements View.OnClickListener, MyPopupMenu.OnListPopupItemClickListener {

	/**
	 * Current merged list; each probe answer replaces it with a fresh query before merging, and
	 * the handler hands it to the adapter.
	 */
	private List<DeviceInfor> probeList;
	private PullToRefreshListView listView;
	private DeviceListAdapter adapter;
	private MyPopupMenu pMenu;
	/**
	 * Device picked by the last list tap; response() reads and updates it when the add result
	 * comes back, so it must be set before addDevice is called.
	 */
	private DeviceInfor curDeviceInfor;

	/**
	 * Set when stored devices change (add, delete, or TelecontrollerListView returning 1) and read
	 * only by finish().
	 */
	private boolean isRefresh;

	/**
	 * These two values serve both as Handler message codes and as startActivityForResult request
	 * codes.
	 */
	private static final int REFURBISH_SIGN = 1001;
	private static final int ADD_DEVICE_TAG = 1002;

	private LBSQLiteDatabase db;

	/**
	 * Created on the thread constructing the activity, so work sent from response() runs on that
	 * thread's looper.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == REFURBISH_SIGN) {
				adapter.addData(probeList);
				listView.onRefreshComplete();
				if (probeList.isEmpty()) {
					MyDialog.showAlert(DeviceListActivity.this,
							getString(ResoureExchange.getInstance(DeviceListActivity.this).getStringId("sd_broadlink_not_have_deivce")));
				}
			} else if (msg.what == ADD_DEVICE_TAG) {
				MyDialog.dismiss();
				// arg1 is 0 on a successful add and 1 on failure, as set in response().
				if (msg.arg1 == 0) {
					Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(DeviceListActivity.this).getStringId("sd_broadlink_init_success")), Toast.LENGTH_SHORT).show();
					// Jump to remote list
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), TelecontrollerListView.class);
					intent.putExtra("mac", curDeviceInfor.getMac());
					// Passes the chosen device's mac to the controller list; its result code
					// returns through onActivityResult under ADD_DEVICE_TAG.
					startActivityForResult(intent, ADD_DEVICE_TAG);
				} else {
					Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(DeviceListActivity.this).getStringId("sd_broadlink_init_faile")), Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_device_list"));
		db = SqliteClient.getInstance().getSqLiteDatabase(this);
		initView();
	}

	private void initView() {
		isRefresh = false;
		probeList = new ArrayList<DeviceInfor>();
		pMenu = new MyPopupMenu(this);
		findViewById(ResoureExchange.getInstance(this).getIdId("iv_device_list_back")).setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(ResoureExchange.getInstance(this).getIdId("listView_device"));
		loadListView();
	}

	/**
	 * change device status 
	 * 
	 * @param arrayList
	 */
	private void changeDeviceStatus(List<DeviceInfor> arrayList) {

		// Probe to equipment and replace the list of equipment
		if (!probeList.isEmpty() && arrayList != null) {
			// Merges by mac: a probed device is appended only when no stored entry has the same
			// mac, so stored entries keep their saved fields. Example: stored [A] and probed [A,
			// B] give [A, B].
			for (DeviceInfor ouOrAdd : arrayList) {
				boolean found = false;
				for (DeviceInfor deviceInfor : probeList) {
					if (ouOrAdd.getMac().equals(deviceInfor.getMac())) {
						found = true;
						break;
					}
				}
				if (!found) {
					probeList.add(ouOrAdd);
				}
			}
		} else if (probeList.isEmpty() && arrayList != null) {
			// With nothing stored the probed list is used as is; a null probe result leaves
			// probeList untouched.
			probeList = arrayList;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResoureExchange.getInstance(this).getIdId("iv_device_list_back")) {
			finish();
		}
	}

	@Override
	public void finish() {
		// Result code 1 tells the opening activity that stored devices changed; otherwise no
		// result is set.
		if (isRefresh) {
			setResult(1);
		}
		super.finish();
	}

	@Override
	public void onItemClick(int popupPosition, int listPosition) {

		DeviceInfor item = (DeviceInfor) adapter.getItem(listPosition);
		// Edit
		if (popupPosition == 0) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UpdateDeviceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("device_info", item);
			bundle.putString("name", item.getName());
			intent.putExtras(bundle);
			// The device goes in as a Serializable extra alongside its name; the edit screen's
			// return is handled under REFURBISH_SIGN.
			startActivityForResult(intent, REFURBISH_SIGN);
		}// delete
		else if (popupPosition == 1) {
			isRefresh = true;
			// Controller rows for the device are removed before the device row itself, and
			// hasTable guards each delete against a table that was never created.
			if (db.hasTable(TelecontrollerInfor.class)) {
				db.delete(TelecontrollerInfor.class, macClause(item.getMac()));
			}
			if (db.hasTable(DeviceInfor.class)) {
				db.delete(DeviceInfor.class, macClause(item.getMac()));
			}
			// Delete the database data leads to the device, re-obtain
			BroadlinkFactory.getInstance().initBroadlink(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REFURBISH_SIGN) {
			// re-read the stored devices (a rename changed the row, not this list's copy)
			BroadlinkFactory.getInstance().probeList(this);

		} else if (requestCode == ADD_DEVICE_TAG) {
			// Only the add path marks a change.
			if (resultCode == 1) {
				isRefresh = true;
			}
			// The list is redrawn whatever the result code.
			handler.sendEmptyMessage(REFURBISH_SIGN);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadListView() {

		// On first run the table is created empty, so probeList stays the empty list made in
		// initView.
		if (db.hasTable(DeviceInfor.class)) {
			probeList = db.query(DeviceInfor.class, false, null, null, null, null, null);
		} else {
			db.creatTable(DeviceInfor.class);
		}
		adapter = new DeviceListAdapter(this);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// List items
				curDeviceInfor = null;
				curDeviceInfor = (DeviceInfor) adapter.getItem(arg2);
				MyDialog.showLoading(DeviceListActivity.this, getString(ResoureExchange.getInstance(DeviceListActivity.this).getStringId("sd_broadlink_init")));
				BroadlinkFactory.getInstance().addDevice(curDeviceInfor, DeviceListActivity.this);
			}
		});

		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				pMenu.showListMenu(view, position, DeviceListActivity.this);
				// Returning true keeps the long press from also firing the item click, which would
				// start an add.
				return true;
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {
				BroadlinkFactory.getInstance().probeList(DeviceListActivity.this);
			}

			@Override
			public void onPullUpRefresh() {

			}
		});

		listView.setTips(getString(ResoureExchange.getInstance(this).getStringId("pull_refreshing")), true);
		listView.showTips();

		// The first probe runs straight away, so the list shows stored devices merged with live
		// ones once its answer arrives.
		BroadlinkFactory.getInstance().probeList(this);
	}

	@Override
	public void response(int messageId, JsonObject out) {
		AppLogger.i("\u8fd4\u56de\u62a5\u6587messageId=" + messageId + ";\u8fd4\u56de\u6570\u636e:out=" + out);

		// The code field is read for every message; 0 means success.
		int code = out.get("code").getAsInt();
		// initialization module
		if (messageId == API_ID_INIT) {
			BroadlinkFactory.getInstance().probeList(this);
		} // Refreshing list
		else if (messageId == API_ID_PROBE_LIST) {

			// Stored rows are reloaded first so renames and deletes show before the probed devices
			// are merged in.
			if (db.hasTable(DeviceInfor.class)) {
				probeList.clear();
				probeList = db.query(DeviceInfor.class, false, null, null, null, null, null);
			}
			// Replace the change device status
			changeDeviceStatus(getDeviceList(out));
			AppLogger.i("probeList=" + probeList);
			handler.sendEmptyMessage(REFURBISH_SIGN);
		} // Add device
		else if (messageId == API_ID_ADD_DEVICE) {

			Message message = new Message();
			message.what = ADD_DEVICE_TAG;
			// Add device success
			if (code == 0) {
				// Only a device at status 0 is inserted, after being marked status 2; a device
				// already at another status is not written again.
				if (curDeviceInfor.getStatus() == 0) {
					curDeviceInfor.setStatus(2);
					db.insert(curDeviceInfor);
					isRefresh = true;
				}
				message.arg1 = 0;
			} // Add device failed
			else {
				// On failure a device not at status 0 is reset to 0 and its row updated by mac; a
				// device already at 0 is not written.
				if (curDeviceInfor.getStatus() != 0) {
					curDeviceInfor.setStatus(0);
					db.update(curDeviceInfor, macClause(curDeviceInfor.getMac()));
				}
				message.arg1 = 1;
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * Get equipment list 
	 * 
	 * @param out
	 * @return
	 */
	private ArrayList<DeviceInfor> getDeviceList(JsonObject out) {

		ArrayList<DeviceInfor> list = new ArrayList<DeviceInfor>();
		JsonArray listJsonArray = new JsonArray();
		// A non-zero code yields an empty list, so the merge adds nothing.
		int code = out.get("code").getAsInt();

		// Access to a list of devices
		if (code == 0) {
			listJsonArray = out.get("list").getAsJsonArray();
			Gson gson = new Gson();
			// TypeToken keeps the generic ArrayList<DeviceInfor> type so Gson builds DeviceInfor
			// objects rather than maps.
			Type listType = new TypeToken<ArrayList<DeviceInfor>>() {
			}.getType();
			list = gson.fromJson(listJsonArray, listType);
			// deduplication
			list = BroadlinkFactory.removeDuplicateWithOrder(list);
		}

		return list;
	}

	private static String macClause(String mac) {
		// sqlEscapeString quotes the value and doubles embedded single quotes, so ab'c becomes
		// mac='ab''c'; String.valueOf turns a null mac into the text null.
		return "mac=" + DatabaseUtils.sqlEscapeString(String.valueOf(mac));
	}

	/**
	 * Start and end notifications from RequestListening need no handling here.
	 */
	@Override
	public void start(int messageId) {
	}

	@Override
	public void end(int messageId) {
	}
}
