/*
 * Tests MainActivity's tabs and the home group. open logs in directly through WebServiceManager,
 * stores the results in GardenPreferences as Login_Activity does, builds MainActivity, and returns
 * the HomeMenuActivity held by HomeTabGroup under tab1. Server calls run on real threads, so await
 * idles the main looper in 10 ms steps until a condition holds. The profile and add-house forms
 * choose city, community, building, unit and room from successive PopupWindows, which pick answers
 * one at a time. The cases cover filling in a profile, switching houses, tiles, Back, adding
 * houses and the intercom device list.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.dallalin.ibulter.R;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.server.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	/**
	 * A JUnit rule, so its server and data are set up around each test.
	 */
	@Rule
	public final Backend backend = new Backend();
	/**
	 * Set anew by each open call, so tests can pause and resume MainActivity or check whether it
	 * is finishing.
	 */
	private ActivityController<MainActivity> main;

	/** Logs in through the server and keeps what Login_Activity keeps, then opens the tabs. */
	private HomeMenuActivity open(String phone, String password) throws Exception {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("phoneNumber", phone));
		param.add(new BasicNameValuePair("password", password));
		// The deviceId is fixed at 1 for every login made here.
		param.add(new BasicNameValuePair("deviceId", "1"));
		// A synchronous post on the test thread, so the user is known before any screen exists.
		Result result = WebServiceManager.getInstance().doPost("user/login.json", param);
		User user = (User) new ResultSerializableFactory().getObject(result, new User());
		// Built but not set up; it serves only as a Context for writing the preferences.
		Activity app = Robolectric.buildActivity(Activity.class).get();
		GardenPreferences.setUid(app, user.getUid());
		GardenPreferences.setToken(app, user.getToken());
		GardenPreferences.setName(app, phone);
		GardenPreferences.setPwd(app, password);
		GardenPreferences.setIs_login(app, true);
		// A null houseId, as for user 70, leaves the house unset and IsFillInfo false, and then
		// tiles and tab 3 lead to FillInfoActivity.
		if (user.getHouseId() != null) {
			GardenPreferences.setHouseID(app, user.getHouseId());
		}
		GardenPreferences.setIsFillInfo(app, user.getHouseId() != null);
		// Built after the preferences are written, so the screens it creates read the session just
		// stored.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return home();
	}

	private HomeMenuActivity home() {
		// Tab 1's activity is the HomeTabGroup, whose own manager holds the menu under the id
		// HomeMenuActivity.
		HomeTabGroup group = (HomeTabGroup) main.get().getLocalActivityManager().getActivity("tab1");
		return (HomeMenuActivity) group.getLocalActivityManager().getActivity("HomeMenuActivity");
	}

	/** Runs the main looper until the condition holds (the server calls run on real threads). */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		boolean met = false;
		// Up to 500 rounds of a 10 ms sleep plus 10 ms of looper time, about five seconds of real
		// time; met keeps the last result, so the assert does not evaluate the condition again.
		for (int i = 0; i < 500 && !(met = done.getAsBoolean()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(met);
	}

	private static void awaitText(final TextView view, final String text) throws InterruptedException {
		await(() -> text.equals(view.getText().toString()));
	}

	private static Intent nextStarted() {
		// Reads from the application's shadow, so it also sees activities started from the nested
		// group's children; it consumes the intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void clickTile(HomeMenuActivity home, int position) {
		GridView grid = home.findViewById(R.id.home_menu_grid);
		// An item click with a null view, using the index as both position and id.
		grid.performItemClick(null, position, position);
	}

	/** Picks a row of the drop-down that the FillInfo screen opened last, once it has opened. */
	private static void pick(final PopupWindow[] last, int row) throws InterruptedException {
		// Waits for a popup that differs from the one picked last and is showing, since each pick
		// opens the drop-down of the next level; last is a one-element array so the lambda and the
		// caller share it.
		await(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p != last[0] && p.isShowing();
		});
		last[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Rows are chosen by index in listView; the call sites note the seeded names.
		ListView list = last[0].getContentView().findViewById(R.id.listView);
		list.performItemClick(null, row, row);
	}

	@Test
	public void fillInTheProfileThenTheHomeTabShowsTheCommunity() throws Exception {
		HomeMenuActivity home = open("13800000070", "123456");
		// with the profile empty a tile opens the profile form
		clickTile(home, 3);
		Intent fill = nextStarted();
		assertEquals(FillInfoActivity.class.getName(), fill.getComponent().getClassName());
		FillInfoActivity form = Robolectric.buildActivity(FillInfoActivity.class, fill).setup().get();
		PopupWindow[] last = new PopupWindow[1];
		pick(last, 0); // 杭州
		pick(last, 1); // 钱江新苑
		pick(last, 0); // 8幢
		pick(last, 0); // 3单元
		pick(last, 0); // 1502室
		// After five picks, city down to room, the chosen room shows in text_house.
		assertEquals("1502室", ((TextView) form.findViewById(R.id.text_house)).getText().toString());
		((EditText) form.findViewById(R.id.edit_nickname)).setText("王先生");
		form.findViewById(R.id.radiobtn1).performClick();
		form.findViewById(R.id.btn_confirm).performClick();
		// The form finishes once the server has taken the profile; user 70 then has house 5 on the
		// server and in the preferences.
		await(form::isFinishing);
		Map<String, Object> user = backend.server.data.find("user", "uid", 70);
		assertEquals(5L, user.get("houseId"));
		assertEquals(5L, (long) GardenPreferences.getHouseID(form));
		assertEquals("王先生", user.get("nickname"));

		// back on the tabs, the home menu loads the community's site and its system messages
		main.pause().resume();
		awaitText((TextView) home.findViewById(R.id.home_text_gardenName), "钱江新苑服务小站");
		assertEquals("钱江新苑服务小站", GardenPreferences.getSite(home).getSiteName());
	}

	@Test
	public void switchToAnotherHouse() throws Exception {
		HomeMenuActivity home = open("13800000001", "123456");
		TextView name = home.findViewById(R.id.home_text_gardenName);
		awaitText(name, "西溪花园服务小站");
		// One more second of looper time lets the ticker show its first line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView ticker = home.findViewById(R.id.textview);
		assertEquals("1.  本周六小区停水通知", ticker.getText().toString());

		home.findViewById(R.id.home_changeGraden_image).performClick();
		// The chooser's list loads from the server, so the wait holds until the dialog has it.
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.change_house_listview) != null);
		Dialog chooser = ShadowDialog.getLatestDialog();
		AdapterView<?> houses = chooser.findViewById(R.id.change_house_listview);
		assertEquals(2, houses.getCount());
		// row 0 is the current house
		assertEquals("西溪花园1幢1单元101室", ((com.galrezo.gardenservice.model.House) houses.getItemAtPosition(0))
				.getCommunity().getCommunityName() + ((com.galrezo.gardenservice.model.House) houses
						.getItemAtPosition(0)).getHouseTitle());
		// Picking row 1 and confirming moves user 1 to house 5 on the server, and the menu shows
		// that community's site.
		houses.performItemClick(null, 1, 1);
		chooser.findViewById(R.id.dialog_confirm).performClick();
		awaitText(name, "钱江新苑服务小站");
		assertEquals(5L, backend.server.data.find("user", "uid", 1).get("houseId"));
		// the wallet's rights are asked about the new house
		assertEquals(5L, (long) GardenPreferences.getHouseID(home));
	}

	@Test
	public void aTileOpensItsScreen() throws Exception {
		HomeMenuActivity home = open("13800000001", "123456");
		// The wait makes sure the Site has loaded before the click, since tile 4 passes it to
		// RepairActivity in the site extra.
		awaitText((TextView) home.findViewById(R.id.home_text_gardenName), "西溪花园服务小站");
		clickTile(home, 4);
		Intent repair = nextStarted();
		assertEquals(RepairActivity.class.getName(), repair.getComponent().getClassName());
		assertEquals("西溪花园服务小站", ((Site) repair.getSerializableExtra("site")).getSiteName());
	}

	@Test
	public void theTabsAskForTheProfileWhileItIsEmpty() throws Exception {
		open("13800000070", "123456");
		TabHost tabs = main.get().findViewById(R.id.tabhost);
		// Switching to tab 3 without a profile shows a question dialog; confirming it starts
		// FillInfoActivity.
		tabs.setCurrentTab(3);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否现在填写你的详细信息", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		ask.findViewById(R.id.dialog_confirm).performClick();
		assertEquals(FillInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void backInsideTheHomeGroupReturnsToTheMenuWhichAsksBeforeExiting() throws Exception {
		HomeMenuActivity home = open("13800000001", "123456");
		// The menu's parent is the HomeTabGroup it lives in.
		HomeTabGroup group = (HomeTabGroup) home.getParent();
		group.switchActivity("WebViewActivity", new Intent(group, WebViewActivity.class).putExtra("URL",
				"about:blank"), R.anim.push_right_in, R.anim.push_left_out);
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof WebViewActivity);
		// Back from the pushed web view returns to the menu, whose decor view is again the first
		// child of hometabs.
		group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof HomeMenuActivity);
		assertSame(home.getWindow().getDecorView(), ((ViewGroup) group.findViewById(R.id.hometabs)).getChildAt(0));

		// Back on the menu itself asks first; confirming closes the tabs
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("你确定要退出吗?", ((TextView) exit.findViewById(R.id.dialog_message)).getText().toString());
		exit.findViewById(R.id.dialog_confirm).performClick();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void addAHouseToTheAccount() throws Exception {
		// User 2 starts with one house; adding house 3 makes two userHouse rows, the new one
		// second.
		open("13800000002", "654321");
		AddHouseActivity add = Robolectric.buildActivity(AddHouseActivity.class).setup().get();
		PopupWindow[] last = new PopupWindow[1];
		add.findViewById(R.id.arrow_city).performClick();
		pick(last, 0); // 杭州
		pick(last, 0); // 西溪花园
		pick(last, 0); // 1幢
		pick(last, 1); // 2单元
		pick(last, 0); // 201室
		add.findViewById(R.id.btn_confirm).performClick();
		await(add::isFinishing);
		assertEquals("添加户号成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(2, backend.server.data.where("userHouse", "uid", 2).size());
		assertEquals(3L, backend.server.data.where("userHouse", "uid", 2).get(1).get("houseId"));
	}

	@Test
	public void anotherCityDropsTheHousePickedBefore() throws Exception {
		open("13800000002", "654321");
		AddHouseActivity add = Robolectric.buildActivity(AddHouseActivity.class).setup().get();
		PopupWindow[] last = new PopupWindow[1];
		add.findViewById(R.id.arrow_city).performClick();
		pick(last, 0); // 杭州
		pick(last, 0); // 西溪花园
		pick(last, 0); // 1幢
		pick(last, 1); // 2单元
		pick(last, 0); // 201室
		// Opening the city list again and choosing another city drops the room picked for the
		// first one, so confirming adds no row and user 2 keeps one.
		add.findViewById(R.id.arrow_city).performClick();
		pick(last, 1); // 宁波
		// The community text shows the first community of the new city once it has loaded.
		awaitText((TextView) add.findViewById(R.id.text_xiaoqu), "东湖小区");
		add.findViewById(R.id.btn_confirm).performClick();
		await(add::isFinishing);
		assertEquals(1, backend.server.data.where("userHouse", "uid", 2).size());
	}

	@Test
	public void afterLoginTheIntercomTileListsTheAccountsDevices() throws Exception {
		HomeMenuActivity home = open("13800000001", "123456");
		// the home menu logged into the intercom with the app's own name and password
		await(() -> com.alnoza.data.GViewerXApplication.mUser != null);
		awaitText((TextView) home.findViewById(R.id.home_text_gardenName), "西溪花园服务小站");
		clickTile(home, 7);
		final Intent[] started = new Intent[1];
		// Stores each intent as the poll consumes it, so the first one started is kept for the
		// checks.
		await(() -> (started[0] = nextStarted()) != null);
		assertEquals(com.alnoza.Activity.ListActivity.class.getName(), started[0].getComponent().getClassName());
		Activity list = Robolectric.buildActivity(com.alnoza.Activity.ListActivity.class, started[0]).setup().get();
		// Half a second of looper time lets the list fill from the intercom account.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ListView devices = list.findViewById(R.id.biglistview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < devices.getAdapter().getCount(); i++) {
			// Each row is flattened into its texts, such as a name and an online state joined by a
			// slash.
			names.add(texts(devices.getAdapter().getView(i, null, devices)));
		}
		assertEquals("[门口机/我的设备 在线, 车库摄像机/我的设备 离线]", names.toString());
	}

	/**
	 * Depth first: a TextView gives its text, and a ViewGroup joins its children's texts with a
	 * slash, adding none when either side is empty. Any other view gives an empty string. For
	 * example, a row holding TextView A and a group of B and C gives A/B/C.
	 */
	private static String texts(android.view.View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			s.append(s.length() > 0 && t.length() > 0 ? "/" : "").append(t);
		}
		return s.toString();
	}
}
