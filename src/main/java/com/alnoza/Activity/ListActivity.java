/*
 * onResume registers this activity with the shared mUser and requests the account's devices.
 * OnNewListInfo then stores the list in the static GViewerXApplication.groupCam and hands it to
 * the adapter. A row click branches on the "from" intent extra: "lock" opens SettingDevice with
 * the device. Any other value opens the video view for an online device and caches it in the
 * application. The add button opens AddDevice.
 */
package com.alnoza.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.adapter.BigListAdapter;
import com.alnoza.data.GViewerXApplication;
import com.dallalin.ibulter.R;

import java.util.ArrayList;

/**
 * Shows the devices of the logged-in account. A click opens the device
 * settings when started from the lock screen, otherwise the live video.
 */

public class ListActivity extends Activity implements DongCallback.DongAccountCallback {

    /**
     * @Fields bigListAdapter : adapter of the device list view.
     */
    private BigListAdapter bigListAdapter = null;

    // Defines a large view list.
    ListView biglistview = null;

    // Application instance
    public GViewerXApplication app = null;

    // Back button
    LinearLayout back = null;

    // Add device button
    TextView add = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Fills the app field; the click handler below declares its own local app instead of using
        // it.
        app = (GViewerXApplication) getApplication();
        biglistview = (ListView) findViewById(R.id.biglistview);
        back = (LinearLayout) findViewById(R.id.backBtn);
        add = (TextView) findViewById(R.id.add);
        bigListAdapter = new BigListAdapter(this);
        biglistview.setAdapter(bigListAdapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        biglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo object = (DeviceInfo) bigListAdapter.getItem(position);
                // Requires the starting intent to carry a non-null "from" string; any value other
                // than "lock" takes the video branch.
                if (getIntent().getExtras().getString("from").equals("lock")) {
                    Intent intent = new Intent(ListActivity.this, SettingDevice.class);
                    intent.putExtra("deviceObject", object);
                    startActivity(intent);
                } else {
                    if (object.IsOnline) {
                        // startActivity only schedules the launch, so cacheCamera at the end of
                        // this handler still runs before VideoViewActivity is created.
                        startActivity(new Intent(ListActivity.this, VideoViewActivity.class));
                    } else {
                        Toast.makeText(ListActivity.this, getString(R.string.PLEASE_SELECT_ONLINE_CAMERA), Toast.LENGTH_LONG)
                             .show();
                        // Returns before caching, so an offline device never replaces the cached
                        // camera.
                        return;
                    }
                    GViewerXApplication app = (GViewerXApplication) getApplication();
                    app.cacheCamera(object);
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(ListActivity.this, AddDevice.class));
            }
        });
    }

    /**
     * Also runs when coming back from AddDevice or SettingDevice, so the list is requested again
     * and this screen takes the callbacks back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /* Register this account online callback information */
        GViewerXApplication.mUser.registerDongAccountCallbackListener(this);
        /* Get this account camera information */
        GViewerXApplication.mUser.requestDeviceList();
    }

    @Override
    protected void onDestroy() {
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

    /**
     * Remote device list callback.
     * @return 0
     */
    @Override
    public int OnNewListInfo() {
        // groupCam is static, so this list stays reachable from other screens after this one
        // closes.
        GViewerXApplication.groupCam = GViewerXApplication.mUser.getDeviceList();
        bigListAdapter.setData(GViewerXApplication.groupCam);
        bigListAdapter.notifyDataSetChanged();
        return 0;
    }

    @Override
    public int OnCall(ArrayList<DeviceInfo> onlineDeviceList) {
        return 0;
    }

    @Override
    public int OnAddDevice(int reason, String name) {
        return 0;
    }

    @Override
    public int OnDelDevice(int code) {
        return 0;
    }

    @Override
    public int OnSetDeviceName(int reason) {
        return 0;
    }

    @Override
    public int OnGetDeviceUserInfo(ArrayList<InfoUser> list) {
        return 0;
    }

    @Override
    public int OnAddDeviceUser(int reason, int userid) {
        return 0;
    }

    @Override
    public int OnUserError(int errNo) {
        return 0;
    }

    @Override
    public int OnLoginOtherPlace(String time) {
        return 0;
    }

    @Override
    public int OnAddDeviceUser2(int nReason) {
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
