/*
 * Renders Commodity items into groupbuy_listview_item rows with a title, the price and the
 * crossed-out market price rounded to one decimal, the apply count and a title picture. When
 * position 0 is requested several times in a row and the recycled view is still tagged with the
 * same commodity, the view is returned without rebinding. mCount carries that streak between
 * calls, and the commodity tag written at the end of each bind feeds the check.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.util.ImageLoader;
import com.dallalin.ibulter.R;

import java.math.BigDecimal;
import java.util.List;

public class GroupBuyAdapter extends BaseAdapter implements
		OnClickListener {
	
	Context context;
	/**
	 * Counts consecutive getView calls for position 0; a request for any other position resets it
	 * to 0.
	 */
	int mCount = 0;

	String titleName;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	List<Commodity> list;
	
	public GroupBuyAdapter(Context context,
			String titleName,List<Commodity> list) {
		this.context = context;
		
		imageLoader = new ImageLoader(context);
		inflater = LayoutInflater.from(context);
		this.titleName=titleName;
		// When list is null the field stays null, so a list must be supplied before the adapter is
		// used.
		if(list!=null){
			this.list=list;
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
		// 连续多次请求第0项且视图已绑定同一商品时，直接复用已有视图
		if (position == 0) {
			// Trace: requests for 0 and then 0 again give mCount 1 and then 2, so the second
			// request can skip rebinding. A following request for 3 sets mCount back to 0.
			mCount++;
		} else {
			mCount = 0;
		}
		if (mCount > 1 && convertView != null
				&& convertView.getTag() == list.get(position)) {
			return convertView;
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.groupbuy_listview_item,
						null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.lltg_item_msgTitle);
			TextView price = (TextView) convertView
					.findViewById(R.id.lltg_item_price);
			TextView originalPrice = (TextView) convertView
					.findViewById(R.id.lltg_item_original_price);
			
			TextView number = (TextView) convertView
					.findViewById(R.id.lltg_item_number);
			ImageView image = (ImageView) convertView
					.findViewById(R.id.lltg_item_image1);

			
			// setFlags replaces the paint's flags with strike-through plus anti-aliasing, and it
			// runs on every bind.
			originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
			
			Commodity commodity=list.get(position);
			title.setText(commodity.getCommodityTitle());
			// The price is rounded to one decimal with half-up rounding, so 12.25 becomes "12.3"
			// and 12.24 becomes "12.2".
			price.setText(commodity.getPrice().setScale(1,BigDecimal.ROUND_HALF_UP)
					.toString());
			// The market price is rounded the same way and shown after the "原价" label.
			originalPrice.setText("原价" + commodity.getMarketPrice().setScale(1,BigDecimal.ROUND_HALF_UP)
					.toString());
			number.setText(commodity.getApplyCount().toString());

			
			if(commodity.getTitlePicUrl()!=null&&!"".equals(commodity.getTitlePicUrl())){
				try {
					imageLoader.DisplayImage(commodity.getTitlePicUrl(), image, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With no picture URL the image is cleared, so a recycled row does not keep
				// another commodity's picture.
				image.setImageDrawable(null);
			}
			// The tag is written only after a full bind, and it is what the position-0 shortcut
			// compares against.
			convertView.setTag(commodity);
			
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The switch has only a default branch, so clicks do nothing here.
		switch (v.getId()) {
		

		default:
			break;
		}
	}
}
