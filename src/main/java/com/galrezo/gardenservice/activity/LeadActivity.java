/*
 * First-run guide made of three image pages in a ViewPager. initDate builds all the page views
 * once, in display order, into the views list. Only the last page keeps its entry area; its start
 * image opens Login_Activity and finishes this activity. ViewPageAdpter serves those prebuilt
 * views, adding a page's view when it is instantiated and removing it when it is destroyed. Each
 * view also serves as its page's key.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dallalin.ibulter.R;

import java.util.ArrayList;

public class LeadActivity extends Activity{
	private ArrayList<View> views;
	private ViewPager viewPager;
	private ImageView startButton;
	private View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lead);
		initView();
	}
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager_navigation);
		views = new ArrayList<View>();

		initDate();
		ViewPageAdpter adpter = new ViewPageAdpter();
		viewPager.setAdapter(adpter);

	
	}
	/**
	 * 启动Activity
	 * @param pClass 启动的Activty
	 * @param pBundle 附带的参数，可为null
	 */
	protected void openActivity(Class<?> pClass,Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if(pBundle != null){
			intent.putExtras(pBundle);
		}

		startActivity(intent);
	}
	private void initDate() {
		// Only the third page gets true, so only it shows the entry button; the first two hide
		// layout_entry.
		views.add(getPageView(R.drawable.lead1, false));	
		views.add(getPageView(R.drawable.lead2, false));
		views.add(getPageView(R.drawable.lead3, true));	
	}
	/**
	 * 添加引导页
	 * @param imgResId 引导页图片
	 * @param isVisible 是否显示进入按钮
	 */
	private View getPageView(int imgResId, boolean isVisible) {
		View pageView = getLayoutInflater().inflate(R.layout.viewpager_lead,
				null);

		ImageView imgPage = (ImageView) pageView
				.findViewById(com.example.sddemo.R.id.imageView1);
		imgPage.setBackgroundResource(imgResId);

		if (isVisible) {
			startButton = (ImageView) pageView
					.findViewById(R.id.imageView_lead_ok);
			startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openActivity(Login_Activity.class,null);
					// Finishing here means Back from the login screen does not return to the
					// guide.
					LeadActivity.this.finish();


				}
			});
		} else {
			View viewHide = pageView.findViewById(R.id.layout_entry);
			viewHide.setVisibility(View.GONE);
		}
		return pageView;
	}
	class ViewPageAdpter extends PagerAdapter {

		/**
		 * The view is only detached from the pager and stays in the views list, so instantiateItem
		 * can add the same instance again later.
		 */
		@Override
		public void destroyItem(View container,int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * The view is added at index 0 and returned as its own key, which lets isViewFromObject
		 * match pages by identity.
		 */
		@Override
		public Object instantiateItem(View container,int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}
	
}
