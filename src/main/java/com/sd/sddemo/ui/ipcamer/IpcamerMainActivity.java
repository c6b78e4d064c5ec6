package com.sd.sddemo.ui.ipcamer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.sddemo.bean.CameraBean;
import com.sd.sddemo.ui.view.MyPopupMenu;
import com.sd.sddemo.ui.view.PopupHeadMenu;
import com.sd.sddemo.util.ResoureExchange;
import com.sd.sddemo.util.db.LBSQLiteDatabase;
import com.sd.sddemo.util.db.SqliteClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

/**
 * 网络摄像机列表：摄像机存为CameraBean，菜单"手动添加"打开AddCamActivity；
 * 载入列表时连接每台摄像机(点一下重连)，按库报告的状态显示在线/离线；长按可删除。
 */
public class IpcamerMainActivity extends Activity implements View.OnClickListener, BridgeService.IpcamClientInterface {

	private static final int ADD_CAMERA = 1;

	private LBSQLiteDatabase db;
	private List<CameraBean> cameras = new ArrayList<CameraBean>();
	/** 库报告的连接状态，按设备ID；行本身保持数据库里的值，删除时整行匹配 */
	private Map<String, Integer> statuses = new HashMap<String, Integer>();
	private CameraAdapter adapter;
	private View layoutAdd;
	private PopupHeadMenu headMenu;
	private MyPopupMenu listMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResoureExchange res = ResoureExchange.getInstance(this);
		setContentView(res.getLayoutId("act_ipcamer_main"));
		db = SqliteClient.getInstance().getSqLiteDatabase(this);
		startService(new Intent(this, BridgeService.class));
		NativeCaller.Init();
		headMenu = new PopupHeadMenu(this);
		listMenu = new MyPopupMenu(this);
		findViewById(res.getIdId("iv_ipcamer_main_back")).setOnClickListener(this);
		findViewById(res.getIdId("iv_ipcamer_main_head_menu_bt")).setOnClickListener(this);
		layoutAdd = findViewById(res.getIdId("layout_add_ipcamer"));
		layoutAdd.setOnClickListener(this);
		ListView listView = (ListView) findViewById(res.getIdId("listView_ipcamer"));
		adapter = new CameraAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connect(cameras.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				listMenu.showCameraListMenu(view, position, new MyPopupMenu.OnListPopupItemClickListener() {
					@Override
					public void onItemClick(int which, int position) {
						if (which == 1) {
							CameraBean camera = cameras.get(position);
							NativeCaller.StopPPPP(camera.getdId());
							db.delete(camera);
							loadCameras();
						}
					}
				});
				return true;
			}
		});
		loadCameras();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// AddCamActivity registers itself while it connects; the list takes the messages back
		BridgeService.setIpcamClientInterface(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BridgeService.setIpcamClientInterface(null);
		for (CameraBean camera : cameras) {
			NativeCaller.StopPPPP(camera.getdId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_CAMERA && resultCode == 1) {
			loadCameras();
		}
	}

	@Override
	public void onClick(View v) {
		ResoureExchange res = ResoureExchange.getInstance(this);
		int id = v.getId();
		if (id == res.getIdId("iv_ipcamer_main_back")) {
			finish();
		} else if (id == res.getIdId("layout_add_ipcamer")) {
			addCamera();
		} else if (id == res.getIdId("iv_ipcamer_main_head_menu_bt")) {
			headMenu.showAsDropDownIpcamer(v, new PopupHeadMenu.OnHeadMenuItemClickListener() {
				@Override
				public void onMenuItemClick(int which) {
					if (which == 0) {
						addCamera();
					}
				}
			});
		}
	}

	private void addCamera() {
		startActivityForResult(new Intent(this, AddCamActivity.class), ADD_CAMERA);
	}

	private void loadCameras() {
		// before it connects: AddCamActivity stays registered after it finishes
		BridgeService.setIpcamClientInterface(this);
		if (!db.hasTable(CameraBean.class)) {
			db.creatTable(CameraBean.class);
		}
		cameras = db.query(CameraBean.class, false, null, null, null, "id", null);
		layoutAdd.setVisibility(cameras.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
		for (CameraBean camera : cameras) {
			connect(camera);
		}
	}

	private void connect(final CameraBean camera) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NativeCaller.StartPPPP(camera.getdId(), camera.getName(), camera.getPassword());
			}
		}).start();
	}

	@Override
	public void BSMsgNotifyData(final String did, final int type, final int param) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (type != 0) {
					return;
				}
				statuses.put(did, param);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] bImage, int len) {
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3) {
	}

	@Override
	public void CameraStatus(String did, int status) {
	}

	private class CameraAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cameras.size();
		}

		@Override
		public Object getItem(int position) {
			return cameras.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ResoureExchange res = ResoureExchange.getInstance(IpcamerMainActivity.this);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(res.getLayoutId("list_item_ipcamera"), parent, false);
			}
			CameraBean camera = cameras.get(position);
			((TextView) convertView.findViewById(res.getIdId("tv_camera_name"))).setText(camera.getName());
			((TextView) convertView.findViewById(res.getIdId("tv_camera_id"))).setText(camera.getdId());
			((ImageView) convertView.findViewById(res.getIdId("iv_camera_status")))
					.setImageResource(res.getDrawableId(Integer.valueOf(2).equals(statuses.get(camera.getdId())) ? "connect_online" : "connect_offline"));
			return convertView;
		}
	}
}
