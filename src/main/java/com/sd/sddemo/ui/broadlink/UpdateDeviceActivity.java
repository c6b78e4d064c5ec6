/*
 * Renames a device through the Broadlink layer and then in the local database. It receives a
 * serialized DeviceInfor and its current name by intent. On confirm it sends the new name, the mac
 * and the lock value through BroadlinkFactory.updateDevice, passing itself as the listener. The
 * reply arrives in response, which forwards the "code" field as arg1 of an API_ID_UPDATE_DEVICE
 * message, so the database write, toast and finish run on the main-thread Handler. A code of 0
 * saves the record by mac and closes the screen; any other code only shows a hint.
 */
package com.sd.sddemo.ui.broadlink;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.sd.sddemo.bean.DeviceInfor;
import com.sd.sddemo.ui.ActivityBase;
import com.sd.sddemo.util.ResoureExchange;
import com.sd.sddemo.util.broadlink.BroadlinkFactory;
import com.sd.sddemo.util.db.LBSQLiteDatabase;
import com.sd.sddemo.util.db.SqliteClient;

public class UpdateDeviceActivity extends ActivityBase implements View.OnClickListener{

		private DeviceInfor dInfo;
		private EditText etUpdateDevice;
		private  LBSQLiteDatabase db;
		
		private Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == API_ID_UPDATE_DEVICE) {
					if (msg.arg1==0) {
						// dInfo already carries the new name set in onClick, so updating by its
						// mac writes the renamed record.
						if(db.hasTable(DeviceInfor.class)) 
							db.update(dInfo, "mac="+DatabaseUtils.sqlEscapeString(String.valueOf(dInfo.getMac())));
						Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(UpdateDeviceActivity.this).getStringId("sd_broadlink_revise_success")), Toast.LENGTH_SHORT).show();
						// Leaving here also closes the database through the overridden finish,
						// after the update above.
						finish();
					}else {
						Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(UpdateDeviceActivity.this).getStringId("sd_broadlink_not_init_hint")), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
			
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(ResoureExchange.getInstance(this).getLayoutId("act_update_device"));
			db = SqliteClient.getInstance().getSqLiteDatabase(this);
			initView();
		}
		
		private void initView(){
			String content = getIntent().getStringExtra("name");
			dInfo = (DeviceInfor) getIntent().getSerializableExtra("device_info");
			etUpdateDevice = (EditText) findViewById(ResoureExchange.getInstance(this).getIdId("et_update_device"));
			findViewById(ResoureExchange.getInstance(this).getIdId("iv_update_device_back")).setOnClickListener(this);
			findViewById(ResoureExchange.getInstance(this).getIdId("iv_update_device_ok")).setOnClickListener(this);
			((TextView)findViewById(ResoureExchange.getInstance(this).getIdId("it_device_name"))).setText(content);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResoureExchange.getInstance(this).getIdId("iv_update_device_back")) {
				finish();
			}else if (id == ResoureExchange.getInstance(this).getIdId("iv_update_device_ok")) {
				String name = etUpdateDevice.getText().toString();
				// An empty name is rejected locally with a toast, and nothing is sent.
				if (name!=null&&!(name.equals(""))) {
					dInfo.setName(name);
					// dInfo is renamed before the remote call, so a non-zero reply leaves the
					// object renamed in memory while the database keeps the old name.
					BroadlinkFactory.getInstance().updateDevice(dInfo.getMac(), dInfo.getName(), dInfo.getLock(), UpdateDeviceActivity.this);
				}else {
					Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_please_input_name")), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void finish() {
			super.finish();
			// Closes the database opened in onCreate, so any database work has to happen before
			// finish is called.
			db.close();
		}

		@Override
		public void response(int messageCode, JsonObject out) {
			// The "code" field is read before the message code is checked, so it is read for every
			// reply.
			int error = out.get("code").getAsInt();
			if (messageCode==API_ID_UPDATE_DEVICE) {
				Message message = new Message();
				message.what = API_ID_UPDATE_DEVICE;
				message.arg1= error;
				handler.sendMessage(message);
			}
		}

		@Override
		public void start(int responseCode) {
		}

		@Override
		public void end(int responseCode) {
			
		}

}
