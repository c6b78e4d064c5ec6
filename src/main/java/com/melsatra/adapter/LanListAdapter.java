package com.melsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatra.DongSDK.DeviceInfo;
import com.dallalin.ibulter.R;

import java.util.ArrayList;

/**
 * Adapter for the devices a LAN scan found: name and serial number. Like BigListAdapter it keeps
 * its own rows; setData then notifyDataSetChanged refreshes the view.
 */
public class LanListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();

	public LanListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<DeviceInfo> devicelist) {
		list.clear();
		if (devicelist != null)
			list.addAll(devicelist);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.lanitem, null);
		DeviceInfo device = list.get(position);
		((TextView) convertView.findViewById(R.id.searchDevName)).setText(device.DeviceName);
		((TextView) convertView.findViewById(R.id.searchDevID)).setText(device.DeviceSerialNO);
		return convertView;
	}
}
