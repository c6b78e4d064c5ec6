/*
 * Supplies the device list rows for ListActivity. setData copies the given devices into the
 * adapter's own list and skips null entries. getView inflates a row, or reuses a recycled one
 * through its Holder tag. It then sets the device name and one of four status texts, chosen by
 * online state and group type 23. It also wires the row's settings icon to open SettingDevice with
 * that row's device.
 */
package com.melsatra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.alnoza.Activity.SettingDevice;
import com.alnoza.data.Tools;
import com.dallalin.ibulter.R;

import java.util.ArrayList;

public class BigListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
	
	public BigListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Clears, then copies non-null entries, so [A, null, B] gives two rows. A null argument throws
	 * NullPointerException on iteration, and callers must call notifyDataSetChanged themselves.
	 */
	public void setData(ArrayList<DeviceInfo> devicelist) {
		list.clear();
		for (DeviceInfo device : devicelist) {
			if (device != null) {
				list.add(device);
			}
		}
	}

	public ArrayList<DeviceInfo> getData() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DeviceInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports ID 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder hold;
		if (convertView == null) {
			hold = new Holder();
			convertView = inflater.inflate(R.layout.bigpicture_list_item, null);
			// The Holder is stored as the tag on first inflation so recycled rows can skip the
			// findViewById lookups below.
			convertView.setTag(hold);
			hold.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
			hold.mess = (TextView) convertView.findViewById(R.id.mess);
            hold.setting = (ImageView) convertView.findViewById(com.example.sddemo.R.id.setting);
		} else {
			hold = (Holder) convertView.getTag();
		}
		hold.deviceName.setText(getData().get(position).DeviceName);
		DeviceInfo infoDevice = getData().get(position);
		// Rebound on every call because a recycled row may previously have shown a different
		// device.
		onClickListener(hold, infoDevice);
		// Device type 23 marks a device authorized to this account
		if (infoDevice.IsOnline) {
			if (Tools.isGroupType(infoDevice, 23)) {
                hold.mess.setText(context.getString(R.string.authDeviceOn));
			} else {
				hold.mess.setText(context.getString(R.string.myDeviceOn));
			}
		} else {
			if (Tools.isGroupType(infoDevice, 23)) {
                hold.mess.setText(context.getString(R.string.authDeviceOff));
			} else {
				hold.mess.setText(context.getString(R.string.myDeviceOff));
			}
		}
		return convertView;
	}

	class Holder {
		TextView deviceName;
		TextView mess;
        ImageView setting;
	}

    /**
     * The device is captured as final so the click opens settings for the row as it was bound,
     * using the adapter's context to start the activity.
     */
    private void onClickListener(Holder hold, final DeviceInfo device) {

        hold.setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingDevice.class);
                intent.putExtra("deviceObject",device);
                context.startActivity(intent);
            }
        });
    }
}
