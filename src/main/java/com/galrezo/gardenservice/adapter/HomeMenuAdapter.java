/*
 * Feeds the home grid with fixed menu drawables from imageID, in array order. Every cell image
 * fills the width and takes one height, which the constructor computes once from the shgw bitmap's
 * aspect ratio and the screen width stored in preferences.
 */
package com.galrezo.gardenservice.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

public class HomeMenuAdapter extends BaseAdapter {
	/**
	 * There are nine entries. Their order sets the grid position of each item, and getItem returns
	 * the drawable id.
	 */
	static int[] imageID = new int[] { R.drawable.shgw_click,
			R.drawable.lltg_click, R.drawable.zbdj_click, R.drawable.hdtz_click,
			R.drawable.tsbx_click, R.drawable.jfcz_click
			,R.drawable.unlock,
			R.drawable.djjs_click,
			R.drawable.linquan };

	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	
	/**
	 * This single height is shared by every cell.
	 */
	int  height;

	public HomeMenuAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		height = getNewImageHeight(resources);
	}
	/**
	 * 计算图片压缩之后的长度
	 * 
	 * @param resources
	 * @return
	 */
	private int getNewImageHeight(Resources resources) {
		// 得到图片的长宽
		float defaultHeight, defaultWidth, newHeight;
		Bitmap bitmap = BitmapFactory.decodeResource(resources,
				R.drawable.shgw);
		// The bitmap is decoded only to read its width and height for the ratio.
		defaultHeight = bitmap.getHeight();
		defaultWidth = bitmap.getWidth();
		// 图片剪切之后的高度
		newHeight = (GardenPreferences.getWidth(context) - UtilString
				.dip2px(context, 18.0F)) * defaultHeight / (3 * defaultWidth);
		// The height is (screen width − 18dp in px) × h / (3 × w). For example, 1080 px wide with
		// 18dp = 54 px and a 300×200 bitmap gives 1026 × 200 / 900 = 228; the cast drops any
		// fraction.
		return (int) newHeight;
	}

	@Override
	public int getCount() {
		return imageID.length;
	}

	@Override
	public Object getItem(int position) {
		return imageID[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_grid_item, null);
		}
		
		ImageView image = (ImageView)convertView.findViewById(R.id.home_grid_image);
		
		image.setBackgroundResource(imageID[position]);
		// New layout params are set on every bind, so recycled cells also get the computed height.
		image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,height));
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		

		return convertView;
	}

}
