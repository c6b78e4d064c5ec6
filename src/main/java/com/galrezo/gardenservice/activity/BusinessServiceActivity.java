/*
 * Shows either a service site or a consultant, chosen by the menu index extra, with a header and a
 * list of that party's events fetched from the web service. onCreate reads the index and the
 * matching Site or Consultant and builds the bottom bar. initView then fills the header, wires
 * clicks to ConsultantActivity and starts one of two background tasks, whose onPostExecute puts a
 * BusinessAdapter on the list. On the site screen a charge-card link shows a four-page guide
 * dialog once, tracked in GardenPreferences, and later goes straight to PayMentActivity.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.BusinessAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityBottom;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Consultant;
import com.galrezo.gardenservice.model.Event;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.view.MyDialog;
import com.dallalin.ibulter.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本Activity有两种状态：
 * 1、index为0时，Intent中带有Site对象，显示该小站的信息及活动列表
 * 2、index不为0时，Intent中带有Consultant对象，显示该顾问的信息及活动列表
 * 点击头像或名称跳转到详细信息页面
 */
public class BusinessServiceActivity extends BaseActivity {
	Context mContext;
	private ListView listView;
	private ActivityTitle title;
	private BusinessAdapter adapter;
	private Consultant consultant;
	private Site site;
	private Activity activity;
	private ImageLoader imageLoader;
	private ImageView image;
	private TextView nameTitle;
	private TextView single;
	private TextView address;
	TextView card;
	private ActivityBottom bottom;
	String titleName;
	private String id;
	/**
	 * Looked up by index: entry 0 titles the site screen and entries 1 to 5 title consultant
	 * screens, both for the page title and, for consultants, the list header.
	 */
	String[] titles = { "iButler服务小站", "小区律师", "社区医生", "旅游向导", "理财专家", "汽车顾问" };
	/**
	 * Stays -1 only until onCreate reads the extra, which defaults to 0 when absent, so an intent
	 * without the extra must carry a Site.
	 */
	int index = -1;// 由哪个节点传递过来的
	/**
	 * Shared by the charge-card link and the guide's last-page button, so both cases reach the
	 * same lazily created NoticeDialog.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		NoticeDialog noticeDialog;

		@Override
		public void onClick(View v) {
			// One NoticeDialog for the screen, so the guide's last button closes the one shown.
			if (noticeDialog == null) noticeDialog = new NoticeDialog(mContext);
			switch (v.getId()) {
			case (R.id.charge_card):
				// The first-time flag is read and then cleared, so the guide shows on the first
				// tap only and every later tap opens payment directly.
				if (GardenPreferences.getIsFristGetCard(BusinessServiceActivity.this)) {
					noticeDialog.showNoticeDialog();
					GardenPreferences.setIsFristGetCard(BusinessServiceActivity.this);
				} else {
					startActivity(new Intent(BusinessServiceActivity.this, PayMentActivity.class));
				}

				break;
			// Comes from the button on the guide's fourth page, wired in NoticeDialog.initView;
			// the guide is closed before payment opens.
			case (R.id.notice4_button_submit):
				noticeDialog.dismiss();
				startActivity(new Intent(BusinessServiceActivity.this, PayMentActivity.class));
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		mContext = BusinessServiceActivity.this;
		activity = BusinessServiceActivity.this;
		index = getIntent().getIntExtra(getString(R.string.menu_index), 0);
		if (index == 0) {
			site = (Site) getIntent().getExtras().getSerializable(Site.class.getName());
			// Returning here skips initView, leaving the layout shown but with no title, header
			// data, click handlers or list.
			if (site == null)
				return;
			id = site.getSiteId() + "";
			titleName = site.getSiteName();
			// The bottom bar gets the id as a string and the display name, whichever of site or
			// consultant supplied them.
			bottom = new ActivityBottom(this, id, titleName);
			bottom.initView();
		} else {
			consultant = (Consultant) getIntent().getExtras().getSerializable(Consultant.class.getName());
			if (consultant == null)
				return;
			id = consultant.getConsultantId() + "";
			titleName = consultant.getConsultantName();
			bottom = new ActivityBottom(this, id, titleName);
			bottom.initView();
			System.out.println("id" + id);

		}
		imageLoader = new ImageLoader(mContext);
		initView();

	}

	private void initView() {
		title = new ActivityTitle(this);
		title.initView(null, titles[index]);

		image = (ImageView) findViewById(R.id.life_image);
		nameTitle = (TextView) findViewById(R.id.shgw_text_ibulter);
		single = (TextView) findViewById(R.id.shgw_text_single);
		address = (TextView) findViewById(R.id.shgw_text_address);
		card = (TextView) findViewById(R.id.charge_card);
		// 只有iButler服务小站显示充值卡
		if (index != 0) {
			card.setVisibility(View.GONE);
		}
		card.setOnClickListener(ocl);

		// Both header widgets open ConsultantActivity with the index plus whichever of consultant
		// or site this screen holds, under the keys "consultant" or "site".
		if (consultant != null) {
			// img,title,signature从consultant取

			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(BusinessServiceActivity.this, ConsultantActivity.class);
					in.putExtra("consultant", consultant);
					in.putExtra(getString(R.string.menu_index), index);
					startActivity(in);
				}
			});
			nameTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(BusinessServiceActivity.this, ConsultantActivity.class);
					in.putExtra(getString(R.string.menu_index), index);
					in.putExtra("consultant", consultant);
					startActivity(in);

				}
			});

		} else if (site != null) {
			// img,title,signature从site取
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(BusinessServiceActivity.this, ConsultantActivity.class);
					in.putExtra(getString(R.string.menu_index), index);
					in.putExtra("site", site);
					startActivity(in);

				}
			});
			nameTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(BusinessServiceActivity.this, ConsultantActivity.class);
					in.putExtra(getString(R.string.menu_index), index);
					in.putExtra("site", site);
					startActivity(in);
				}
			});
		}

		// For a site only the address is set here; logo, signature and name wait until the event
		// list loads, while a consultant's header is filled at once below.
		if (index == 0) {
			new GetSiteActivityTask(activity).execute(site.getSiteId());
			address.setText(site.getSiteAddress());
			// Clears any drawables set beside the address text.
			address.setCompoundDrawables(null, null, null, null);
		} else {
			// 获取consultant下的活动列表
			if (consultant != null) {

				imageLoader.DisplayImage(consultant.getAvatarUrl(), image, false);
				address.setText(consultant.getDuty());
				address.setCompoundDrawables(null, null, null, null);
				single.setText(consultant.getSignature());
				nameTitle.setText(consultant.getConsultantName());
				new GetConsultantActivityTask(activity).execute(consultant.getConsultantId());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取小区下的活动列表
	 */
	class GetSiteActivityTask extends MyAsyncTask {

		public GetSiteActivityTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			param.put("siteId", ((Long) params[0]).longValue());
			return WebServiceManager.getInstance().doGet("site/activity/list.json", param);
		}

		@Override
		protected void onPostExecute(Result result) {
			int code = result.getCode();
			// The list and site header are set only when the code is 0 and isReslutEmpty returns
			// true; otherwise the screen keeps what it had and only the base onPostExecute runs.
			if (code == 0 && result.isReslutEmpty()) {
				try {
					List<Event> activitys = Event.deserializate(result);
					System.out.println(activitys.size());
					adapter = new BusinessAdapter(mContext, titleName, activitys);// 第二个参数为头部标题
					listView = (ListView) findViewById(R.id.shgw_ibulter_listview);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					imageLoader.DisplayImage(site.getLogoUrl(), image, false);
					single.setText(site.getSignature());
					nameTitle.setText(site.getSiteName());
				} catch (Exception e) {

					// Any exception while parsing or binding is printed and swallowed, so the base
					// onPostExecute below still runs.
					e.printStackTrace();
				}
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * 获取个人下的活动列表
	 */
	class GetConsultantActivityTask extends MyAsyncTask {

		public GetConsultantActivityTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			// Same Long requirement as the site task: params[0] comes from
			// consultant.getConsultantId() passed to execute.
			param.put("consultantId", ((Long) params[0]).longValue());
			return WebServiceManager.getInstance().doGet("site/consultant/activity/list.json", param);
		}

		@Override
		protected void onPostExecute(Result result) {
			int code = result.getCode();
			if (code == 0 && result.isReslutEmpty()) {
				try {
					List<Event> activitys = Event.deserializate(result);
					// Unlike the site task, which uses the site name, the list header here is the
					// fixed titles entry for this index.
					adapter = new BusinessAdapter(mContext, titles[index], activitys);// 第二个参数为头部标题
					listView = (ListView) findViewById(R.id.shgw_ibulter_listview);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Four-page swipe guide inside a MyDialog with a row of dots marking the current page; dismiss
	 * does nothing until showNoticeDialog has built myDialog.
	 */
	class NoticeDialog {
		private MyDialog.Builder dialog;
		private ViewPager mvp;
		private ArrayList<View> aViews;
		private ViewGroup vg;
		private LinearLayout ll;
		private ImageView iv;
		private ImageView[] images;
		private MyDialog myDialog;
		ViewPager.OnPageChangeListener opcl = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				System.out.println(arg0);
				for (int i = 0; i < images.length; i++) {
					if (i == arg0) {
						images[i].setBackgroundResource(R.drawable.notice_point_find);
					} else {
						images[i].setBackgroundResource(R.drawable.notice_point_unfind);
					}
				}
			}
		};
		/**
		 * Serves the four prebuilt views in aViews; each view is its own page key, so
		 * isViewFromObject is an identity check and pages are added to and removed from the pager
		 * rather than re-inflated.
		 */
		PagerAdapter pa = new PagerAdapter() {
			@Override
			public void startUpdate(View container) {
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return aViews.size();
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(aViews.get(position), 0);
				return aViews.get(position);
			}

			@Override
			public void finishUpdate(View container) {
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(aViews.get(position));
			}

			@Override
			public Parcelable saveState() {
				// Returning null keeps no pager state across saves.
				return null;
			}
		};
		private Context context;

		public NoticeDialog(Context context) {
			this.context = context;
		}

		public void showNoticeDialog() {
			// The dialog's second title line is today's date as four-digit year, two-digit month
			// and two-digit day joined by dots.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			dialog = new MyDialog.Builder(context);
			dialog.setTitle(context.getString(R.string.system_message));
			dialog.setTitle1(sdf.format(new Date()));
			dialog.setWidthRec((float) 0.9);
			dialog.setHeightRec((float) 0.7);
			View view = initView();

			dialog.setContentView(view);
			// Only the created dialog is kept for dismiss; the builder is replaced on every call.
			myDialog = dialog.create();
		}

		public void dismiss() {
			if (myDialog != null) {

				myDialog.dismiss();
			}

		}

		private View initView() {
			// Rebuilt on each call, so aViews, the dot images and the dot row all belong to the
			// newest dialog.
			aViews = new ArrayList<View>();
			LayoutInflater lf = LayoutInflater.from(context);
			vg = (ViewGroup) lf.inflate(R.layout.dialog_message_main, null);

			View v1 = lf.inflate(R.layout.dialog_notice1, null);
			View v2 = lf.inflate(R.layout.dialog_notice2, null);
			View v3 = lf.inflate(R.layout.dialog_notice3, null);
			View v4 = lf.inflate(R.layout.dialog_notice4, null);
			// The fourth page's button uses the activity's ocl, whose notice4_button_submit case
			// dismisses this dialog and opens payment.
			Button button = (Button) v4.findViewById(R.id.notice4_button_submit);
			button.setOnClickListener(ocl);
			aViews.add(v1);
			aViews.add(v2);
			aViews.add(v3);
			aViews.add(v4);

			mvp = (ViewPager) vg.findViewById(R.id.viewpager);
			ll = (LinearLayout) vg.findViewById(R.id.group);
			// One dot per page, 10 by 10 pixels with a 10 pixel left margin; dot 0 starts
			// highlighted to match the pager's first page.
			images = new ImageView[aViews.size()];
			for (int i = 0; i < images.length; i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
				lp.setMargins(10, 0, 0, 0);
				iv = new ImageView(context);
				iv.setLayoutParams(lp);
				if (i == 0) {
					iv.setBackgroundResource(R.drawable.notice_point_find);
				} else {
					iv.setBackgroundResource(R.drawable.notice_point_unfind);
				}
				images[i] = iv;
				ll.setGravity(Gravity.CENTER);
				ll.addView(images[i]);
			}
			mvp.setAdapter(pa);
			// Keeps the dots in step with swipes through onPageSelected.
			mvp.setOnPageChangeListener(opcl);
			return vg;
		}
	}
}
