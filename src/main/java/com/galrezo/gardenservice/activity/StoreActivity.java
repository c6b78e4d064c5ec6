/*
 * Shows one group-buy commodity's detail page and lets the user mark it as a favourite, view its
 * payers or start an order. onCreate binds the views and posts message 1, whose handler starts
 * StoreTask. StoreTask fetches the commodity detail in the background, keeps it in the commodity
 * field and fills the views from it. It also stores commodityId and the attachment list, which
 * later clicks and the image strip read. The favourite label text decides whether a click runs
 * FavTask (add, keyed by id) or DelFavTask (delete, keyed by commodityId), and each task redraws
 * the label through setFav when the server returns code 0.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.ResultSerializable;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Attachment;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class StoreActivity extends BaseActivity implements View.OnClickListener {
	private TextView detail, storeName, storeAddress, storeDistance;

	/**
	 * Commodity id taken from the launching intent; StoreTask and FavTask send it to the server.
	 */
	private Long id;
	/**
	 * String form of the id returned by the detail response, set only in StoreTask.onPostExecute;
	 * DelFavTask and the payer screen read it.
	 */
	private String commodityId;

	com.galrezo.gardenservice.result.Result result;

	private Button buyButton;

	/**
	 * Detail object loaded by StoreTask; the buy button passes it to OrderActivity, so it stays
	 * null until loading succeeds.
	 */
	private Commodity commodity;

	private TextView buyTitle, price, buyNumber,content;

	private LinearLayout payedLayout, imageLayout;

	private ImageLoader imageLoader;

	private ImageView titleImage;
	private List<Attachment> list;

	private ActivityTitle title;

	private TextView favTextView;

	private Context context;

	private TextView originalPrice;

	// 商品ID
	static final String COMMODITYID = "commodityId";
	// 用户ID
	static final String UID = "uid";
	static final String TOKEN = "token";

	private boolean isFav;

	static final int SET_FAV = 18;

	/**
	 * Runs on the thread that created it, so tasks started here begin on the UI thread as
	 * AsyncTask requires.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 下载信息
			case 1:
				new StoreTask().execute();
				break;
			case SET_FAV:
				if (favTextView.getText().equals("取消收藏"))
					new DelFavTask(StoreActivity.this).execute();
				else if (favTextView.getText().equals("点击收藏"))
					new FavTask(StoreActivity.this).execute();

				new FavTask(StoreActivity.this).execute();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.groupbuy_info_detail);
		context=this;
		initView();
		// Posted rather than run directly, so loading starts after onCreate returns, once initView
		// has bound every view.
		handler.sendEmptyMessage(1);
	}

	private void initView() {
		Bundle bundle = this.getIntent().getExtras();
		// getLong returns 0 when the extras hold no value under the Commodity class name key.
		id = bundle.getLong(Commodity.class.getName());

		imageLoader = new ImageLoader(this);
		// 头部标题
		title = new ActivityTitle(this);
		title.initView(null, getString(R.string.tgxq));
		titleImage = (ImageView) findViewById(R.id.groupbuy_detail_titleImage);
		buyNumber = (TextView) findViewById(R.id.groupbuy_detail_number);
		buyTitle = (TextView) findViewById(R.id.groupbuy_detail_title);
		price = (TextView) findViewById(R.id.groupbuy_detail_price);
		storeName = (TextView) findViewById(R.id.groupbuy_detail_storeName);
		storeAddress = (TextView) findViewById(R.id.groupbuy_detail_storeAddress);
		storeDistance = (TextView) findViewById(R.id.groupbuy_detail_storeDistance);
		detail = (TextView) findViewById(R.id.groupbuy_detail_detail);

		payedLayout = (LinearLayout) findViewById(R.id.groupbuy_item_personinfo);
		payedLayout.setOnClickListener(this);

		buyButton = (Button) findViewById(R.id.tgxq_button_buy);
		buyButton.setOnClickListener(this);

		originalPrice = (TextView) findViewById(R.id.groupbuy_detail_original_price);
		// Strike-through marks the market price as the old price, next to the current one.
		originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);

		favTextView = (TextView) findViewById(R.id.groupbuy_detail_fav);
		favTextView.setOnClickListener(this);
		
		content=(TextView) findViewById(R.id.store_text_context);
	}

	class DelFavTask extends MyAsyncTask {
		public DelFavTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			// The favourite type is sent as "3", and the commodity is identified by commodityId.
			// If the detail has not loaded yet, the string concatenation sends the text "null".
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair(UID, ""
					+ GardenPreferences.getUid(context));
			BasicNameValuePair b2 = new BasicNameValuePair(TOKEN,
					GardenPreferences.getToken(context));
			BasicNameValuePair b3 = new BasicNameValuePair("referId", ""
					+ commodityId);
			BasicNameValuePair b4 = new BasicNameValuePair("favType", "3");
			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);
			result = WebServiceManager.getInstance().doPost("user/fav/del.json",
					param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			// Only code 0 switches the label back to the not-favourite state. Any other code
			// leaves it unchanged, with no message.
			if (result.getCode() == 0) {
				setFav(R.drawable.shgw_icon_favorite, R.string.fav);
				UtilString.showToast(context, "取消成功!");
			}
			super.onPostExecute(result);
		}
	}

	public class FavTask extends MyAsyncTask {
		public FavTask(Activity activity) {
			super(activity);
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			WebServiceManager webServiceManager = WebServiceManager
					.getInstance();
			com.galrezo.gardenservice.result.Result result = null;
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair(UID, GardenPreferences.getUid(context).toString());
			BasicNameValuePair b2 = new BasicNameValuePair(TOKEN, GardenPreferences.getToken(context));
			// Unlike the delete call, this one identifies the commodity by the intent id rather
			// than the server's commodityId.
			BasicNameValuePair b3 = new BasicNameValuePair(COMMODITYID,
					 id.toString());
			param.add(b1);
			param.add(b2);
			param.add(b3);
			result = webServiceManager.doPost(
					"groupon/commodity/fav/add.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			super.onPostExecute(result);
			if (result.getCode() == 0) {
				setFav(R.drawable.shgw_icon_favorite_on, R.string.unfav);
				UtilString.showToast(context, "收藏成功!");
			} else
				UtilString.showToast(context, "收藏失败!");

		}
	}
	public class StoreTask extends AsyncTask<Void, Void, Commodity> {

		@Override
		protected Commodity doInBackground(Void... v) {

			WebServiceManager webServiceManager = WebServiceManager.getInstance();
			com.galrezo.gardenservice.result.Result result = null;
			Map<String, Object> param = new HashMap<String, Object>();
			param.put(UID, GardenPreferences.getUid(context));
			param.put(TOKEN, GardenPreferences.getToken(context));
			param.put(COMMODITYID, id);
			result = webServiceManager.doGet("groupon/commodity/detail.json",
					param);
			Log.i("store", "" + result.getResult());
			ResultSerializable resultSerializable = new ResultSerializableFactory();
			// The parsed object is also written to the field here, so onPostExecute and onClick
			// see the same instance as result.
			commodity = ((Commodity) resultSerializable.getObject(result,new Commodity()));
			return commodity;
		}

		@Override
		protected void onPostExecute(Commodity result) {
			super.onPostExecute(result);
			if (result == null) {
				UtilString.showToast(context, "数据加载失败");
			} else {
				Gson gson = new Gson();
				Type type = new TypeToken<LinkedList<Attachment>>() {
				}.getType();
				// A JSON round trip through Gson turns the attachment list into a LinkedList of
				// Attachment, whatever list type the getter returned.
				list = gson.fromJson(gson.toJson(result.getAttachmentList()),type);
				imageLoader.DisplayImage(result.getTitlePicUrl(), titleImage,false);
				buyNumber.setText(result.getApplyCount().toString());
				// Prices are rounded to one decimal, half up; for example 12.35 shows as 12.4.
				originalPrice.setText("原价" + result.getMarketPrice().setScale(1,BigDecimal.ROUND_HALF_UP).toString());
				buyTitle.setText(result.getCommodityTitle());
				price.setText(result.getPrice().setScale(1,BigDecimal.ROUND_HALF_UP).toString());
				if (result.getShop() != null) {
					storeName.setText(result.getShop().getShopName());
					storeAddress.setText(result.getShop().getShopAddress());
					// The distance is divided by 1000 and shown in km; for example 2350 gives
					// "2.35km".
					storeDistance.setText(result.getShop().getShopDistance().intValue() / 1000.0F	+ "km");
				}
				Log.i("AvailableAmount",result.getAvailableAmount()+"");
				// With fewer than one item left, the button shows the sold-out text and background
				// and stops taking clicks.
				if(result.getAvailableAmount()<1)
				{
					buyButton.setText("抢完啦");
					buyButton.setBackgroundResource(R.drawable.qgl);
					buyButton.setClickable(false);
				}
				//商品详情
				content.setText(UtilString.ToDBC(commodity.getCommodityDesc().getDetail()));
				// The order limit is capped at the stock left; for example, 3 available with a
				// limit of 5 sets the limit to 3.
				commodity.setAmountLimit(result.getAvailableAmount()>result.getAmountLimit()?result.getAmountLimit():result.getAvailableAmount());
				// Runs after the shop block, so when a site is present its name and address
				// overwrite the text the shop values set.
				if (result.getSite() != null) {
					storeName.setText(result.getSite().getSiteName());
					storeDistance.setText(result.getSite().getSiteAddress());
				}

				isFav = result.getIsFav();
				detail.setText(UtilString.ToDBC(result.getCommodityDesc()
						.getNotice()));
				commodityId = result.getCommodityId().toString();
				
				if (isFav)
					setFav(R.drawable.shgw_icon_favorite_on, R.string.unfav);
				else
					setFav(R.drawable.shgw_icon_favorite, R.string.fav);

				// Appends one ImageView per attachment to the image strip, in list order.
				if (list != null && list.size() > 0) {
					// one image per attachment
					for (Attachment attachment : list) {
						setImages(1, attachment.getFileUrl());
					}
				}
			}
		}
	}

	private void setImages(int num, String url) {
		// Looked up on each call; every call appends num new views and keeps those already added.
		imageLayout = (LinearLayout) findViewById(R.id.store_layout_images);
		for (int i = 0; i < num; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The LinearLayout params replace the ones set two lines above, adding a 25-pixel top
			// gap between images.
			lParams.setMargins(0, 25, 0, 0);
			iv.setLayoutParams(lParams);
			iv.setScaleType(ScaleType.CENTER_CROP);

			imageLoader.DisplayImage(url, iv,false);

			imageLayout.addView(iv);
		}
	}

	private void setFav(int resource, int resourceText) {
		Drawable drawable = getResources().getDrawable(resource);
		// setCompoundDrawables draws nothing unless bounds are set, so the bounds are sized to the
		// drawable's minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		favTextView.setCompoundDrawables(drawable, null, null, null);
		favTextView.setText(getString(resourceText));
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.groupbuy_item_personinfo:
			intent = new Intent(this, GroupBuyPayerActivity.class);
			intent.putExtra(COMMODITYID, commodityId);
			break;

		case R.id.groupbuy_detail_fav:
			// The action depends on the label matching one of these two literal strings; any other
			// label text starts no task.
			if (favTextView.getText().equals("取消收藏"))
				new DelFavTask(this).execute();
			else if (favTextView.getText().equals("点击收藏"))
				new FavTask(this).execute();
			break;
		case R.id.tgxq_button_buy:
			intent = new Intent(this, OrderActivity.class);
			Bundle data = new Bundle();
			// Passes the loaded commodity, with its capped amount limit, to the order screen;
			// before loading finishes this is null.
			data.putSerializable(Commodity.class.getName(), commodity);
			intent.putExtras(data);
			break;
		default:
			break;
		}

		// Only the payer and buy cases build an intent, so the favourite click opens no screen and
		// plays no transition.
		if (intent != null) {
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_activity_left_in,
					R.anim.push_activity_left_out);
		}
	}
}
