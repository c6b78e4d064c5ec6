/*
 * Lists Favorite entries in item_fav rows with a picture, a title and a time, and can highlight a
 * single row. The index of the highlighted row is held in position1, which is set in the
 * constructor and by setPosition. getView compares each row index against position1 to choose the
 * row background.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrezo.gardenservice.model.Favorite;
import com.galrezo.gardenservice.util.ImageLoader;
import com.dallalin.ibulter.R;

import java.util.List;

/**
 * 收藏
 * 
 */
public class FavAdapter extends BaseAdapter {
	
	Context mContext;
	List<Favorite> favs;
	LayoutInflater inflater;
	/**
	 * This index is compared with each row's position in getView to pick the background.
	 */
	int position1;
	ImageLoader imageLoader;

	/**
	 * Unlike the other adapters here, this constructor takes the list first and the context
	 * second.
	 */
	public FavAdapter(List<Favorite> favs,
			Context context,int position) {
		this.mContext = context;
		this.favs = favs;
		this.position1 = position;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(mContext);
	}

	/** Marks the row to draw with bg_del (a negative value marks none) and redraws the list. */
	public void setPosition(int position) {
		this.position1 = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return favs.size();
	}

	@Override
	public Object getItem(int position) {
		return favs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView img_logo;//图标
		TextView fav_name;//标题
		TextView fav_desc;//描述
		TextView fav_time;//时间
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_fav, null);
			
			viewHolder = new ViewHolder();
			// The tag is set before the holder's fields are filled, which is harmless because the
			// tag holds the same holder object.
			convertView.setTag(viewHolder);
			
			viewHolder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
			viewHolder.fav_name = (TextView) convertView.findViewById(R.id.fav_name);
			viewHolder.fav_desc = (TextView) convertView.findViewById(R.id.fav_desc);
			viewHolder.fav_time = (TextView) convertView.findViewById(R.id.fav_time);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Favorite fav = favs.get(position);
		
		// Only a non-null, non-empty URL is loaded. Otherwise the img_photo placeholder is set, so
		// a recycled row never keeps the previous favorite's picture.
		if(fav.getFavPicUrl()!=null&&!"".equals(fav.getFavPicUrl())){
			// An exception from DisplayImage is printed, and the row still gets its text.
			try {
				imageLoader.DisplayImage(fav.getFavPicUrl(), viewHolder.img_logo,false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			viewHolder.img_logo.setImageResource(R.drawable.img_photo);
		}
		//记录点击的位置
		if(position1>=0){
			// Every branch sets a background, so a recycled row that was highlighted is reset. For
			// example, with position1 = 2 only row 2 gets bg_del, and with position1 = -1 every
			// row gets round_background.
			if(position==position1)
				convertView.setBackgroundResource(R.drawable.bg_del);
			else
				convertView.setBackgroundResource(R.drawable.round_background);
		}else {
			convertView.setBackgroundResource(R.drawable.round_background);
		}
		//设置数据
		viewHolder.fav_name.setText(fav.getFavTitle());
		viewHolder.fav_time.setText(fav.getFavTime());
		

		return convertView;
	}

}
