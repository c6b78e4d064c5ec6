/*
 * Shows the button list for one remote controller of the device named by the "mac" intent extra,
 * using a ButtonListAdapter bound to the ListView. onCreate inflates a layout looked up by name
 * through ResoureExchange, then initView stores the mac and initList connects the adapter. A
 * Handler created on the main thread reacts to two message codes. STUDY_TAG1 dismisses the
 * progress dialog and shows a toast chosen by arg1. STUDY_TAG2 with arg1 of 0 writes the string in
 * obj into the button at list position arg2.
 */
package com.sd.sddemo.ui.broadlink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sd.sddemo.adapter.ButtonListAdapter;
import com.sd.sddemo.bean.ControllerButtonParam;
import com.sd.sddemo.util.ResoureExchange;

/** 按键遥控 */
public class TelecontrolActivity extends Activity implements View.OnClickListener{
	
	private ButtonListAdapter adapter;
	private ListView listView;

	private String mac;
	private String data;
	private int id;
	private boolean isStudy,isSuccess;
	
	private ProgressDialog pd;
	
	/**
	 * Message codes that handleMessage switches on; in both cases arg1 of 0 selects the first
	 * branch.
	 */
	private static final int STUDY_TAG1 = 1301;
	private static final int STUDY_TAG2 = 1302;
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == STUDY_TAG1) {//学习
				pd.dismiss();
				if (msg.arg1 ==0) {
					Toast.makeText(getBaseContext(), "?????", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getBaseContext(), "?????", Toast.LENGTH_SHORT).show();
				}
			}else if (msg.what == STUDY_TAG2) {
				if (msg.arg1==0) {
					// arg2 carries the list position of the button whose data arrived, and the
					// item is changed in place, so notifyDataSetChanged is needed for the row to
					// redraw.
					ControllerButtonParam cbp = (ControllerButtonParam) adapter.getItem(msg.arg2);
					cbp.setData((String)msg.obj);
					adapter.notifyDataSetChanged();
					Toast.makeText(getBaseContext(), "?????", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getBaseContext(), "?????", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is resolved by its resource name at runtime rather than through generated R
		// constants.
		setContentView(ResoureExchange.getInstance(this).getLayoutId("act_telecontroller_kt"));
		initView();
	}

	private void initView() {
		mac = getIntent().getStringExtra("mac");
		initList();
	}

	// 初始化按键列表
	private void initList() {
		adapter = new ButtonListAdapter(this);
		listView = (ListView) findViewById(ResoureExchange.getInstance(this).getIdId("listView"));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ControllerButtonParam cbp = (ControllerButtonParam) adapter.getItem(arg2);

			}
		});
	}

	@Override
	public void onClick(View v) {
	}

}
