package com.galrezo.gardenservice.adapter;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.galrezo.gardenservice.model.Advertise;

/**
 * 循环广告页：页数取一个很大的值，第 position 页显示 pageViews.get(position % 页数)。
 * 广告少于三条时同一视图会出现在相邻两页，因此加入前先从原父视图取下，销毁时不移除。
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> pageViews;
	private List<Advertise> advertises;
	private Context context;

	public ViewPagerAdapter(List<View> pageViews, List<Advertise> advertises, Context context) {
		this.pageViews = pageViews;
		this.advertises = advertises;
		this.context = context;
	}

	@Override
	public int getCount() {
		return pageViews.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = pageViews.get(position % pageViews.size());
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		((ViewGroup) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	}
}
