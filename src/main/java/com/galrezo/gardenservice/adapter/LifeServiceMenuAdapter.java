/*
 * Builds a fixed six-cell service grid whose background, icon and title come from three parallel
 * arrays indexed by position. Each cell's subtitle comes from the consultant whose type equals
 * that position, taken from a list sorted with ListCompartor in the constructor. Cell 0 starts
 * with the site signature stored in preferences, and other cells start empty.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.model.Consultant;
import com.galrezo.gardenservice.util.ListCompartor;
import com.dallalin.ibulter.R;

import java.util.Collections;
import java.util.List;

public class LifeServiceMenuAdapter extends BaseAdapter {
	/**
	 * backgrounds, images and titles each have six entries and must stay in the same order, since
	 * one position indexes all three.
	 */
	static int[] backgrounds = new int[] {
			R.drawable.shgw_fwxz,
			R.drawable.shgw_xqls,
			R.drawable.shgw_sqys,
			R.drawable.shgw_lyxd,
			R.drawable.shgw_lczj,
			R.drawable.shgw_jygw };

	static int[] images = new int[] {
			R.drawable.shgw_icon_fwxz,
			R.drawable.shgw_icon_xqls,
			R.drawable.shgw_icon_sqys,
			R.drawable.shgw_icon_lyxd,
			R.drawable.shgw_icon_lczj,
			R.drawable.shgw_icon_jygw 
			};

	static String[] titles = new String[]{
			"服务小站",
			"小区律师",
			"社区医生",
			"旅游向导",
			"理财专家",
			"汽车顾问"
	};
	
	private Context context;
	private LayoutInflater inflater;
	private List<Consultant> list;

	public LifeServiceMenuAdapter(Context context,List<Consultant> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		ListCompartor comp=new ListCompartor();
		// Sorting changes the caller's list in place, and the sorted order decides which
		// consultant wins in getView.
		Collections.sort(list, comp);
		
		this.list=list;
	}

	@Override
	public int getCount() {
		// The count comes from the fixed arrays, not from how many consultants the list holds.
		return backgrounds.length;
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
			convertView = inflater.inflate(R.layout.life_grid_item, null);
			
			
		}
		convertView.setBackgroundResource(backgrounds[position]);
		
		ImageView image = (ImageView)convertView.findViewById(R.id.life_grid_image);
		image.setImageResource(images[position]);
		TextView title = (TextView)convertView.findViewById(R.id.life_text_title);
		title.setText(titles[position]);
		// The subtitle is reset on every bind before the loop, so a recycled cell does not keep
		// another cell's text.
		TextView sys = (TextView)convertView.findViewById(R.id.life_text_system);
		//初始值
		if(position==0)
			sys.setText(GardenPreferences.getSiteSignature(context));
		else
			sys.setText("");
		//设置标语
		for(int i=0;i<list.size();i++){
			// Every consultant whose type byte equals the position overwrites the text, so the
			// last match wins. For example, with two consultants of type 2, cell 2 shows the one
			// that sorts later.
			if(list.get(i).getConsultantType().byteValue()==position){
				sys.setText(list.get(i).getSignature());
			}
		}

		return convertView;
	}

}
