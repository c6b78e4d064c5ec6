/*
 * Lists the neighbours who have bought one group-buy commodity. onCreate reads the commodityId
 * extra, builds a list with a header row for the count, and then posts message 1 to the handler,
 * which starts PayerTask. The task requests the buyer list in the background. Back on the UI
 * thread it converts the result into CommodityUser objects, writes the count into the header and
 * binds a new adapter. PayerTask reads the commodityId field, so initView must run before the
 * message is sent.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.GroupBuyPayerAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.CommodityUser;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.UtilString;
import com.dallalin.ibulter.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupBuyPayerActivity extends BaseActivity {
	private Context context;
	private String commodityId;
	private ListView listView;
	private TextView number;
	private ActivityTitle title;
	private GroupBuyPayerAdapter adapter;
	/**
	 * Only message 1 is handled, and each one starts a fresh PayerTask; any other message value is
	 * ignored.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				new PayerTask(GroupBuyPayerActivity.this).execute();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_groupbuy_payed);
		initView();
		// Posting the message defers the request until the main looper processes it, after
		// onCreate has returned and the views exist.
		handler.sendEmptyMessage(1);
	}

	private void initView() {
		commodityId = getIntent().getStringExtra("commodityId");
		title = new ActivityTitle(this);
		title.initView(null, getString(R.string.tgxq));
		listView = (ListView)findViewById(R.id.groupbuy_listview);
		View listHeader = LayoutInflater.from(this).inflate(R.layout.groupbuy_payed_list_header, null);
		number = (TextView)listHeader.findViewById(R.id.payer_number);
		// The header goes in before any adapter is set, because older ListView versions reject
		// addHeaderView after setAdapter.
		listView.addHeaderView(listHeader);
	}

	public class PayerTask extends MyAsyncTask{

		public PayerTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			param.put("commodityId", commodityId);
			param.put("pagesize", 0);
			param.put("curPage", 0);
			// The request carries the stored uid and token plus this screen's commodityId.
			Result result = web.doGet("groupon/commodity/user/list.json", param);
			Log.d("result", "" + result.getResult());
			return result;
		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			super.onPostExecute(result);
			if (result == null) {
				UtilString.showToast(context, "数据错误");
			} else if (result.getCode() == 0) {
				Gson gson = new Gson();
				// The TypeToken keeps the generic element type, so Gson builds CommodityUser items
				// rather than plain maps.
				Type type = new TypeToken<LinkedList<CommodityUser>>() {}.getType();
				// Whatever getResult returns is turned back into JSON and parsed again, which
				// converts it into the typed list.
				List<CommodityUser> commodityUserList = gson.fromJson(gson.toJson(result.getResult()), type);
				// For example, three entries set the header to "3位邻居已购".
				number.setText(commodityUserList.size() + "位邻居已购");
				adapter = new GroupBuyPayerAdapter(context, commodityUserList);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
