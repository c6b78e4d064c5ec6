/*
 * Lists the user's saved addresses from the server and returns the chosen one to the caller
 * through setResult. The list is reloaded in every onResume, so an address added through the
 * footer button shows up on return. After loading, the first address is preselected; tapping a row
 * replaces the selection and moves the radio image. The right title button returns result code
 * 9999 with the selected Address, while the left button and system back return 100 with an empty
 * Intent.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.AddressAdpter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityTitle;
import com.galrezo.gardenservice.model.Address;
import com.galrezo.gardenservice.result.Result;
import com.dallalin.ibulter.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址选择
 */
public class ChoiceAddressActivity extends BaseActivity{
	private Context context;
	private ListView listView;
	private List<Address> list;
	private AddressAdpter adpter;
	/**
	 * Result Intent holding the selected Address under Address's class name. It is null until the
	 * list loads or a row is tapped, and the right button does nothing while it is null.
	 */
	private Intent intent;
	static final String UID = "uid";
	static final String TOKEN = "token";
	
	private Button leftButton;
	private Button rightButton;
	
	private ActivityTitle title;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_choice);
		
		context = this;
		initView();
	
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here instead of in onCreate picks up addresses added in AddAddressActivity.
		new GetAddressTask(this).execute();
	}
	
	/**初始化界面**/
	private void initView() {
		title = new ActivityTitle(this);
		title.initView(null, "地址选择");
		leftButton = title.getBack();
		rightButton = title.getRightButton();
		rightButton.setVisibility(View.VISIBLE);
		listView = (ListView)findViewById(R.id.chioce_address_listview);
		// The footer sits at position list.size(), which is why the item listener ignores
		// positions at or past the list size.
		listView.addFooterView(initBottom());
		listView.setOnItemClickListener(listener);
		rightButton.setOnClickListener(ocl);
		leftButton.setOnClickListener(ocl);
		
	}
	
	/**初始化底部布局**/
	private View initBottom() {
		View view = LayoutInflater.from(context).inflate(R.layout.add_house_bottom, null);
		Button button = (Button)view.findViewById(R.id.addNewHouse_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(ChoiceAddressActivity.this, AddAddressActivity.class);
				intent.putExtra("title", "添加收货地址");
				startActivity(intent);
				
				
			}
		});
		
		return view;
	}
	
	
	View.OnClickListener ocl = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == rightButton){
				if(intent != null){
					// Returns the stored selection with result code 9999 only when one exists.
					setResult(9999, intent);
					finish();
				}
			}
			
			if(v == leftButton){
				// Replaces any selection with an empty Intent, so going back never returns an
				// address.
				intent = new Intent();
				setResult(100, intent);
				finish();
			}
		}
	};
	
	
	/**
	 * 当前选中的地址
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// 点击底部布局或列表尚未加载时不处理
			if (list == null || arg2 >= list.size()) {
				return;
			}
			intent = new Intent();
			
			Bundle bundle = new Bundle();  
            bundle.putSerializable(Address.class.getName(), list.get(arg2));  
            intent.putExtras(bundle); 
			
			try{
				// Only visible rows exist as children, so child i is list position first + i; e.g.
				// with first visible 4, child 2 is position 6. The footer has no radio image, so
				// it is skipped.
				int first = arg0.getFirstVisiblePosition();
				for(int i =0;i < arg0.getChildCount();i++){
					ImageView image = (ImageView) arg0.getChildAt(i).findViewById(R.id.house_check_radio);
					if (image == null) {
						continue;
					}
					if (first + i == arg2){
						
						image.setImageResource(R.drawable.lltg_icon_radio_on);
					}else{
						image.setImageResource(R.drawable.radio_unchecked);
					}
				}
				}catch(Exception e){
					System.out.println(arg2);
				}
		}
	};

	/**
	 * 获取地址列表
	 */
	public class GetAddressTask extends
			MyAsyncTask {

		public GetAddressTask(Activity context) {
			super(context);
		}

		@Override
		protected Result doInBackground(Object... arg0) {
			WebServiceManager web = WebServiceManager.getInstance();

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", GardenPreferences.getUid(context));
			map.put("token", GardenPreferences.getToken(context));

			return web.doGet(
					"user/address/list.json", map);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result.getCode() == 0 && result.isReslutEmpty()) {
				Address address = new Address();
				try {
					list = address.deserializate(result);
					
					adpter = new AddressAdpter(context, list);
					listView.setAdapter(adpter);
					adpter.notifyDataSetChanged();
					
					// 默认选中第一个地址
					intent = new Intent();
					Bundle bundle = new Bundle();  
		            bundle.putSerializable(Address.class.getName(), list.get(0));  
		            intent.putExtras(bundle); 
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed so the caller receives code 100 with no
		// address.
		intent = new Intent();
		setResult(100, intent);
		super.onBackPressed();
		finish();
		
	}

}
