/*
 * Shows the signed-in user's favorites in a list, opens the matching detail screen when a row is
 * tapped, and deletes a favorite after a long press followed by the title's right button. Each
 * onResume starts GetFavTask, which fetches the list and replaces favs and adapter on the main
 * thread. A long press stores the row in position and shows the delete button. That button runs
 * DelFavTask with the row's favoriteId, and a successful delete starts GetFavTask again, which
 * clears the selection and hides the button. The click handlers rely on a completed load having
 * filled favs.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.FavAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.model.Favorite;
import com.galrezo.gardenservice.model.Shop;
import com.galrezo.gardenservice.result.Result;
import com.dallalin.ibulter.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class FavActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	ActivityTitle title;
	Context mContext;
	/**
	 * Holds the last server reply, written from the background thread by whichever task ran most
	 * recently.
	 */
	Result result;
	ListView listView;
	/**
	 * The row a long press marked for deletion. Reset to -1 before every reload and passed to each
	 * new FavAdapter.
	 */
	int position = -1;
	FavAdapter adapter;
	/**
	 * Rows behind the current adapter; the indexes the list view reports are used directly as
	 * indexes into this list.
	 */
	List<Favorite> favs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav);
		mContext = this;
		findView();
		initView();
	}

	private void findView() {
		listView = (ListView) findViewById(R.id.list_fav);
		title = new ActivityTitle(this);
		title.initView(null, "我的收藏");
	}
	
	/**
	 * Reloads every time the activity returns to the foreground, not only on first start, so the
	 * list is refreshed when the user comes back from a detail screen.
	 */
	@Override
	protected void onResume() {
		new GetFavTask(this).execute();
		super.onResume();
	}

	private void initView() {
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		title.getRightButton().setText("删除");
		title.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the favoriteId as a string and relies on a long press having set position
				// since the last reload.
				new DelFavTask(FavActivity.this).execute(favs.get(position).getFavoriteId() + "");
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
		position = index;
		adapter.setPosition(position);
		title.getRightButton().setVisibility(View.VISIBLE);
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		Favorite fav = favs.get(index);
		// favType picks the destination: 1 opens a shop detail, 2 an event detail and 3 a
		// commodity store page; any other value does nothing. The referId goes under a different
		// extra key for each type.
		if(fav.getFavType() == 1){
			Intent intent = new Intent(mContext, NearByStoreDetailActivity.class);
			intent.putExtra(Shop.class.getName(), fav.getReferId());
			mContext.startActivity(intent);
			overridePendingTransition(R.anim.push_activity_left_in, R.anim.push_activity_left_out);
		} else if(fav.getFavType() == 2){
			Intent intent = new Intent(mContext, BusinessServiceDetailActivity.class);
			intent.putExtra(getString(R.string.title_name), "活动通知");
			intent.putExtra("eventId", fav.getReferId());
			startActivity(intent);
		} else if(fav.getFavType() == 3) {
			Intent intent = new Intent(this,StoreActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong(Commodity.class.getName(), fav.getReferId());
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_activity_left_in, R.anim.push_activity_left_out);
		}
	}
	
	class GetFavTask extends MyAsyncTask {
		public GetFavTask(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends uid and token as query parameters of a GET to the list endpoint.
		 */
		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("user/fav/list.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			// Only code 0 replaces the list; any other code leaves the previous rows and selection
			// on screen.
			if (result.getCode() == 0) {
				try {
					// Cleared before the adapter is built so the new adapter starts with no row
					// marked, matching the delete button that is hidden below.
					position = -1;
					favs = Favorite.deserializate(result);
					adapter = new FavAdapter(favs, mContext,position);
					listView.setAdapter(adapter);
					title.getRightButton().setVisibility(View.GONE);
				} catch (Exception e) {
					// A deserialization failure is only logged, and favs and adapter keep their
					// earlier values.
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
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
		protected Result doInBackground(Object... params) {
			// Unlike the list fetch, the delete goes out as POST form pairs, so uid is turned into
			// a string first.
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid", GardenPreferences.getUid(mContext) + "");
			BasicNameValuePair b2 = new BasicNameValuePair("token", GardenPreferences.getToken(mContext));
			BasicNameValuePair b3 = new BasicNameValuePair("favoriteId", (String) params[0]);
			param.add(b1);
			param.add(b2);
			param.add(b3);
			result = WebServiceManager.getInstance().doPost("user/fav/del.json", param);
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result.getCode() == 0) {
				// On success the list is fetched again instead of removing the row locally, which
				// also resets position and hides the delete button.
				new GetFavTask(FavActivity.this).execute();
			}
			super.onPostExecute(result);
		}
	}

}
