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
 * 主控页的遥控器网格；没有遥控器时显示提示文字
 */
public class TelecontrollerGridAdapter extends BaseAdapter {
	private Context context;
	private TextView tvHint;
	private List<TelecontrollerInfor> list = new ArrayList<TelecontrollerInfor>();

	public TelecontrollerGridAdapter(Context context, TextView tvHint) {
		this.context = context;
		this.tvHint = tvHint;
	}

	public void addData(List<TelecontrollerInfor> data) {
		list = new ArrayList<TelecontrollerInfor>(data);
		notifyDataSetChanged();
	}

	public void addItemData(TelecontrollerInfor item) {
		list.add(item);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		tvHint.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		super.notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(res.getLayoutId("grid_yk_item"), parent, false);
		}
		TelecontrollerInfor item = list.get(position);
		((TextView) convertView.findViewById(res.getIdId("tv_ykq_name"))).setText(item.getName());
		((ImageView) convertView.findViewById(res.getIdId("iv_ykq")))
				.setImageResource(res.getDrawableId(item.getType() == 1 ? "ic_kt_big" : "ic_zdy_big"));
		return convertView;
	}
}
