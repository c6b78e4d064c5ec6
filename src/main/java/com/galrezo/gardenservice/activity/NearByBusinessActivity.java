/*
 * Lists nearby shops in a pull-to-refresh list and opens a shop's detail screen on tap. On
 * creation it first shows shops cached in the local database, then runs GetShopsTask with type 0
 * to fetch "shop/list.json". A successful fetch replaces both the database cache and the on-screen
 * list. The shared list field feeds the adapter and the click handler, and db stays open from
 * onCreate until onDestroy. Key events are forwarded to the parent group activity.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.adapter.NearByAdapter;
import com.galrezo.gardenservice.database.DBHandle;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Shop;
import com.galrezo.gardenservice.view.PullToRefreshListView;
import com.dallalin.ibulter.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NearByBusinessActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private PullToRefreshListView listView;
	private NearByAdapter adapter;
	private BaseGroupActivity parent;
	private ActivityTitle title;
	private List<Shop> list;
	private com.galrezo.gardenservice.result.Result result;
	private Context mContext;
	DBHandle db;

	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_business);
		mContext = this;
		// This screen runs inside a BaseGroupActivity; the cast, the title bar and the key
		// forwarding all rely on that host.
		parent = (BaseGroupActivity) getParent();
		title = new ActivityTitle(this);
		title.initView(parent, getString(R.string.zbdj));
		listView = (PullToRefreshListView) findViewById(R.id.nearby_listview);
		listView.setOnItemClickListener(this);
		db = new DBHandle(mContext);
		db.OpenDataBase();
		// Cached shops are shown at once so the list is not blank while the network request runs.
		// A null or empty cache leaves the list without an adapter until the fetch succeeds.
		list = db.getShops();
		if (list != null && list.size() != 0) {
			adapter = new NearByAdapter(getParent(), list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		new GetShopsTask(this).execute(0);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshLoadingMoreListener() {
			@Override
			public void onRefresh() {
				// A pull refresh repeats the same type-0 fetch that onCreate starts.
				new GetShopsTask(NearByBusinessActivity.this).execute(0);
			}

			@Override
			public void onLoadMore() {
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return parent.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(mContext, NearByStoreDetailActivity.class);
		// Positions are offset by one against list, so position 1 opens list index 0. The shop id
		// is sent with the Shop class name as its key.
		intent.putExtra(Shop.class.getName(), list.get(arg2 - 1).getShopId());
		mContext.startActivity(intent);
		overridePendingTransition(R.anim.push_activity_left_in,
				R.anim.push_activity_left_out);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate before the activity is torn down.
		db.CloseDataBase();
		super.onDestroy();
	}

	class GetShopsTask extends MyAsyncTask {
		public GetShopsTask(Activity a) {
			// Hands the hosting group activity to MyAsyncTask together with this activity.
			super(a, (BaseGroupActivity) NearByBusinessActivity.this
					.getParent());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(
				Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("type", (Integer) params[0]);
			param.put("uid", GardenPreferences.getUid(mContext));
			param.put("token", GardenPreferences.getToken(mContext));
			result = WebServiceManager.getInstance().doGet("shop/list.json",
					param);
			return result;
		}

		@Override
		protected void onPostExecute(
				com.galrezo.gardenservice.result.Result result) {
			// Called before any result check, so the pull-to-refresh header is reset even when the
			// request fails.
			listView.onRefreshComplete();
			if (result.getCode() == 0) {
				if (result.isReslutEmpty()) {
					try {
						// The untyped result is serialised back to JSON and parsed again as a
						// LinkedList<Shop>, which turns the raw payload into typed shops.
						Gson gson = new Gson();
						Type listType = new TypeToken<LinkedList<Shop>>() {
						}.getType();
						list = gson.fromJson(gson.toJson(result.getResult()),
								listType);
						// The shop table is cleared before inserting, so old rows are not kept
						// alongside the new ones.
						db.clearshop();
						db.insertShopInfo(list);
						Log.i("list",list.size()+"");
						adapter = new NearByAdapter(getParent(), list);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			super.onPostExecute(result);
		}
	}
}
