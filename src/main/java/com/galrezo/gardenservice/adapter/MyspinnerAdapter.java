package com.galrezo.gardenservice.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallalin.ibulter.R;

/**
 * 下拉选择框（城市、小区、楼、单元、户）的行
 */
public class MyspinnerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> list;

	public MyspinnerAdapter(Context context, ArrayList<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myspinner_dropdown_items, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
