/*
 * Lists the user's houses for choosing one. The constructor moves the house whose id matches the
 * user's houseId to index 0, and getView draws row 0 with a checked radio and the "current" prefix
 * and every other row with an unchecked radio and the "other" prefix. Only the prefix of each
 * address line is bold.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrezo.gardenservice.model.House;
import com.galrezo.gardenservice.model.User;
import com.dallalin.ibulter.R;

import java.util.List;

/**
 * 选择房列表
 * 
 */
public class HouseAdpter extends BaseAdapter {
	int itemLayout = R.layout.change_house_item;
	/**
	 * Index 0 is the prefix for the current house and index 1 the prefix for the others; each
	 * prefix's length also sets how far the bold span reaches.
	 */
	String[] types = { "当前户号 : ", "其他户号 : " };

	Context context;

	LayoutInflater inflater;
	/**
	 * This stays 0 unless set elsewhere, and getView applies it only when it is non-zero.
	 */
	int convertViewImageSource;
	List<House> list;
	User user;

	public HouseAdpter(Context context, List<House> list, User user) {
		System.out.println(list);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.user = user;
		// The swap changes the caller's list in place and runs only when the list has more than
		// one entry. For example, [A, B, C] with the user's house C becomes [C, B, A]. With no
		// match the order is left as it was.
		if (this.list.size() > 1) {
			for (int i = 0; i < this.list.size(); i++) {
				if (user.getHouseId().equals(
						this.list.get(i).getHouseId())) {
					House h = this.list.get(i);
					House h1 = this.list.get(0);
					this.list.set(0, h);
					this.list.set(i, h1);
					break;
				}
			}
		}
	}

	/**
	 * ListView有几个元素
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 *获得ListView对应条目上的数据
	 */
	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	/**
	 *获得ListView对应条目的id
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, null);
		}
		if (convertViewImageSource != 0) {
			convertView.setBackgroundResource(convertViewImageSource);
		}

		TextView address = (TextView) convertView.findViewById(R.id.house_item_address);

		ImageView image = (ImageView) convertView.findViewById(R.id.house_check_radio);
		SpannableString word;
		// Row 0 is labelled current purely by its index, relying on the constructor's swap.
		if (position == 0) {
			image.setImageResource(R.drawable.lltg_icon_radio_on);
			// 设置字体
			word = new SpannableString(types[0]+list.get(position).getCommunity().getCommunityName()+list.get(position).getHouseTitle() );
			// The span runs from 0 to the prefix length, so the community name and house title
			// stay normal weight.
			word.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0, types[0].length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			image.setImageResource(R.drawable.radio_unchecked);
			// 设置字体
			word = new SpannableString(types[1]+list.get(position).getCommunity().getCommunityName()+list.get(position).getHouseTitle() );
			word.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0,  types[1].length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		address.setText(word);

	

		return convertView;
	}
}
