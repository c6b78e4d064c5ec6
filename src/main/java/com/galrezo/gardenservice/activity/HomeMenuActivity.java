/*
 * Runs the home screen: it logs the device SDK account in, loads site, profile and system-message
 * data, shows a grid menu, and rotates the messages in a vertical pager. On create it starts the
 * SDK login, whose OnAuthenticate callback fills the application statics that the video and lock
 * entries check. On resume, when the saved-house and fill-info flags are both set, it posts code 2
 * to the handler, which runs UserSiteTask; only a successful run sets isLoadData, and grid clicks
 * need that flag. Switching house runs GetHousesListTask, then the selection dialog, then handler
 * code 3, then ChangeHouseTask, which posts code 2 again to reload. The handler is the single
 * point where timer and worker threads return to the UI thread.
 */
package com.galrezo.gardenservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.alnoza.Activity.ListActivity;
import com.alnoza.data.GViewerXApplication;
import com.alnoza.data.MessageState;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.HomeMenuAdapter;
import com.galrezo.gardenservice.adapter.HouseAdpter;
import com.galrezo.gardenservice.adapter.MyAsyncTask;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.model.Hold;
import com.galrezo.gardenservice.model.House;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.model.SysMessage;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.util.UtilString;
import com.galrezo.gardenservice.view.MyDialog;
import com.galrezo.gardenservice.view.MyDialog2;
import com.galrezo.gardenservice.view.MyListView;
import com.galrezo.gardenservice.view.VerticalViewPager;
import com.sd.sddemo.ui.ICStartActivity;
import com.dallalin.ibulter.R;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

/**
 * Must be hosted inside a BaseGroupActivity, which is the context for its dialogs and switches
 * between the first three menu screens. Of the SDK account callbacks, only OnAuthenticate does any
 * work.
 */
public class HomeMenuActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DongCallback.DongAccountCallback {
	/**
	 * Static, so other screens can read it; UserSiteTask sets it from the profile result. Grid
	 * item 5 and the house dialog read it.
	 */
	public static User user;
	DongdongAccount account;
	private HomeMenuAdapter adapter;
	private GridView gridView;
	private ProgressDialog dialog;
	private Context context;
	private TextView gradenName;
	private ImageView changeImage;
	private BaseGroupActivity parent;
	private Site site;
	private FragmentManager fragmentManager;
	private DummyAdapter dummyAdapter;
	private VerticalViewPager verticalViewPager;
	public List<SysMessage> sysMessages;
	private List<House> houses;
	/**
	 * -1 means no house picked. show resets it each time the dialog opens, ocl sets it, and
	 * handler code 3 sends it to ChangeHouseTask.
	 */
	private Long checkedHouseId = -1L;
	/**
	 * True only after UserSiteTask's post-execute gets through every check; a failed load or a
	 * house-list parse error sets it back to false.
	 */
	private boolean isLoadData = false;
	/**
	 * One timer drives the message rotation; onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	private int pageCount = 0;
	/**
	 * Set by the first code 555 so that later reloads, which post 555 again, do not schedule a
	 * second rotation.
	 */
	private boolean isBegin = false;
	/**
	 * Closes this screen when a "backToHome" broadcast arrives; onResume registers it and
	 * onDestroy unregisters it.
	 */
	public BroadcastReceiver backToHome = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent in) {
			Log.d("Broadcast", "backToHome");
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homemenu);
		context = this;
		initView();
		// The cast needs the parent to be a BaseGroupActivity and throws otherwise; dialogs and
		// switchActivity rely on this field.
		parent = (BaseGroupActivity) getParent();
		
		
		
		// Cleared before login so the video and lock entries are refused until OnAuthenticate sets
		// it again.
		GViewerXApplication.mUser = null;
		account = new DongdongAccount(this);
		
		String name2 = GardenPreferences.getName(this);
		String pwd = GardenPreferences.getPwd(this);
		// Logs in with the stored name and password; the outcome comes back through the
		// DongAccountCallback methods of this class.
		account.login(name2, pwd);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(backToHome, new IntentFilter("backToHome"));
		// Both flags must be true to reload; UserSiteTask clears the saved-house flag after a
		// successful load, so later resumes skip the reload until something sets it again.
		if (GardenPreferences.getIsSavedHouse(context)
				&& GardenPreferences.getIsFillInfo(context))
			handler.sendEmptyMessage(2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		unregisterReceiver(backToHome);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.home_menu_grid);
		adapter = new HomeMenuAdapter(this);
		gridView.setAdapter(adapter);
		// A ColorDrawable of 0 is fully transparent, which hides the grid's pressed highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(this);
		gradenName = (TextView) findViewById(R.id.home_text_gardenName);
		changeImage = (ImageView) findViewById(R.id.home_changeGraden_image);
		changeImage.setOnClickListener(this);
		verticalViewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);
		fragmentManager = getSupportFragmentManager();

	}

	/**
	 * Created on the main thread, so messages posted from the timer and worker threads run their
	 * UI work here. Codes: 2 reloads data, 3 changes house, 555 starts rotation, 444 advances the
	 * pager, 0 and 11 show a suspended-feature toast, 1 and 22 open ListActivity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:

				new UserSiteTask().execute();
				break;

			case 3:
				new ChangeHouseTask(HomeMenuActivity.this)
						.execute(checkedHouseId);
				break;
			case 555:
				if (isBegin)
					break;
				isBegin = true;
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.sendEmptyMessage(444);
					}
				}, 5000, 5000);
				break;
			case 444:
				int index = verticalViewPager.getCurrentItem();
				index++;
				// Wraps to the first page: with 3 messages, page 2 becomes 3, which equals the
				// size, so it goes back to 0.
				if (index == sysMessages.size()) {
					index = 0;
				}
				verticalViewPager.setCurrentItem(index);
				break;
			case 0:
				Toast.makeText(HomeMenuActivity.this, "功能暂停使用！",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
			
				// Only OnAuthenticate sets mUser, so this entry opens only after the SDK login has
				// succeeded.
				if (GViewerXApplication.mUser != null ) {
					Intent vedioIntent = new Intent(HomeMenuActivity.this,
							ListActivity.class);
					// The "from" extra is "vedio" here and "lock" for code 22; the two entries
					// differ only in this value.
					vedioIntent.putExtra("from", "vedio");
					startActivity(vedioIntent);

				} else {
					Toast.makeText(HomeMenuActivity.this, "你没有权限访问该功能！",
							Toast.LENGTH_LONG).show();
				}
			
				break;
			case 22:
				if (GViewerXApplication.mUser != null) {
					Intent intent = new Intent(HomeMenuActivity.this,
							ListActivity.class);
					intent.putExtra("from", "lock");
					startActivity(intent);
				} else {
					Toast.makeText(HomeMenuActivity.this, "你没有权限访问该功能！",
							Toast.LENGTH_LONG).show();
				}
			
				break;
			case 11:
				Toast.makeText(HomeMenuActivity.this, "功能暂停使用！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Swallows the first Back press (repeat count 0) so that Back cannot dismiss the login-timeout
	 * dialog; other keys pass through.
	 */
	DialogInterface.OnKeyListener okl = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Runs three GETs one after another on a background thread, all with the same uid and token,
	 * and hands them to the UI thread together.
	 */
	class UserSiteTask extends AsyncTask<Long, Void, Hold> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			initDialog();
		}

		@Override
		protected Hold doInBackground(Long... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			Result siteResult = web.doGet("site/detail.json", param);
			Result userResult = web.doGet("user/profile/view.json", param);
			Result sysResult = web.doGet("message/sys/list.json", param);
			// The Hold keeps the three results in fixed order: site, profile, then messages.
			// onPostExecute reads them by index 0, 1 and 2, so the order of the adds must match.
			List<Result> list = new ArrayList<Result>();
			Log.d("result", "" + siteResult.getResult());
			list.add(siteResult);
			list.add(userResult);
			list.add(sysResult);
			return new Hold(list);
		}

		@Override
		protected void onPostExecute(Hold result) {
			super.onPostExecute(result);

			// Closes the progress dialog that onPreExecute opened through initDialog.
			if (dialog != null)
				dialog.dismiss();
			// Any non-zero code fails the whole load. For example, codes 0, 0, 1 show the
			// login-timeout prompt and leave the site and user unset.
			for (int i = 0; i < result.getAllResults().size(); i++) {
				if (result.getAllResults().get(i).getCode() != 0) {
					showLoadData();
					isLoadData = false;
					return;
				}
			}
			site = (Site) new ResultSerializableFactory().getObject(
					result.getAllResults().get(0), new Site());
			user = (User) new ResultSerializableFactory().getObject(
					result.getAllResults().get(1), new User());

			// Either object can come back null from parsing, which is treated the same as a failed
			// request.
			if (site == null || user == null) {
				isLoadData = false;
				showLoadData();
				return;
			}

			// The messages are optional: a parse error only shows a toast, and the load still
			// counts as successful.
			if (result.getAllResults().get(2) != null) {
				try {
					sysMessages = SysMessage.deserializate(result.getAllResults()
							.get(2));
					if (sysMessages != null && sysMessages.size() > 0) {
						dummyAdapter = new DummyAdapter(fragmentManager,
								sysMessages);
						verticalViewPager.setAdapter(dummyAdapter);
						dummyAdapter.notifyDataSetChanged();
						// Rotation starts only after the pager has an adapter; isBegin stops
						// repeat loads from scheduling it twice.
						handler.sendEmptyMessage(555);
					}
				} catch (Exception e) {
					UtilString.showToast(context, "系统信息加载出错!");
				}
			}

			// Marks the data as ready, then caches the site and clears the saved-house flag so the
			// next resume does not reload.
			isLoadData = true;
			gradenName.setText(site.getSiteName());
			GardenPreferences.setSite(context, site);
			GardenPreferences.setIsSavedHouse(context, false);
		}
	}

	/**
	 * The dialog uses the parent as its context and cannot be cancelled. It is kept in a field so
	 * task handlers and OnAuthenticate can dismiss it, and each call replaces the previous one.
	 */
	private void initDialog() {
		dialog = new ProgressDialog(parent);
		dialog.setMessage("加载中...");
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 数据加载错误时提示登录
	 */
	public void showLoadData() {
		// The single button clears the login flag, opens Login_Activity and finishes this screen;
		// okl blocks Back, so the button is the only way out.
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle("出错啦!");
		builder.setMessage("登录超时,请重新登录!");
		builder.setCancelable(false);
		builder.setOnKeyListener(okl);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				GardenPreferences.setIs_login(context, false);
				startActivity(new Intent(context, Login_Activity.class));
				finish();
			}
		});
		builder.show();
	}

	// 退出对话框
	public void showOutDialog() {
		// Both buttons go to outListener, which tells them apart by the button code.
		MyDialog.Builder builder = new MyDialog.Builder(parent);
		builder.setTitle(context.getString(R.string.system_message));
		builder.setTitle1(sdf.format(new Date()));
		builder.setConfirmButton(context.getString(R.string.confirm),
				outListener);
		builder.setBackButton(context.getString(R.string.cancel), outListener);
		builder.setMessage("你确定要退出吗?");
		builder.create();
	}

	private DialogInterface.OnClickListener outListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Positive finishes the activity; every path then dismisses the dialog.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
			dialog.dismiss();
		}

	};

	/**
	 * Back is always consumed and opens the exit confirmation instead of the default finish; other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showOutDialog();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;

	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.home_changeGraden_image:
			// Switching house needs the fill-info step to be done first; otherwise the user is
			// sent to FillInfoActivity.
			if (GardenPreferences.getIsFillInfo(context)) {
				new GetHousesListTask(this).execute();
			} else {
				Intent intent = new Intent(context, FillInfoActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Fetches the user's house list; the MyAsyncTask base receives both this activity and the
	 * parent.
	 */
	class GetHousesListTask extends MyAsyncTask {

		public GetHousesListTask(Activity activity) {
			super(activity, parent);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is opened before the base class's pre-execute work.
			initDialog();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(Object... params) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("uid", GardenPreferences.getUid(context));
			param.put("token", GardenPreferences.getToken(context));
			return WebServiceManager.getInstance().doGet(
					"user/house/list.json", param);

		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any check; a non-zero code or a null result then ends
			// silently with no dialog.
			dialog.dismiss();
			if (result.getCode() == 0) {
				if (result.getResult() != null) {

					try {
						// A parse failure clears isLoadData, which blocks the grid until the next
						// successful load.
						houses = House.deserializate(result);
					} catch (Exception e) {
						isLoadData = false;
						e.printStackTrace();
						return;
					}

					GardenPreferences.setIsSavedHouse(context, false);
					show(parent, houses, user);
				} else {
					return;
				}
			} else {
				return;
			}
		}
	}

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

	/**
	 * Builds the house selection dialog at a height factor of 0.6. Because checkedHouseId is reset
	 * first, pressing confirm without picking a row sends -1.
	 */
	public void show(Context context, List<House> houses, User user) {
		MyDialog2.Builder dBuilder = new MyDialog2.Builder(context);
		checkedHouseId = -1L;
		dBuilder.setTitle(context.getString(R.string.system_message));
		dBuilder.setTitle1(sdf.format(new Date()));
		dBuilder.setConfirmButton(context.getString(R.string.confirm),
				listener);
		dBuilder.setBackButton(context.getString(R.string.cancel), listener);
		dBuilder.setHeightRec(0.6f);
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.change_house, null);
		MyListView exlist = (MyListView) contentView
				.findViewById(R.id.change_house_listview);
		HouseAdpter adpter = new HouseAdpter(context, houses, user);
		exlist.setAdapter(adpter);
		exlist.setOnItemClickListener(ocl);
		dBuilder.setContentView(contentView);
		dBuilder.create();
	}

	/**
	 * Positive posts code 3, and the handler starts ChangeHouseTask with checkedHouseId; both
	 * buttons dismiss the dialog.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:// 确定
				handler.sendEmptyMessage(3);
				break;
			case DialogInterface.BUTTON_NEGATIVE:// 取消

				break;
			}
			dialog.dismiss();
		}

	};
	/**
	 * Records the picked house and redraws the radio icons; position 0 is never picked.
	 */
	AdapterView.OnItemClickListener ocl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			try {
				
				if (position == 0) {
					return;
				}
				House house = (House) adapterView.getItemAtPosition(position);
				checkedHouseId = house.getHouseId();
				// Loops over as many rows as there are houses, giving the clicked row the on icon
				// and every other row the unchecked one. Any exception is caught and only the
				// position is printed.
				for (int i = 0; i < houses.size(); i++) {
					View view2 = adapterView.getChildAt(i).findViewById(
							R.id.house_check_radio);
					ImageView i1 = (ImageView) view2;
					if (i == position) {
						i1.setImageResource(R.drawable.lltg_icon_radio_on);
					} else {
						i1.setImageResource(R.drawable.radio_unchecked);
					}
				}
			} catch (Exception e) {
				System.out.println(position);
			}
		}
	};

	/**
	 * Shows a one-button dialog with a house-switch success text; the button only dismisses it.
	 */
	private void showSuccessDialog(Context context) {
		MyDialog.Builder dialog = new MyDialog.Builder(context);
		dialog.setTitle(context.getString(R.string.system_message));
		dialog.setTitle1(sdf.format(new Date()));
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_success, null);
		TextView text = (TextView) contentView
				.findViewById(R.id.dialog_success_text);
		dialog.setConfirmButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		text.setText("切换户号成功");
		dialog.setContentView(contentView);
		dialog.create();
	}

	/**
	 * Posts uid, token and houseId as form pairs; params[0] must be a Long, or the cast fails.
	 */
	public class ChangeHouseTask extends MyAsyncTask {

		public ChangeHouseTask(Activity activity) {
			super(activity, parent);
		}

		@Override
		protected Result doInBackground(Object... params) {
			WebServiceManager web = WebServiceManager.getInstance();
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			BasicNameValuePair b1 = new BasicNameValuePair("uid",
					GardenPreferences.getUid(context).toString());
			BasicNameValuePair b2 = new BasicNameValuePair("token",
					GardenPreferences.getToken(context));
			BasicNameValuePair b3 = new BasicNameValuePair("houseId",
					((Long) params[0]).toString());
			param.add(b1);
			param.add(b2);
			param.add(b3);
			return web.doPost("user/house/set.json", param);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// On code 0, saves the new house id and posts code 2 to reload site data for that
			// house; any other code ends silently.
			if (result.getCode() == 0) {
				GardenPreferences.setHouseID(context, checkedHouseId);
				handler.sendEmptyMessage(2);
			} else {

				return;
			}
		}
	}

	/**
	 * Checks run in order: fill-info first, then a loaded state, then the position switch.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		if (!GardenPreferences.getIsFillInfo(this)) {
			Intent intent = new Intent(this, FillInfoActivity.class);
			startActivity(intent);
			return;
		}

		if (!isLoadData) {
			showLoadData();
			return;
		}
		// Positions 0 to 2 switch inside the parent with slide animations; 3, 4, 5 and 8 start
		// separate activities; 6 and 7 first probe a remote file.
		switch (position) {
		case 0:// 生活服务
			Intent intent1 = new Intent(this, LifeServiceActivity.class);
			intent1.putExtra(Site.class.getName(), site);
			Bundle b = new Bundle();
			// Passes the messages in a Serializable wrapper under "system", next to the site.
			b.putSerializable("system", new ListSystemMessage(sysMessages));
			intent1.putExtras(b);
			parent.switchActivity("LifeServiceActivity", intent1,
					R.anim.push_right_in, R.anim.push_left_out);
			break;
		case 1:// 团购优惠
			Intent intent2 = new Intent(this, GroupBuyActivity.class);
			parent.switchActivity("GroupBuyActivity", intent2,
					R.anim.push_right_in, R.anim.push_left_out);
			break;
		case 2:// 周边商家
			Intent intent3 = new Intent(this, NearByBusinessActivity.class);
			parent.switchActivity("NearByBusinessActivity", intent3,
					R.anim.push_right_in, R.anim.push_left_out);
			break;
		case 3:// 小区活动
			Intent intent41 = new Intent(this, EventActivity.class);
			intent41.putExtra("site", site);
			startActivity(intent41);
			overridePendingTransition(R.anim.push_activity_left_in,
					R.anim.push_activity_left_out);
			break;
		case 4:
			Intent intent5 = new Intent(this, RepairActivity.class);
			intent5.putExtra("site", site);
			startActivity(intent5);
			overridePendingTransition(R.anim.push_activity_left_in,
					R.anim.push_activity_left_out);
			break;
		case 5:
			Intent intent6 = new Intent(this, PayActivity.class);
			intent6.putExtra("site", site);
			intent6.putExtra("user", user);
			startActivity(intent6);
			overridePendingTransition(R.anim.push_activity_left_in,
					R.anim.push_activity_left_out);
			break;
		case 6:
			// exists makes a blocking HTTP request, so it runs on a new thread. If the file is
			// reachable, code 11 shows the suspended toast; otherwise code 22 opens the lock list.
			new Thread() {

				@Override
				public void run() {
					if (exists("http://www.vendor.example/1.txt")) {
						handler.sendEmptyMessage(11);
					} else {
						handler.sendEmptyMessage(22);
					}
				}

			}.start();

			break;
		case 7:
			// Same probe as position 6: if the file is reachable, code 0 shows the suspended
			// toast; otherwise code 1 opens the video list.
			new Thread() {

				@Override
				public void run() {
					if (exists("http://www.vendor.example/1.txt")) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				}

			}.start();

			break;
		case 8:// 一卡通
			Intent i = new Intent(this, ICStartActivity.class);
			i.putExtra("type", 1);
			startActivity(i);
			overridePendingTransition(R.anim.push_activity_left_in,
					R.anim.push_activity_left_out);
			break;

		default:
			break;
		}
	}

	/**
	 * One page per system message; getCount reads the list size, so the list must not be null.
	 */
	public class DummyAdapter extends FragmentPagerAdapter {
		private List<SysMessage> list;
		private Context context;

		public DummyAdapter(FragmentManager fm, List<SysMessage> list) {
			super(fm);
			this.list = list;
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(position, list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns titles only for positions 0 to 2 and null for any later page.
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
	 * Keeps its text, type and reference id in fragment arguments, so a recreated fragment gets
	 * the same content back.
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
		public static PlaceholderFragment newInstance(int sectionNumber,
				List<SysMessage> list) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			// Numbering starts at 1: for section 0 with title "Notice" the text is "1.  Notice".
			args.putString(ARG_SECTION_NUMBER,
					new StringBuilder(String.valueOf(sectionNumber + 1))
							.append(".  ")
							.append(list.get(sectionNumber).getSysMessageTitle())
							.toString());
			args.putByte(ARG_SELECT_TYPE, list.get(sectionNumber)
					.getSysMessageType());
			args.putLong(ARG_SELECT_ID, list.get(sectionNumber).getReferId());
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_layout,
					container, false);
			TextView textView = (TextView) rootView.findViewById(R.id.textview);
			textView.setText(getArguments().getString(ARG_SECTION_NUMBER));
			final byte type = getArguments().getByte(ARG_SELECT_TYPE);
			final long id = getArguments().getLong(ARG_SELECT_ID);
			rootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = null;
					// Type 0 opens StoreActivity with the id under the Commodity class-name key;
					// types 1 to 5 open BusinessServiceDetailActivity with "eventId"; any other
					// type does nothing.
					switch (type) {
					case 0:
						intent = new Intent(getActivity(), StoreActivity.class);
						Bundle bundle = new Bundle();
						bundle.putLong(Commodity.class.getName(), id);
						intent.putExtras(bundle);
						break;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						intent = new Intent(getActivity(),
								BusinessServiceDetailActivity.class);
						intent.putExtra("eventId", id);
						break;
					default:
						return;
					}
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_activity_left_in,
							R.anim.push_activity_left_out);
				}
			});
			return rootView;
		}
	}

	/**
	 * Returns true only for an HTTP 200 response; any exception, such as no network, is printed
	 * and yields false. It blocks, so callers run it off the main thread.
	 */
	private boolean exists(String URLName) {
		boolean result = false;
		HttpURLConnection con;
		try {
			con = (HttpURLConnection) new java.net.URL(URLName)
					.openConnection();

			System.out.println(con.getResponseCode());
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
		}
		return result;
	}

	/**
	 * Like the other SDK callbacks except OnAuthenticate, this returns 0 and does nothing.
	 */
	@Override
	public int OnAddDevice(int arg0, String arg1) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int arg0, int arg1) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int arg0) {
		return 0;
	}

	/**
	 * Called when the SDK login succeeds. It dismisses any progress dialog, then stores the user
	 * info, the platform play type and the account in application statics; setting mUser is what
	 * unlocks the video and lock entries.
	 */
	@Override
	public int OnAuthenticate(InfoUser tInfo) {

		if (dialog != null) {
			dialog.dismiss();
		}
		GViewerXApplication.userInfo = tInfo;
		GViewerXApplication.play_type = MessageState.PlayType.PLATFORM;
		GViewerXApplication.mUser = account;
		account.SetPushInfo(3);
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnConnect() {
		return 0;
	}

	@Override
	public int OnDelDevice(int arg0) {
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> arg0) {
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int arg0, ArrayList<InfoDownloadUrl> arg1) {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String arg0) {
		return 0;
	}

	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnSdkTunnel(int arg0, String arg1) {
		return 0;
	}

	@Override
	public int OnSetDeviceName(int arg0) {
		return 0;
	}

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> arg0) {
		return 0;
	}

	@Override
	public int OnUserError(int arg0) {
		return 0;
	}

	/**
	 * Holds the message list for the intent extra; its list is taken from the enclosing activity's
	 * sysMessages when it is constructed.
	 */
	public class ListSystemMessage implements Serializable {
		private List<SysMessage> sysMessag = sysMessages;

		public ListSystemMessage(List<SysMessage> systemMessages) {

		}

		public List<SysMessage> getSysMessag() {
			return sysMessag;
		}

		public void setSysMessag(List<SysMessage> sysMessag) {
			this.sysMessag = sysMessag;
		}

	}
}
