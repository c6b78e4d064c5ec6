/*
 * Group-buy screen hosted inside a BaseGroupActivity parent: it loads the group-buy commodity
 * list, then the advertisement list, then runs a banner that advances on its own. Loading is
 * chained through the handler: message 1 starts CommunityTask, whose success sends 2 to start
 * GetAdvTask, whose success builds the ViewPager with its dot indicators and sends 555. Messages
 * 555 and 444 then alternate, moving the banner one page every three seconds. Tapping a list row
 * opens StoreActivity with the commodity id, tapping the shown banner page opens WebViewActivity
 * with its link, and key presses are handed to the parent.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.GroupBuyAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.adapter.ViewPagerAdapter;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Advertise;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 领了团购
 */
public class GroupBuyActivity extends Activity implements AdapterView.OnItemClickListener{
	/** 顶部栏*/
	private ActivityTitle title;
	/** 团购列表*/
	private ListView listView;
	private GroupBuyAdapter groupBuyAdapter;
	/**
	 * Set only after CommunityTask succeeds; onItemClick indexes it by row position.
	 */
	private List<Commodity> list;
	// 父activity
	private BaseGroupActivity parent;
	
	//viewpager布局
	private ViewPager adViewPager;
	//广告轮播
	private List<Advertise> advertises;
	private ViewPagerAdapter adapter;
	private AtomicInteger atomicInteger = new AtomicInteger(0); 
	/**
	 * One ImageView per advertisement in the same order as advertises, so a page index also
	 * indexes advertises.
	 */
	private List<View> pageViews; 
	
	Context context;
	LinearLayout group; 
	private ImageView imageView ; 
	/**
	 * Dot indicators, one per page, all added to the R.id.ll layout.
	 */
	private ImageView[] imageViews ; 
	int pageCount = 0;
	ImageLoader imageLoader;
	
	private Handler handler = new Handler(){
	
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 444:{
				// The current item is reset to 0 when it equals advertises.size() and then
				// advanced by one; with 4 ads starting at 40 the pager goes 41, 42 and so on,
				// while a current item of exactly 4 jumps to 1.
				int index = adViewPager.getCurrentItem();
				if(index == advertises.size())
					index = 0;
				adViewPager.setCurrentItem(index+1);
				// 555 schedules the next 444 after 3000 ms, so the loop keeps running until
				// onDestroy removes the messages.
				handler.sendEmptyMessage(555);
					
			}
				break;
			case 555:{
				handler.sendEmptyMessageDelayed(444, 3000);
				break;
			}
			case 1:{
				new CommunityTask(GroupBuyActivity.this).execute();
				break;
			}
			case 2:{
				new GetAdvTask(GroupBuyActivity.this).execute();
			}
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupby);
		context = this;
		// The hosting parent must be a BaseGroupActivity, or this cast throws.
		parent = (BaseGroupActivity) getParent();
		//图片加载器
		imageLoader = new ImageLoader(context);
		
		initView();
		// Starts the load chain: list first, advertisements only after the list succeeds.
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message, ending the 444/555 loop and
		// dropping a queued 1 or 2.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView(){
		title = new ActivityTitle(this);
		title.initView(parent,getString(R.string.lltg));
		listView = (ListView)findViewById(R.id.lltg_listview);
		listView.setOnItemClickListener(this);
		//广告滚动轮播部分
		adViewPager = (ViewPager)findViewById(R.id.groupby_pv);
	}
	/**
	 * Needs advertises to be set; pages are built before initCirclePoint because it sizes the dot
	 * array from pageViews.
	 */
	private void initViewPager()
	{
		
		initPageAdapter(advertises);
		initCirclePoint();
		adViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adViewPager.setOnPageChangeListener(new AdPageChangeListener() );
		// Starts far from position 0, e.g. 40 for 4 ads; onPageSelected folds positions past the
		// page count back with a modulo.
		adViewPager.setCurrentItem(advertises.size()*10);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns whatever the parent's onKeyDown returns, so the parent decides how Back and
		// other keys are handled.
		return parent.onKeyDown(keyCode,event);
	}
	
	private void initPageAdapter(List<Advertise> aList){ 
		pageViews = new ArrayList<View>(); 
		
		for (Advertise advertise : aList) { 
			ImageView image = new ImageView(this); 
			image.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					GardenPreferences.getHeight(context)/6)); 
			// These LinearLayout params replace the ones set just above; both give full width and
			// a sixth of the GardenPreferences height value.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,GardenPreferences.getHeight(context)/6);
			image.setLayoutParams(lp);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			
			imageLoader.DisplayImage(advertise.getPicUrl(), image, false);
			pageViews.add(image); 
		} 
		// The adapter receives both the page views and the advertisement list.
		adapter = new ViewPagerAdapter(pageViews,advertises,context); 
	}
	
	private void initCirclePoint(){
		group = (LinearLayout)findViewById(R.id.ll);
		
		imageViews = new ImageView[pageViews.size()]; 
		
		for (int i = 0; i < pageViews.size(); i++) { 
			
			imageView = new ImageView(this); 
			// Dots are 10 by 10 pixels; every dot after the first gets a 10-pixel left margin, and
			// only the first starts focused.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10,10)); 
			imageViews[i] = imageView; 

			if (i == 0) { 

				imageViews[i].setBackgroundResource(R.drawable.point_focused);
			} else { 
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
				lp.setMargins(10, 0, 0, 0);
				imageViews[i].setLayoutParams(lp);
				imageViews[i].setBackgroundResource(R.drawable.point_unfocused); 
			} 
			group.addView(imageViews[i]); 
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(this, StoreActivity.class);
		Bundle bundle = new Bundle();
		// The commodity id is stored under the Commodity class name as the key.
		bundle.putLong(Commodity.class.getName(), list.get(position).getCommodityId());
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_activity_left_in, R.anim.push_activity_left_out);
	}
	/**
	 * Last selected page after folding into 0 to pageViews.size() - 1; the banner click listener
	 * reads it when tapped, not when set.
	 */
	private int index = 0;
	private final class AdPageChangeListener implements ViewPager.OnPageChangeListener{
	
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
	
		@Override
		public void onPageSelected(int position) {
			atomicInteger.getAndSet(position);  
			// Positions at or past the page count are reduced modulo pageViews.size(), e.g. 41
			// with 4 pages gives 1.
			if(position >= pageViews.size()){
				position = position%pageViews.size();  
			}
			// The selected dot is marked focused and every other dot unfocused.
			for (int i = 0; i < imageViews.length; i++) {  
				imageViews[position].setBackgroundResource(R.drawable.point_focused);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.point_unfocused);  
				}  
			}
			index = position;
			View view = pageViews.get(index);
			// A new listener is set on each page as it is selected; because it reads index on
			// click, it opens the link of the most recently selected page.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("URL", advertises.get(index).getLinkUrl());
					Log.i("url", advertises.get(index).getLinkUrl());
					context.startActivity(intent);
				}
			});
		}
	
	}
	public class CommunityTask extends MyAsyncTask{
		
		public CommunityTask(Activity activity) {
			// The parent BaseGroupActivity is passed to MyAsyncTask along with this activity.
			super(activity, (BaseGroupActivity) GroupBuyActivity.this.getParent());
		}
	
		@Override
		protected Result doInBackground(Object... params) {
			
			WebServiceManager web = WebServiceManager.getInstance();
			
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			// Both paging values are sent as 0.
			param.put("pagesize", 0);
			param.put("curPage", 0);
			
			Result result = web.doGet("groupon/commodity/list.json", param);
			
			Log.i("param", param.toString());
			return result;
		}
	
		@Override
		protected void onPostExecute(Result result) {
			
			// Proceeds only when the code is 0 and isReslutEmpty() returns true; otherwise list
			// stays unset and the advertisement request is never started.
			if(result.getCode() == 0 && result.isReslutEmpty()){
				
				Gson gson = new Gson();
				Type listType = new TypeToken<LinkedList<Commodity>>() {
				}.getType();
			 
				// The payload is written back to JSON and parsed as LinkedList<Commodity>, turning
				// whatever object getResult holds into typed entries.
				list = gson.fromJson(gson.toJson(result.getResult()), listType);
				Log.i("list", list.toString());
				groupBuyAdapter = new GroupBuyAdapter(context,
						context.getString(R.string.lltg), list);
				listView.setAdapter(groupBuyAdapter);
				groupBuyAdapter.notifyDataSetChanged();
				// Message 2 starts GetAdvTask only after the list has been shown.
				handler.sendEmptyMessage(2);
			}
			super.onPostExecute(result);
		}
	}
	class GetAdvTask extends MyAsyncTask{
		
		public GetAdvTask(Activity activity) {
			super(activity, (BaseGroupActivity) GroupBuyActivity.this.getParent());
		}
	
		@Override
		protected Result doInBackground(Object... params) {
			
			WebServiceManager web = WebServiceManager.getInstance();
			
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			
			Result result = web.doGet("site/adv/list.json", param);
			
			Log.i("adv result", result.toString());
			return result;
		}
	
		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if(result.getCode()==0 && result.isReslutEmpty()){
				try {
					// If parsing or building the banner throws, the error is logged with the
					// running activity name and the banner loop is not started.
					advertises = Advertise.deserializate(result);
					initViewPager();
					handler.sendEmptyMessage(555);
				} catch (Exception e) {
					Log.e("error", UtilString.getRunningActivityName(context), e);
				}
			}else{
				Log.i("adv list", result.getCode()+"");
				// On any other code a toast reports the failure and no banner is built.
				UtilString.showToast(context, "获取广告列表失败");
			}
		}
	}
}
