/*
 * Manages the accounts authorized on one device: lists them, grants access to a typed account name
 * and revokes it from a tapped row. onResume registers with the shared mUser, reads the device
 * from the "deviceObject" intent extra and requests its accounts; OnGetDeviceUserInfo replaces
 * userList and refreshes the adapter. The button rejects names already in userList, then calls
 * authorize, and OnAddDeviceUser appends a local entry on success. A row tap confirms in a dialog,
 * then calls deleteDevice, and OnDelDevice fetches the accounts again on success. The progress
 * field is shared by these requests and each reply dismisses it when set.
 */
package com.alnoza.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.adapter.AuthorizedAccountListAdapter;
import com.alnoza.data.GViewerXApplication;
import com.dallalin.ibulter.R;

import java.util.ArrayList;

public class AuthorizedAccount extends Activity implements DongCallback.DongAccountCallback {

    private LinearLayout back = null;
    private Button button = null;
    private EditText account = null;
    private ListView listview = null;
    private AuthorizedAccountListAdapter listAdapter = null;
    private DeviceInfo deviceObject = null;
    /**
     * Starts empty, then is replaced by each list from OnGetDeviceUserInfo; the button's duplicate
     * check and OnAddDeviceUser both use it.
     */
    private ArrayList<InfoUser> userList = new ArrayList<InfoUser>();
    private ProgressDialog progress = null;
    private TextView backName = null;
    /**
     * Row tapped last; kept in a field because the confirm dialog's OK listener runs after
     * onItemClick has returned.
     */
    private InfoUser object = null;
    /**
     * Last name sent for authorization; OnAddDeviceUser reuses it to build the new list entry.
     */
    private String accountName = "";
    /**
     * Holds the UserID from the last OnAddDeviceUser call, whatever its reason code.
     */
    private int userid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorized_account);
        back = (LinearLayout) findViewById(com.example.sddemo.R.id.back);
        button = (Button) findViewById(R.id.button);
        account = (EditText) findViewById(R.id.account);
        listview = (ListView) findViewById(com.example.sddemo.R.id.listview);
        backName = (TextView) findViewById(R.id.backName);
        listAdapter = new AuthorizedAccountListAdapter(this);
        listview.setAdapter(listAdapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays true unless the loop below finds the typed name already listed.
                boolean authorizedAccount = true;
                accountName = account.getText().toString();
                // Only an empty string is rejected; a name of spaces is sent as typed.
                if (!accountName.equals("")) {
                    // userList is empty until OnGetDeviceUserInfo assigns it. Names are compared
                    // exactly and case-sensitively.
                    for (InfoUser user : userList) {
                        if (user.UserName.equals(accountName)) {
                            Toast.makeText(AuthorizedAccount.this, getString(R.string.yesOrNo), Toast.LENGTH_LONG).show();
                            authorizedAccount = false;
                            break;
                        }
                    }
                    if (authorizedAccount) {
                        progress = ProgressDialog.show(AuthorizedAccount.this, "", getString(R.string.wait), true, true);
                        // Uses the device read in onResume; the outcome arrives through
                        // OnAddDeviceUser.
                        GViewerXApplication.mUser.authorize(accountName, deviceObject.dwDeviceID);
                    }
                } else {
                    Toast.makeText(AuthorizedAccount.this, getString(R.string.empty), Toast.LENGTH_LONG).show();
                }
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                object = (InfoUser) listAdapter.getItem(position);
                AlertDialog.Builder mDialog = new AlertDialog.Builder(AuthorizedAccount.this);
                mDialog.setTitle(getString(R.string.warn));
                mDialog.setMessage(getString(R.string.deleteAuthorization));
                mDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progress = ProgressDialog.show(AuthorizedAccount.this, "", getString(R.string.wait), true, true);
                        // Sends the tapped account's user ID with this device's ID; OnDelDevice
                        // reports the result.
                        GViewerXApplication.mUser.deleteDevice(object.dwUserID, deviceObject.dwDeviceID);
                    }
                });
                mDialog.setNegativeButton(getString(R.string.cancel), null);
                mDialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GViewerXApplication.mUser.registerDongAccountCallbackListener(this);
        // Read on every resume, which always runs before the user can tap, so deviceObject is set
        // before the button or row handlers use it.
        deviceObject = (DeviceInfo) getIntent().getSerializableExtra("deviceObject");
        backName.setText(deviceObject.DeviceName);
        // No progress dialog is shown for this request; OnGetDeviceUserInfo only dismisses one
        // left open by an earlier action.
        GViewerXApplication.mUser.getDeviceAuthorizeAccounts(deviceObject.dwDeviceID);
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
        return 0;
    }

    @Override
    public int OnUserError(int nErrNo) {
        return 0;
    }

    @Override
    public int OnCall(ArrayList<DeviceInfo> list) {
        return 0;
    }

    @Override
    public int OnAddDevice(int reason, String name) {
        return 0;
    }

    /**
     * Reports the outcome; on success the accounts are requested again and OnGetDeviceUserInfo
     * rebuilds the rows.
     */
    @Override
    public int OnDelDevice(int nReason) {
        // progress is still null if no grant or revoke was started on this screen.
        if (progress != null) {
            progress.dismiss();
        }
        if (nReason == 0) {
            GViewerXApplication.mUser.getDeviceAuthorizeAccounts(deviceObject.dwDeviceID);
            Toast.makeText(this, getString(R.string.suc), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.fail), Toast.LENGTH_LONG).show();
        }
        return 0;
    }

    @Override
    public int OnSetDeviceName(int reason) {
        return 0;
    }

    @Override
    public int OnGetDeviceUserInfo(ArrayList<InfoUser> list) {
        // Keeps the list object the SDK passed in, not a copy.
        userList = list;
        if (progress != null) {
            progress.dismiss();
        }
        listAdapter.setData(userList);
        listAdapter.notifyDataSetChanged();
        return 0;
    }

    @Override
    public int OnAddDeviceUser(int reason, int UserID) {
        userid = UserID;
        if (reason == 0) {
            if (progress != null) {
                progress.dismiss();
            }
            // Adds the new account locally from the returned UserID and the typed name, with a
            // one-byte array and an empty string for the other two constructor arguments, instead
            // of fetching the list again.
            userList.add(new InfoUser(UserID, accountName, new byte[1], ""));
            listAdapter.notifyDataSetChanged();
            Toast.makeText(this, getString(R.string.suc), Toast.LENGTH_LONG).show();
        } else {
            if (progress != null) {
                progress.dismiss();
            }
            Toast.makeText(this, getString(R.string.fail), Toast.LENGTH_LONG).show();
        }
        return 0;
    }

    @Override
    public int OnAddDeviceUser2(int reason) {
        System.out.println("rrrrrrrrrrrrrrr  " + reason);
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
    public int OnGetDownloadUrls(int deviceId, ArrayList<InfoDownloadUrl> downloadList) {
        return 0;
    }
}
