/*
 * Runs the life-service screen, which has a grid of service menus loaded from the server, an
 * auto-advancing ad banner and a vertically scrolling system-message ticker. onCreate calls
 * initView to build the views and start the ticker from the intent's "system" extra, then posts
 * message 1. Message 1 fetches the consultant list; on success that fills the grid and posts 2,
 * which fetches ads. Ad success builds the pages and dots and starts a three-second 444/555
 * rotation on handler. A Timer drives the ticker through verticalHandler, and key events are
 * forwarded to the parent group activity.
 */
package com.galrezo.gardenservice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.activity.HomeMenuActivity.ListSystemMessage;
import com.galrezo.gardenservice.adapter.LifeServiceMenuAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.adapter.ViewPagerAdapter;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Advertise;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.model.Consultant;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.model.SysMessage;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.util.UtilString;
import com.galrezo.gardenservice.view.MyGridView;
import com.galrezo.gardenservice.view.VerticalViewPager;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生活服务Activity
 */
@SuppressLint("HandlerLeak")
public class LifeServiceActivity extends FragmentActivity implements OnClickListener,OnItemClickListener{
	/** 广告Viewpager **/
	private ViewPager adViewPager;
	private MyGridView gridView;
	/**
	 * Host activity from getParent(); this screen must be embedded in a BaseGroupActivity, since
	 * the cast, the title bar and onKeyDown all use it.
	 */
	private BaseGroupActivity parent;
	private LifeServiceMenuAdapter menuAdapter;
	private Site site;
	private Context context;
	private ViewPagerAdapter adapter;
	private List<View> pageViews;
	
	/**当前广告**/
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	/**圆点图片**/
	private ImageView[] imageViews;
	/**圆点集合**/
	LinearLayout group;
	/**活动栏**/
	RelativeLayout layout_viewPager;;
	/**标题控件**/
	private ActivityTitle title;
	private ImageLoader imageLoader;
	private ImageView imageView;
	private List<Advertise> advertises;
	private List<Consultant> consultants;
	private VerticalViewPager verticalViewPager;
	/**
	 * Fires the ticker steps for verticalHandler; it is only cancelled in onDestroy.
	 */
	private Timer timer2 = new Timer();
	int pageCount = 0;
	int vPageCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lifeservice);
		parent = (BaseGroupActivity) this.getParent();
		context = this;
		imageLoader = new ImageLoader(context);
		initView();
		// Starts the load chain: consultants first, and ads only after the consultant load
		// succeeds.
		handler.sendEmptyMessage(1);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 页面关闭后停止消息轮播，否则下一次轮播会翻动已销毁页面的ViewPager
		timer2.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 初始化页面
	 */
	void initView() {
		title = new ActivityTitle(this);
		title.initView(parent, getString(R.string.shgw));
		layout_viewPager = (RelativeLayout)findViewById(R.id.layout_viewPager);
		// Banner height is one sixth of the height stored in GardenPreferences.
		layout_viewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GardenPreferences.getHeight(context) / 6));
		// 获取传递过来的Site对象
		site = (Site) getIntent().getSerializableExtra(
				Site.class.getName());
		gridView = (MyGridView)findViewById(R.id.life_grid);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(this);
		verticalViewPager = (VerticalViewPager)findViewById(R.id.verticalviewpager2);
		// The "system" extra must be present, as getExtras() and the ListSystemMessage are used
		// without a check; sysMessages must be set before DummyAdapter reads it below.
		ListSystemMessage listSystemMessage = (ListSystemMessage)getIntent().getExtras().getSerializable("system");
		sysMessages = listSystemMessage.getSysMessag();
		FragmentManager fManager = getSupportFragmentManager();
		verticalViewPager.setAdapter(new DummyAdapter(fManager,sysMessages));
		// Starts the message ticker right away, independent of the network loads.
		verticalHandler.sendEmptyMessage(555);
		group = (LinearLayout)findViewById(R.id.ll);
		adViewPager = (ViewPager) findViewById(R.id.life_pv);
	}
	
	/**
	 * Runs on the main thread. 1 and 2 start the two fetch tasks. 555 and 444 form the ad loop:
	 * 555 schedules 444 after 3000 ms, and 444 moves one page and posts 555 again.
	 */
	Handler handler = new Handler(){
		@Override  
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				new GetSiteListTask(LifeServiceActivity.this).execute();
				break;
			case 2:
				new GetAdvTask(LifeServiceActivity.this).execute();
				break;
			case 444:
				int index = adViewPager.getCurrentItem();
				// When the current item equals advertises.size() the step goes to page 1;
				// otherwise it goes to current + 1, e.g. with 4 ads starting at 40 it goes to 41.
				if(index == advertises.size())index = 0;
				adViewPager.setCurrentItem(index + 1);
				handler.sendEmptyMessage(555);
				break;
			case 555:
				handler.sendEmptyMessageDelayed(444, 3000);
				break;
			}
		}
	};
	
	/**
	 * Loads the consultant list that backs the service grid and later lets onItemClick match menu
	 * positions to consultants.
	 */
	class GetSiteListTask extends MyAsyncTask{

		public GetSiteListTask(Activity activity) {
			super(activity, (BaseGroupActivity)getParent());
		}

		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			// GET with the uid and token from GardenPreferences; runs off the main thread.
			return web.doGet("site/consultant/list.json", param);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Only code 0 with isReslutEmpty() true fills the grid; any other result is ignored
			// silently, and then ads are never requested.
			if(result.getCode() == 0 && result.isReslutEmpty()){
				try {
					consultants = Consultant.deserializate(result);
					menuAdapter = new LifeServiceMenuAdapter(context, consultants);
					gridView.setAdapter(menuAdapter);
					menuAdapter.notifyDataSetChanged();
					// Chains the ad request so it runs only after the grid has its data.
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					Log.e("error", UtilString.getRunningActivityName(context), e);
				}
			}
		}
	}
	
	/**
	 * Loads the banner ads and, on success, starts the three-second rotation.
	 */
	class GetAdvTask extends MyAsyncTask{

		public GetAdvTask(Activity activity) {
			super(activity, (BaseGroupActivity)getParent());
		}

		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			Map<String,Object> param = new HashMap<String,Object>();	
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			return web.doGet("site/adv/list.json", param);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Code -403 shows nothing. Any other outcome shows a toast and logs the code,
			// including code 0 when isReslutEmpty() is false.
			if(result.getCode() == 0 && result.isReslutEmpty()){
				try {
					advertises = Advertise.deserializate(result);
					initViewPager();
					handler.sendEmptyMessage(555);
				} catch (Exception e) {
					Log.e("error", UtilString.getRunningActivityName(context), e);
				}
			}else if(result.getCode() == -403){
				// 会话过期时不提示
			}else{
				Log.i("adv list", result.getCode()+"");
				UtilString.showToast(context, "获取广告列表失败");
			}
		}
	}

	/**
	 * Order matters: pageViews must exist before the dots are sized from it, and both must exist
	 * before onPageSelected can run.
	 */
	private void initViewPager() {
		initPageAdapter(advertises);
		initCirclePoint();
		adViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The listener is registered before the jump below, so the jump can reach onPageSelected,
		// which marks the dot and sets the click target.
		adViewPager.setOnPageChangeListener(new AdPageChangeListener());
		// Starts on a multiple of the ad count, which onPageSelected folds back to ad 0; with 4
		// ads the pager starts at 40 and 40 % 4 = 0.
		adViewPager.setCurrentItem(advertises.size() * 10);
	}
	
    /**
     * Increments the counter and wraps it into 0..length-1; with 3 dots it goes 2 → 3 → 0.
     */
    private void atomicOption() {
    	atomicInteger.incrementAndGet();
    	if (atomicInteger.get() > imageViews.length - 1) {
    		atomicInteger.getAndAdd(-imageViews.length);
    	}
    }
    
    /**
	 * 初始化广告页面
	 */
	private void initPageAdapter(List<Advertise> aList) {
		// Builds one full-size FIT_XY ImageView per ad, in list order, so page i shows ad i and
		// the adapter gets views and ads aligned by index.
		pageViews = new ArrayList<View>();
		for (Advertise advertise : aList) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			LayoutParams lp = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			image.setLayoutParams(lp);
			image.setScaleType(ScaleType.FIT_XY);
			imageLoader.DisplayImage(advertise.getPicUrl(), image, false);
			pageViews.add(image);
		}
		adapter = new ViewPagerAdapter(pageViews, advertises, context);
	}
	
	/**
	 * 初始化滚动圆点
	 */
	private void initCirclePoint() {
		// Makes one dot per page, so imageViews.length equals pageViews.size() and a folded
		// position is always a valid dot index.
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.point_focused);    
			} else {
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// Every dot after the first gets a 10-pixel left gap; only the first starts as
				// focused.
				lp.setMargins(10, 0, 0, 0);
				imageViews[i].setLayoutParams(lp);
				imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
			}
			group.addView(imageViews[i]);
		}
	}

   /**
   * 轮播图片状态监听器
   */
		
	public final class AdPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// Stores the raw, unfolded pager position.
			atomicInteger.getAndSet(position);
			if(pageViews.isEmpty()) return;
			// Positions past the last ad are folded onto pageViews. With 4 ads, position 41 becomes 1.
			// Lower positions are used as they are.
			if(position >= pageViews.size()){
				position = position % pageViews.size();
			}
			// Marks only the dot at position as focused and all others as unfocused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.point_focused);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
				} 
			}
			// The click handler reads the shared index field when tapped, not a captured copy, so
			// a tap opens the link of the most recently selected ad.
			index = position;
			View view = pageViews.get(index);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("URL", advertises.get(index).getLinkUrl());
					Log.i("url",advertises.get(index).getLinkUrl());
					context.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Last selected ad, folded into 0..pageViews.size()-1; written by onPageSelected and read by
	 * the ad click handler.
	 */
	private int index = 0;
	List<SysMessage> sysMessages;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// All keys, including Back, are handled by the parent group activity.
		return parent.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * The TimerTask runs on the Timer's thread and only posts 444 here, so the pager is always
	 * moved on the main thread.
	 */
	private Handler verticalHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 555:
				// First step after 1 s, then one every 5 s.
				timer2.schedule(new TimerTask() {
					
					@Override
					public void run() {
						verticalHandler.sendEmptyMessage(444);
					}
				}, 1000, 5000);
				break;
			case 444:
				int index = verticalViewPager.getCurrentItem();
				index++;
				// Moves one message down and wraps at the end; with 3 messages it goes 2 → 3 → 0.
				if(index == sysMessages.size())index = 0;
				verticalViewPager.setCurrentItem(index);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fragment适配器
	 * @ClassName: DummyAdapter  
	 *
	 */
	public class DummyAdapter extends FragmentPagerAdapter {
		private List<SysMessage> list;
		private Context context;
		
		/**
		 * Shows one PlaceholderFragment per system message; the page count follows the list size.
		 */
		public DummyAdapter(FragmentManager fm,List<SysMessage> list) {
			super(fm);
			this.list = list;
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(position,list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Fixed labels for the first three positions; any later position has no title.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return "PAGE 1";
			case 1:
				return "PAGE 2";
			case 2:
				return "PAGE 3";
			}
			return null;
		}
	}
	
	/**
	 * 生活服务菜单点击
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(this, BusinessServiceActivity.class);
		intent.putExtra(getString(R.string.menu_index), position);
		// Menu 0 always opens with the intent's Site. Any other position opens only if some
		// consultant's type byte equals that position.
		if(position == 0){
			intent.putExtra(Site.class.getName(), site);
			startActivity(intent);
			overridePendingTransition(R.anim.push_activity_left_in, R.anim.push_activity_left_out);
		}else{
			// Types are boxed as Integer so contains(position) compares by value, e.g. types [1,
			// 3]: position 3 opens and position 2 shows the toast.
			List<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < consultants.size(); i++) {
				list.add(Integer.valueOf(consultants.get(i).getConsultantType().byteValue()));
			}
			if(list.contains(position)){
				for (int i = 0; i < consultants.size(); i++) {
					if(consultants.get(i).getConsultantType().byteValue() == position){
						// Several consultants with the same type all write the same key, so the
						// last match in the list is the one sent.
						intent.putExtra(Consultant.class.getName(), consultants.get(i));
					}
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_activity_left_in, R.anim.push_activity_left_out);
			}else{
				Toast toast = Toast.makeText(this, "该小区暂时不提供该服务", Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";
		private static final String ARG_SELECT_TYPE = "select_type";
		private static final String ARG_SELECT_ID = "select_id";

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber,List<SysMessage> list) {
			// Title, type and referId go into the arguments Bundle rather than fields, so they
			// survive when the system recreates the fragment through the empty constructor.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			// Label is the 1-based number, two spaces, then the title; position 0 with title
			// "Notice" gives "1.  Notice".
			args.putString(ARG_SECTION_NUMBER, (sectionNumber+1)+".  "+list.get(sectionNumber).getSysMessageTitle());
			args.putByte(ARG_SELECT_TYPE, list.get(sectionNumber).getSysMessageType());
			args.putLong(ARG_SELECT_ID, list.get(sectionNumber).getReferId());
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_layout, container, false);
			TextView textView = (TextView) rootView.findViewById(R.id.textview);
			textView.setText(getArguments().getString(ARG_SECTION_NUMBER));
			final byte type =  getArguments().getByte(ARG_SELECT_TYPE);
			final long id = getArguments().getLong(ARG_SELECT_ID);
			rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// Type 0 opens StoreActivity, with the referId stored as a long under
					// Commodity's class name.
					switch (type) {
					case 0:
						intent = new Intent(getActivity(),StoreActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong(Commodity.class.getName(), id);
						intent.putExtras(bundle);
						break;
					// Types 1 to 5 all open BusinessServiceDetailActivity, with the referId passed
					// as "eventId".
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						intent = new Intent(getActivity(),BusinessServiceDetailActivity.class);
						intent.putExtra("eventId", id);
						break;
					}
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_activity_left_in, R.anim.push_activity_left_out);
				}
			});
			return rootView;
		}
	}
}
