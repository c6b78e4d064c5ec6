/*
 * Shows one shop's introduction page from a Shop passed in the launching intent and lets the user
 * add it to or remove it from favourites. onCreate reads the shop, binds the views, then fills
 * them with the logo, name, description, signature and one ImageView per gallery picture. The fav
 * field holds the current favourite state, and the button's click picks DelFavTask or FavTask from
 * it. Each task flips fav and the button label only after a zero result code, so the next click
 * sends the opposite request.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Shop;
import com.galrezo.gardenservice.util.ImageLoader;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class NearByStoreIntroduceActivity extends BaseActivity {
	private TextView shopTitle, shgw_text_shopDesc;
	private TextView text_introduce;
	private ImageView image;
	private Button is_fav;
	private ActivityTitle title;
	
	/**
	 * Set from the "shop" extra in onCreate and read by every other method, so the launching
	 * intent must carry a serialised Shop under that key.
	 */
	Shop s;
	Context mContext;
	Boolean fav;
	ProgressDialog dialog;
	com.galrezo.gardenservice.result.Result result;
	
	LinearLayout layout_image;
	TextView text_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_nearbystoreintroduce);
		s = (Shop)getIntent().getSerializableExtra("shop");
		findView();
		initView();

	}

	private void findView() {
		image = (ImageView) findViewById(R.id.ddsj_image_icon);
		shopTitle = (TextView) findViewById(R.id.shgw_text_ibulter);
		text_introduce = (TextView) findViewById(R.id.text_introduce);
		shgw_text_shopDesc = (TextView) findViewById(R.id.shgw_text_shopDesc);
		is_fav = (Button)findViewById(R.id.is_fav);
		title = new ActivityTitle(this);
		title.initView(null, "定点商家");
		layout_image = (LinearLayout) findViewById(R.id.layout_image);
		text_image = (TextView) findViewById(R.id.text_image);
	}

	private void initView() {
		// The logo is requested only when a URL is present; otherwise the image view is left
		// untouched.
		if (s.getLogoUrl() != null) {
			ImageLoader il = new ImageLoader(mContext);
			il.DisplayImage(s.getLogoUrl(), image, false);
		}
		shopTitle.setText(s.getShopName());
		text_introduce.setText(s.getShopDesc());
		shgw_text_shopDesc.setText(s.getSignature());
		if (s.getPicUrlList() != null && s.getPicUrlList().size() > 0) {
			// Each picture gets its own ImageView and loader and is added to layout_image with
			// 10-pixel margins on all sides, so three URLs produce three views.
			for (int i = 0; i < s.getPicUrlList().size(); i++) {
				ImageView image = new ImageView(mContext);
				ImageLoader il = new ImageLoader(mContext);
				il.DisplayImage(s.getPicUrlList().get(i), image, false);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 10, 10, 10);
				layout_image.addView(image, lp);
			}
		} else {
			// With no pictures the gallery label is hidden, since there is nothing under it.
			text_image.setVisibility(View.GONE);
		}
		if (s.getIsFav()) {
			is_fav.setText("取消收藏");
		} else {
			is_fav.setText("收藏");
		}
		// The initial state comes from the shop; after that, only the two tasks change it.
		fav = s.getIsFav();
		is_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fav) {
					new DelFavTask(NearByStoreIntroduceActivity.this).execute();
				} else {
					new FavTask(NearByStoreIntroduceActivity.this).execute();
				}
			}
		});
	}

	class DelFavTask extends MyAsyncTask {
		public DelFavTask(Activity a) {
			super(a);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			// Removal goes to the general favourites endpoint and names the shop as referId with
			// favType "1". FavTask instead posts shopId to the shop endpoint.
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					"" + GardenPreferences.getUid(mContext));
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("referId", ""
					+ s.getShopId());

			BasicNameValuePair b4 = new BasicNameValuePair("favType", "1");

			param.add(b1);
			param.add(b2);
			param.add(b3);
			param.add(b4);

			result = WebServiceManager.getInstance().doPost(
					"user/fav/del.json", param);

			return result;
		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			// A non-zero code leaves fav and the label unchanged and shows no message.
			if (result.getCode() == 0) {
				fav = false;
				is_fav.setText("收藏");
				UtilString.showToast(mContext, "取消成功!");
			}
			super.onPostExecute(result);
		}
	}

	public class FavTask extends MyAsyncTask {
		public FavTask(Activity a) {
			super(a);
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			WebServiceManager manager = WebServiceManager.getInstance();
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(mContext).toString());
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("shopId",
					s.getShopId().toString());

			param.add(b1);
			param.add(b2);
			param.add(b3);
			return manager.doPost("shop/fav.json", param);
		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			// Unlike DelFavTask, the base post-execute step runs here before the UI update.
			super.onPostExecute(result);
			if (result.getCode() == 0) {
				fav = true;
				is_fav.setText("取消收藏");
				UtilString.showToast(mContext, "收藏成功!");
			} else {
				UtilString.showToast(mContext, "收藏失败!");
			}
		}
	};
}
