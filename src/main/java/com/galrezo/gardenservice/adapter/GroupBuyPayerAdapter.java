package com.galrezo.gardenservice.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrezo.gardenservice.model.CommodityUser;
import com.dallalin.ibulter.R;

/**
 * 团购已参加用户列表：户号、参加时间、数量
 */
public class GroupBuyPayerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CommodityUser> list;

	public GroupBuyPayerAdapter(Context context, List<CommodityUser> list) {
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
			convertView = inflater.inflate(R.layout.groupbuy_payed_list_item, parent, false);
		}
		CommodityUser user = list.get(position);
		((TextView) convertView.findViewById(R.id.lltg_item_owner)).setText(user.getHouseTitle());
		((TextView) convertView.findViewById(R.id.lltg_item_time)).setText(user.getApplyTime());
		((TextView) convertView.findViewById(R.id.lltg_item_count)).setText(user.getAmount() + "");
		return convertView;
	}
}
