/*
 * Displays a fixed features image under a title bar; the screen has no other interaction.
 */
package com.galrezo.gardenservice.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.galrezo.gardenservice.model.ActivityTitle;
import com.dallalin.ibulter.R;

public class FeaturesActivity extends BaseActivity {
	ActivityTitle title;
	ImageView img_features;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_features);
		img_features = (ImageView) findViewById(R.id.img_features);
		// The image is set as the view's background drawable, not as its source.
		img_features.setBackgroundResource(R.drawable.img_features);
		title = new ActivityTitle(this);
		title.initView(null, "功能介绍");
	}

}
