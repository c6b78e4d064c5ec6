package com.melsatra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatra.MobileClientLib.InfoUser;
import com.dallalin.ibulter.R;

import java.util.ArrayList;

/**
 * Adapter for the accounts authorised on a device. It shows the list it is given itself, so rows
 * the caller adds to that list show on notifyDataSetChanged.
 */
public class AuthorizedAccountListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<InfoUser> list = new ArrayList<InfoUser>();

	public AuthorizedAccountListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<InfoUser> userList) {
		list = userList != null ? userList : new ArrayList<InfoUser>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public InfoUser getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.authorized_account_item, null);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).UserName);
		return convertView;
	}
}
