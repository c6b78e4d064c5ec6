/*
 * Renames a stored remote controller locally, without any network call. It reads the serialized
 * TelecontrollerInfor and its current name from the intent and shows that name. On confirm it
 * writes the edited object back to SQLite, keyed by its id. It reuses the device-rename layout and
 * adds a hint to the input field. It sets no result; the list screen reloads on any return for its
 * request code.
 */
package com.sd.sddemo.ui.broadlink;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.sddemo.bean.TelecontrollerInfor;
import com.sd.sddemo.util.ResoureExchange;
import com.sd.sddemo.util.db.LBSQLiteDatabase;
import com.sd.sddemo.util.db.SqliteClient;

/** 修改遥控器名称 */
public class UpdateTelecontrollerActivity extends Activity implements View.OnClickListener{

		private TelecontrollerInfor ykqInfor;
		private EditText etUpdateDevice;
		private LBSQLiteDatabase db;
			
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(ResoureExchange.getInstance(this).getLayoutId("act_update_device"));
			db = SqliteClient.getInstance().getSqLiteDatabase(this);
			initView();
		}
		
		private void initView(){
			ykqInfor = (TelecontrollerInfor) getIntent().getSerializableExtra("ykq_infor");
			String content = getIntent().getStringExtra("name");
			etUpdateDevice = (EditText) findViewById(ResoureExchange.getInstance(this).getIdId("et_update_device"));
			findViewById(ResoureExchange.getInstance(this).getIdId("iv_update_device_back")).setOnClickListener(this);
			findViewById(ResoureExchange.getInstance(this).getIdId("iv_update_device_ok")).setOnClickListener(this);
			((TextView)findViewById(ResoureExchange.getInstance(this).getIdId("it_device_name"))).setText(content);
			// The hint is added here because the shared layout is also used by the device-rename
			// screen, which sets none.
			etUpdateDevice.setHint(getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_please_input_name")));
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResoureExchange.getInstance(this).getIdId("iv_update_device_back")) {
				finish();
			}else if (id == ResoureExchange.getInstance(this).getIdId("iv_update_device_ok")) {
				String name = etUpdateDevice.getText().toString();
				// Blank input only shows a toast and keeps the screen open.
				if (name!=null&&!(name.equals(""))) {
					ykqInfor.setName(name);
					if (db.hasTable(TelecontrollerInfor.class)){ 
						// Rows are matched by id, which the list screen issues from a preference
						// counter. When the table does not exist the update is skipped, but the
						// success toast still shows.
						db.update(ykqInfor, "id="+ykqInfor.getId());
					}
					Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_revise_success")), Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Toast.makeText(getBaseContext(), getString(ResoureExchange.getInstance(this).getStringId("sd_broadlink_please_input_name")), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void finish() {
			super.finish();
			// Closes the database opened in onCreate once the screen has finished.
			db.close();
		}
}
