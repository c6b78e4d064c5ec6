/*
 * Shows one site's header and the list of events fetched for the logged-in user. onCreate reads
 * the "site" extra, and initView fills the header and the bottom bar from it. GetActivityTask then
 * calls "activity/list.json" off the main thread with uid and token from GardenPreferences, and on
 * response code 0 binds the parsed events to the list through BusinessAdapter. The site extra must
 * be present, because initView dereferences it before the task starts.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.BusinessAdapter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityBottom;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Event;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.util.ImageLoader;
import com.dallalin.ibulter.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventActivity extends BaseActivity implements View.OnClickListener {
	Context mContext;
	ImageView hdtz_image;
	TextView hdtz_titletext;
	TextView hdtz_titleintro;
	TextView hdtz_address;
	private ListView listView;
	private BusinessAdapter adapter;
	Site site;
	/**
	 * Holds the last response of GetActivityTask, which writes it here as well as passing it to
	 * onPostExecute.
	 */
	com.galrezo.gardenservice.result.Result result;
	private ActivityBottom bottom;
	private ActivityTitle title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		mContext = this;
		
		site = (Site) getIntent().getSerializableExtra("site");
		
		initView();
		
		new GetActivityTask(this).execute();
	}

	private void initView() {
		title = new ActivityTitle(this);
		title.initView(null, getString(R.string.hdtz));
		hdtz_image = (ImageView) findViewById(R.id.hdtz_image);
		hdtz_titletext = (TextView) findViewById(R.id.hdtz_titletext);
		hdtz_titleintro = (TextView) findViewById(R.id.hdtz_titleintro);
		hdtz_address = (TextView) findViewById(R.id.hdtz_address);
		// Every header field and the bottom bar read from site, so a missing "site" extra fails
		// here.
		hdtz_address.setText(site.getSiteAddress());
		
		ImageLoader imageloader = new ImageLoader(this);
		imageloader.DisplayImage(site.getLogoUrl(), hdtz_image, false);
		hdtz_titletext.setText(site.getSiteName());
		hdtz_titleintro.setText(site.getSignature());
		
		// The site id is turned into a String by concatenation with "" before being handed to the
		// bottom bar along with the site name.
		bottom = new ActivityBottom(this,"" + site.getSiteId(),site.getSiteName());
		bottom.initView();
	}

	@Override
	public void onClick(View view) {
		
	}

	class GetActivityTask extends MyAsyncTask{

		public GetActivityTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected com.galrezo.gardenservice.result.Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(EventActivity.this.mContext));
			param.put("token", GardenPreferences.getToken(EventActivity.this.mContext));
			
			// The response is stored on the activity field and also returned, so onPostExecute
			// receives the same object.
			EventActivity.this.result = WebServiceManager.getInstance().doGet("activity/list.json", param );
			
			return EventActivity.this.result;
		}

		@Override
		protected void onPostExecute(com.galrezo.gardenservice.result.Result result) {
			// Only code 0 fills the list; any other code, a parse exception (caught and printed)
			// or an empty event list leaves the ListView without an adapter.
			if(result.getCode() == 0){
				try {
					List<Event> activitys = Event.deserializate(result);
					if (activitys.size() != 0) {
						adapter = new BusinessAdapter(EventActivity.this, site.getSiteName(), activitys);
						// The ListView is looked up only here, when there is at least one event to
						// show.
						listView = (ListView) findViewById(R.id.hdtz_listview);
						listView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Called after the handling above on every path, whatever the response code.
			super.onPostExecute(result);
		}
	}
}
