/*
 * Binds a list of Address items to rows, each showing the address detail after a bold label, with
 * the first row marked as selected. Rows are recycled, but their views are looked up again on
 * every bind.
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

import com.galrezo.gardenservice.model.Address;
import com.dallalin.ibulter.R;

import java.util.List;

public class AddressAdpter extends BaseAdapter {
	List<Address> list;
	LayoutInflater inflater;
	Context context;
	/**
	 * Background resource for each row; 0, the default from the two-argument constructor, leaves
	 * the layout's own background.
	 */
	int convertViewImageSource;
	int layoutId = R.layout.get_address_item;
	/**
	 * Row labels: index 0 for the first row, index 1 for every other row.
	 */
	String[] types = { "默认地址 : ", "其他地址 : " };

	public AddressAdpter(Context context, List<Address> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public AddressAdpter(Context context, List<Address> list, int source) {
		this(context, list);
		this.convertViewImageSource = source;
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
			convertView = inflater.inflate(layoutId, null);
		}
		if (convertViewImageSource != 0) {
			convertView.setBackgroundResource(convertViewImageSource);
		}

		TextView address = (TextView) convertView
				.findViewById(R.id.house_item_address);
		ImageView image = (ImageView) convertView
				.findViewById(R.id.house_check_radio);
		Spannable word;
		// Only position 0 gets the on radio icon and the first label. The icon is set on both
		// branches so a recycled row does not keep the wrong one.
		if(position==0){
			image.setImageResource(R.drawable.lltg_icon_radio_on);
			word = new SpannableString(types[0]+list.get(position).getAddressDetail());
			// The bold span runs from 0 to the label's length, so only the label is bold and the
			// address text stays normal.
			word.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,types[0].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
		}
		else{
			image.setImageResource(R.drawable.radio_unchecked);
			word = new SpannableString(types[1]+list.get(position).getAddressDetail());
			word.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,types[1].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);  
		}
		address.setText(word);
		return convertView;
	}
}
