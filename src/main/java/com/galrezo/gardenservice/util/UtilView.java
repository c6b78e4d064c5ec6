/*
 * Builds one bottom-bar item from the main_bottom_item layout, with the given drawable as its icon
 * background and the given title as its label.
 */
package com.galrezo.gardenservice.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalin.ibulter.R;

public class UtilView {

	/**
	 * 获得view
	 * 
	 * @param title
	 * @param imageID
	 * @return
	 */
	public static View getView(Context context, int imageID, String title) {
		// Inflated with no parent, so layout attributes on the layout's root are ignored until the
		// caller adds the view to a container.
		View view = LayoutInflater.from(context).inflate(R.layout.main_bottom_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.main_bottom_image);
		TextView text = (TextView) view.findViewById(R.id.main_bottom_text);
		image.setBackgroundResource(imageID);
		text.setText(title);
		return view;
	}

}
