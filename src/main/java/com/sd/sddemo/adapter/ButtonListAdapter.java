package com.sd.sddemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sd.sddemo.bean.ControllerButtonParam;
import com.sd.sddemo.util.ResoureExchange;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控器按键列表：按键名称与学到的红外码
 */
public class ButtonListAdapter extends BaseAdapter {
	private Context context;
	private List<ControllerButtonParam> list = new ArrayList<ControllerButtonParam>();

	public ButtonListAdapter(Context context) {
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(res.getLayoutId("list_control_button"), parent, false);
		}
		ControllerButtonParam item = list.get(position);
		((TextView) convertView.findViewById(res.getIdId("tv_button_name"))).setText(item.getBtName());
		((TextView) convertView.findViewById(res.getIdId("tv_button_data"))).setText(item.getData());
		return convertView;
	}
}
