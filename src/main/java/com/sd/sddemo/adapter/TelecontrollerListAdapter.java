package com.sd.sddemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.sddemo.bean.TelecontrollerInfor;
import com.sd.sddemo.util.ResoureExchange;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个设备下的遥控器列表
 */
public class TelecontrollerListAdapter extends BaseAdapter {
	private Context context;
	private List<TelecontrollerInfor> list = new ArrayList<TelecontrollerInfor>();

	public TelecontrollerListAdapter(Context context) {
		this.context = context;
	}

	public void addAllData(List<TelecontrollerInfor> data) {
		list = new ArrayList<TelecontrollerInfor>(data);
		notifyDataSetChanged();
	}

	public void addItemData(TelecontrollerInfor item) {
		list.add(item);
		notifyDataSetChanged();
	}

	public void deleteItemData(int position) {
		list.remove(position);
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
			convertView = LayoutInflater.from(context).inflate(res.getLayoutId("list_item_telecontroller"), parent, false);
		}
		TelecontrollerInfor item = list.get(position);
		((TextView) convertView.findViewById(res.getIdId("tv_ykq_name"))).setText(item.getName());
		((ImageView) convertView.findViewById(res.getIdId("iv_telecontroller")))
				.setImageResource(res.getDrawableId(item.getType() == 1 ? "ic_kt_small" : "ic_zdy_small"));
		return convertView;
	}
}
