/*
 * Shows the detail of one activity notice, whose id arrives in the launching intent, and lets the
 * user add or remove it as a favourite. onCreate binds the views and then starts GetDeatilTask,
 * which fetches the detail in the background and, back on the UI thread, fills the texts, the
 * logo, the attachment images and the favourite button. The button's listener picks FavTask or
 * DelFavTask from the text it currently shows, and each task redraws the button through setFav
 * when the server answers with code 0. Fields such as eventId, result, event and isFav are shared
 * between the tasks and the UI code.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityBottom;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Attachment;
import com.galrezo.gardenservice.model.Event;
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

import org.apache.http.message.BasicNameValuePair;

public class BusinessServiceDetailActivity extends BaseActivity {
	// 头部信息对象
	private ActivityTitle title;
	ActivityBottom bottom;
	TextView shgw_item_msgTitle, shgw_item_name, // 用户名
			shgw_item_time, shgw_business_detail; // 活动描述
	ImageView shgw_item_logo; // 用户头像
	LinearLayout layout_image; // 图片展示layout
	// 默认数据
	String defualt = "又是一块钱，可生活就是由许许多多的一块钱的说的构成的。一块钱可以为你带来快乐，也可以为你带来悲伤。一块钱很渺小，可一块钱又暗藏能量。不晓得今天的这个一块钱，会不会是以后的一块钱呢？——《蜗居》";
	Long eventId;// 活动广播的id
	ProgressDialog dialog;
	Result result;
	Event event;//活动广播详情

	Context mContext;
	ImageLoader imageLoader;
	/**
	 * 用于下方收藏按钮的内容绘制。
	 */
	private TextView favTextView;
	String titleName;
	
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_detail);
		mContext = this;
		activity = this;
		// 获取广播的id
		eventId = this.getIntent().getLongExtra("eventId", 0);
		// The extra key is a string resource, so the sender must put the title under that same
		// resource value.
		titleName = this.getIntent().getStringExtra(getString(R.string.title_name));
		imageLoader = new ImageLoader(mContext);
		favTextView = (TextView) findViewById(R.id.shgw_fav);
		// ocl is a field initialised when the activity is constructed, so it is already set when
		// onCreate runs.
		favTextView.setOnClickListener(ocl);
		// Views must be bound before the detail task starts, because its onPostExecute writes into
		// them.
		initView();
		new GetDeatilTask(activity).execute(eventId);
	}
	
	/**
	 * 初始化页面UI
	 */
	private void initView() {
		// 初始化头部信息
		title = new ActivityTitle(this);
		title.initView(null, "活动通知");

		shgw_item_msgTitle = (TextView) findViewById(R.id.shgw_item_msgTitle);
		shgw_item_name = (TextView) findViewById(R.id.shgw_item_name);
		shgw_item_time = (TextView) findViewById(R.id.shgw_item_time);
		shgw_business_detail = (TextView) findViewById(R.id.shgw_business_detail);
		shgw_item_logo = (ImageView) findViewById(R.id.shgw_item_logo); // 用户头像
		layout_image = (LinearLayout) findViewById(R.id.layout_image);

	}

	/* 按钮监听 */
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shgw_fav: // 收藏
				// The action follows the label now shown, which setFav writes; a click while the
				// text matches neither label does nothing.
				if (favTextView.getText().equals("取消收藏")) {
					new DelFavTask(activity).execute();
				} else if (favTextView.getText().equals("点击收藏")) {
					new FavTask(activity).execute();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 取消收藏
	 */
	class DelFavTask extends MyAsyncTask {

		public DelFavTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid", "" + GardenPreferences.getUid(mContext));
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("referId", "" + eventId);
			BasicNameValuePair b4 = new BasicNameValuePair("favType", "" + 2);

			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			// The response is kept in the shared result field as well as being handed to
			// onPostExecute.
			result = WebServiceManager.getInstance().doPost("user/fav/del.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// Only code 0 counts as success; only then is the button switched back to the
			// not-favourited icon and text.
			if (result.getCode() == 0) {
				setFav(R.drawable.shgw_icon_favorite, R.string.fav);
				UtilString.showToast(mContext, "取消成功!");
			}
			super.onPostExecute(result);
		}

	}

	
	/**
	 * 收藏当前活动
	 * 
	 */
	public class FavTask extends MyAsyncTask {

		public FavTask(Activity activity) {
			super(activity);
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			com.galrezo.gardenservice.result.Result result = null;

			// The request is sent only when eventId is not -1; otherwise null is returned and
			// onPostExecute shows no toast.
			if (eventId != -1) {
				System.out.println("eventId" + eventId.toString());
				WebServiceManager webServiceManager = WebServiceManager
						.getInstance();

				List<BasicNameValuePair> bnParams = new ArrayList<BasicNameValuePair>();

				BasicNameValuePair bn1 = new BasicNameValuePair("uid",
						GardenPreferences.getUid(mContext).toString());
				BasicNameValuePair bn2 = new BasicNameValuePair("token",
						GardenPreferences.getToken(mContext));

				BasicNameValuePair bn4 = null;
				if (eventId != -1) {
					bn4 = new BasicNameValuePair("activityId",
							eventId.toString());
				}
				bnParams.add(bn1);
				bnParams.add(bn2);
				bnParams.add(bn4);
				result = webServiceManager.doPost("activity/fav.json",
						bnParams);
			}
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			super.onPostExecute(result);
			// A null result means no request was made, so nothing is shown.
			if (result != null) {
				if (result.getCode() == 0) {
					setFav(R.drawable.shgw_icon_favorite_on, R.string.unfav);
					// Keeps the flag in step with the button, which now offers to remove the
					// favourite.
					isFav = true;
					UtilString.showToast(mContext, "收藏成功!");
				} else {
					UtilString.showToast(mContext, "收藏失败!");
				}
			}

		}
	};
	/**
	 * 用于设置收藏按钮的状态。
	 * @param drawableId 绘制按钮样式的id
	 * @param textId 收藏按钮的文本
	 */
	private void setFav(int drawableId, int textId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables draws a drawable only within the bounds already set on it, so
		// bounds are set to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		favTextView.setCompoundDrawables(drawable, null, null, null);
		favTextView.setText(getString(textId));
	}
	
	/**
	 * Set from the server's detail on load and set to true by FavTask after a successful add.
	 */
	Boolean isFav;//判断是否收藏

	/**
	 * 获取活动广播
	 * 
	 */
	class GetDeatilTask extends MyAsyncTask {
		public GetDeatilTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// 显示进度条
			dialog = new ProgressDialog(mContext);
			// The dialog is stored in a field so onPostExecute can dismiss it.
			dialog.setMessage("加载活动详情...");
			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {

			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("uid", GardenPreferences.getUid(mContext));
			paramsMap.put("token", GardenPreferences.getToken(mContext));
			// params[0] is the eventId given to execute in onCreate, boxed as a Long.
			paramsMap.put("activityId", ((Long) params[0]).longValue());
			result = WebServiceManager.getInstance().doGet(
					"activity/detail.json", paramsMap);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// The dialog closes first, so it also goes away when the request fails.
			dialog.dismiss();
			if (result.getCode() == 0) {
				try {
					ResultSerializableFactory resultSerializableFactory = new ResultSerializableFactory();
					event = (Event) resultSerializableFactory.getObject(result, new Event());
					shgw_business_detail.setText(event.getActivityDesc());
					shgw_item_msgTitle.setText(event.getActivityTitle());
					// A null or empty user name falls back to the fixed label.
					if(event.getUsername()!=null&&event.getUsername().length()>0)
					{
						shgw_item_name.setText(event.getUsername());
					}else {
						shgw_item_name.setText("活动通知");
					}
					
					// The bottom bar gets the poster's uid as a string plus the title name from
					// the intent.
					bottom = new ActivityBottom(BusinessServiceDetailActivity.this, event.getUid()+"",titleName);
					bottom.initView();
					shgw_item_time.setText(event.getPostTime());
					if (event.getUserLogoUrl() != null && !"".equals(event.getUserLogoUrl())) {
						try {
							imageLoader.DisplayImage(event.getUserLogoUrl(),
									shgw_item_logo, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// 在活动详情中拿到附件，将其转换为附件列表
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic type
					// LinkedList<Attachment> so Gson can build typed elements.
					Type listType = new TypeToken<LinkedList<Attachment>>() {
					}.getType();
					// The attachment list is written to JSON and read back, which turns whatever
					// element objects it holds into Attachment instances.
					List<Attachment> favsList = gson.fromJson(
							gson.toJson(event
									.getAttachmentList()),
									listType);

					list = favsList;
					
					// Each attachment adds one image view, in list order; a null or empty list
					// adds none.
					if (favsList != null && favsList.size() > 0) {// 不为空
						for(Attachment a: favsList){
							setImages(1, a.getFileUrl());
						}
					}
					
					// Runs last, so if an earlier step throws, the button keeps its layout state
					// and isFav stays unset.
					isFav = event.isFav();
					if (isFav) {
						setFav(R.drawable.shgw_icon_favorite_on, R.string.unfav);
					} else {
						setFav(R.drawable.shgw_icon_favorite, R.string.fav);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			super.onPostExecute(result);
		}

	}

	boolean isFirst = true;
	/**
	 * Holds the attachments of the last loaded detail.
	 */
	private List<Attachment> list; // 图片的集合

	/**
	 * 加载图片
	 * 
	 * @param position 要添加的图片数量
	 * @param url 图片地址
	 */
	private void setImages(int position, final String url) {
		// Adds `position` views for the one url, passing index i to the loader.
		for (int i = 0; i < position; i++) {
			final ImageView img = new ImageView(BusinessServiceDetailActivity.this);
			// A new loader is made for each image, and the loop index is passed as its last
			// argument.
			new ImageLoader(mContext).DisplayImageInSize(url, img, false, i);
			// Views are appended, so repeated calls stack images below those already shown.
			layout_image.addView(img);

		}

	}
}
