/*
 * Lets the user add a device to the account by typing or picking its name and serial number. A
 * DongLan instance is created and registered in onCreate, scans while the screen lives (started in
 * onResume, stopped in onDestroy) and reports through OnNewListInfo, which fills the list. Tapping
 * a row copies that device's name and serial into the two fields. Done sends addDevice through the
 * shared GViewerXApplication.mUser behind a progress dialog. OnAddDevice later reports the outcome
 * and closes that dialog, since both DongLan and mUser deliver their callbacks to this same
 * activity.
 */
package com.alnoza.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongLan;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.adapter.LanListAdapter;
import com.alnoza.data.GViewerXApplication;
import com.alnoza.data.WarnDialog;
import com.dallalin.ibulter.R;

import java.util.ArrayList;

public class AddDevice extends Activity implements DongCallback.DongAccountCallback {

    private EditText deviceSerialNO = null;
    private EditText name = null;
    private ListView listview = null;
    private LanListAdapter listAdapter = null;
    /**
     * Last list read from DongLan in OnNewListInfo; null until the first callback arrives.
     */
    public ArrayList<DeviceInfo> deviceList = null;
    private LinearLayout back = null;
    /**
     * Set only when Done sends a request; OnAddDevice dismisses it, and OnUserError hands it to
     * WarnDialog, possibly still null.
     */
    private ProgressDialog progress = null;
    private TextView done = null;
    private DongLan dongLan = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        dongLan = new DongLan(this);
        deviceSerialNO = (EditText) findViewById(R.id.deviceSerialNO);
        name = (EditText) findViewById(R.id.name);
        done = (TextView) findViewById(com.example.sddemo.R.id.done);
        back = (LinearLayout) findViewById(com.example.sddemo.R.id.back);
        listview = (ListView) findViewById(com.example.sddemo.R.id.listview);
        listAdapter = new LanListAdapter(this);
        listview.setAdapter(listAdapter);
        // Makes this activity the DongLan callback target, so scan results come back through
        // OnNewListInfo.
        dongLan.registerDongAccountCallbackListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo object = (DeviceInfo) listAdapter.getItem(position);
                // Concatenating with "" puts the text "null" in the field when the scanned value
                // is null.
                name.setText(object.DeviceName + "");
                deviceSerialNO.setText(object.DeviceSerialNO + "");
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Str_name = name.getText().toString();
                String Str_serial = deviceSerialNO.getText().toString();
                // Both fields must be non-empty; there is no trimming, so a value of only spaces
                // passes.
                if (!Str_name.equals("") && !Str_serial.equals("")) {
                    // The last two arguments make the dialog indeterminate and cancelable by the
                    // user.
                    progress = ProgressDialog.show(AddDevice.this, "", getText(R.string.wait), true, true);
                    // Returns at once; the outcome arrives later through OnAddDevice.
                    GViewerXApplication.mUser.addDevice(Str_name, Str_serial);
                } else {
                    Toast.makeText(AddDevice.this, getText(R.string.empty), Toast.LENGTH_LONG).show();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, while LanStopScan runs only in onDestroy, so the scan keeps going
        // while the screen is paused.
        dongLan.LanStartScan();
        // Registered on each resume so the addDevice outcome and errors from mUser reach this
        // screen while it is shown.
        GViewerXApplication.mUser.registerDongAccountCallbackListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean out;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware Back key goes through the same listener as the on-screen back button,
            // so both just finish the activity.
            back.performClick();
            out = true;
        } else {
            out = super.onKeyDown(keyCode, event);
        }
        return out;
    }

    @Override
    protected void onDestroy() {
        dongLan.LanStopScan();
        super.onDestroy();
    }

    @Override
    public int OnConnect() {
        return 0;
    }

    @Override
    public int OnAuthenticate(InfoUser tInfo) {
        return 0;
    }

    @Override
    public int OnNewListInfo() {
        // Reads DongLan's list whichever registered source made this call.
        deviceList = dongLan.getDeviceList();
        listAdapter.setData(deviceList);
        listAdapter.notifyDataSetChanged();
        return 0;
    }

    @Override
    public int OnUserError(int nErrNo) {
        WarnDialog.showDialog(this, progress, nErrNo);
        return 0;
    }

    @Override
    public int OnCall(ArrayList<DeviceInfo> onlineDeviceList) {
        return 0;
    }

    /**
     * The parameter name hides the EditText field of the same name inside this method. Reason 0 is
     * success, 1 a serial-number error, 2 already added; each shows a toast. Reason 3 shows a
     * blocking dialog with the name appended, for example "Door" gives the alreadyAdd text
     * followed by "(Door)". Any other value shows nothing and leaves the progress dialog open.
     */
    @Override
    public int OnAddDevice(int reason, String name) {
        System.out.println("rrrrrrrrrrrrrrrrr9");
        if (reason == 0) {
            Toast.makeText(AddDevice.this, getText(R.string.suc), Toast.LENGTH_LONG).show();
            progress.dismiss();
        } else if (reason == 1) {
            Toast.makeText(this, getString(R.string.serError), Toast.LENGTH_LONG).show();
            progress.dismiss();
        } else if (reason == 2) {
            Toast.makeText(AddDevice.this, getString(R.string.alreadyAdd), Toast.LENGTH_LONG).show();
            progress.dismiss();
        } else if (reason == 3) {
            progress.dismiss();
            new AlertDialog.Builder(this).setTitle(getString(R.string.warn))
                                         .setIcon(android.R.drawable.ic_dialog_alert)
                                         .setMessage(getString(R.string.alreadyAdd) + "(" + name + ")")
                                         .setCancelable(false)
                                         .setPositiveButton(getString(R.string.ok), null)
                                         .show();
        }
        return 0;
    }

    @Override
    public int OnDelDevice(int code) {
        System.out.println("rrrrrrrrrrrrrrrrr10");
        return 0;
    }

    @Override
    public int OnSetDeviceName(int nReason) {
        System.out.println("rrrrrrrrrrrrrrrrr11");
        return 0;
    }

    @Override
    public int OnGetDeviceUserInfo(ArrayList<InfoUser> list) {
        System.out.println("rrrrrrrrrrrrrrrrr12");
        return 0;
    }

    @Override
    public int OnAddDeviceUser(int reason, int userid) {
        System.out.println("rrrrrrrrrrrrrrrrr13");
        return 0;
    }

    @Override
    public int OnAddDeviceUser2(int nReason) {
        return 0;
    }

    @Override
    public int OnLoginOtherPlace(String time) {
        return 0;
    }

    @Override
    public int OnStopAlarm(ArrayList<DeviceInfo> list) {
        return 0;
    }

    @Override
    public int OnSdkTunnel(int from, String data) {
        return 0;
    }

    @Override
    public int OnGetDownloadUrls(int uid, ArrayList<InfoDownloadUrl> vDownloadList) {
        return 0;
    }
}
