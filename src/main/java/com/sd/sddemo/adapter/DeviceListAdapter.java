package com.sd.sddemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.sddemo.bean.DeviceInfor;
import com.sd.sddemo.util.ResoureExchange;

import java.util.ArrayList;
import java.util.List;

/**
 * BroadLink设备列表：名称、MAC，已添加(status 2)显示在线图标
 */
public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceInfor> list = new ArrayList<DeviceInfor>();

	public DeviceListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 以新列表替换全部行
	 */
	public void addData(List<DeviceInfor> data) {
		list = new ArrayList<DeviceInfor>(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResoureExchange res = ResoureExchange.getInstance(context);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res.getLayoutId("list_item_device"), parent, false);
		}
		DeviceInfor item = list.get(position);
		((TextView) convertView.findViewById(res.getIdId("tv_device_name"))).setText(item.getName());
		((TextView) convertView.findViewById(res.getIdId("tv_device_mac"))).setText(item.getMac());
		((ImageView) convertView.findViewById(res.getIdId("iv_device_state")))
				.setImageResource(res.getDrawableId(item.getStatus() == 2 ? "connect_online" : "connect_offline"));
		return convertView;
	}
}
