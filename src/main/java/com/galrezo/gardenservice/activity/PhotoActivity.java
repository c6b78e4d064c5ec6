package com.galrezo.gardenservice.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrezo.gardenservice.photo.Bimp;
import com.dallalin.ibulter.R;

/**
 * 预览所选图片（从第 "ID" 张开始），可删除；确定时删除生效，返回时放弃。
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

	private ViewPager pager;
	private List<Bitmap> bmp;
	private List<Bitmap> removed = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		bmp = new ArrayList<Bitmap>(Bimp.bmp);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		findViewById(R.id.photo_bt_enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_del:
			if (bmp.isEmpty()) {
				break;
			}
			removed.add(bmp.remove(pager.getCurrentItem()));
			adapter.notifyDataSetChanged();
			break;
		case R.id.photo_bt_enter:
			// Bimp.bmp 与 Bimp.selectedPaths 按下标对应，一起删除
			for (Bitmap b : removed) {
				int i = Bimp.bmp.indexOf(b);
				Bimp.bmp.remove(i);
				Bimp.selectedPaths.remove(i);
				Bimp.decodedCount--;
			}
			finish();
			break;
		case R.id.photo_bt_exit:
			finish();
			break;
		}
	}

	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return bmp.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView image = new ImageView(PhotoActivity.this);
			image.setImageBitmap(bmp.get(position));
			((ViewGroup) container).addView(image);
			return image;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}
	};
}
