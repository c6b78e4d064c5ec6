/*
 * Drives the life-services screens: LifeServiceActivity with its ad pager, grid of tiles and
 * ticker, the consultant and station pages, activity details with favourites, the events list, the
 * features page and chat. It builds screens with inGroup and start from the base class, reads
 * started intents with started, and waits with await. Stored favourites and messages are read back
 * from backend.server.data. lifeServicesIntent gives the screen the extras that home tile 0 would
 * give it.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalin.ibulter.R;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.Consultant;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.model.SysMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LifeServicesTest extends StandInScreens {

	/**
	 * Site 2001 as JSON, parsed into the life-services intent and into EventActivity's site extra;
	 * its name is what the station and events pages show.
	 */
	private static final String SITE = "{\"siteId\":2001,\"siteName\":\"西溪花园服务小站\",\"signature\":\"您身边的生活管家\","
			+ "\"siteAddress\":\"西溪花园3幢底商\"}";

	/** What home tile 0 gives LifeServiceActivity: the Site and the home screen's system messages. */
	private static Intent lifeServicesIntent() {
		// ListSystemMessage is an inner class, so an outer HomeMenuActivity instance is needed;
		// that activity is never started.
		HomeMenuActivity.ListSystemMessage system = new HomeMenuActivity().new ListSystemMessage(null);
		// Two messages, type 2 referring to 1 and type 1 referring to 3; the ticker test uses the
		// first.
		List<SysMessage> messages = new Gson().fromJson("[{\"sysMessageTitle\":\"中秋游园会\",\"sysMessageType\":2,"
				+ "\"referId\":1},{\"sysMessageTitle\":\"本周六小区停水通知\",\"sysMessageType\":1,\"referId\":3}]",
				new TypeToken<List<SysMessage>>() {}.getType());
		system.setSysMessag(messages);
		// The Site goes under its class name as the key, the messages under system.
		return new Intent().putExtra(Site.class.getName(), new Gson().fromJson(SITE, Site.class)).putExtra("system", system);
	}

	private LifeServiceActivity lifeServices() {
		LifeServiceActivity screen = inGroup(LifeServiceActivity.class, lifeServicesIntent());
		ViewPager ads = (ViewPager) screen.findViewById(R.id.life_pv);
		// The ad adapter appears only after the server has answered, so waiting for it means the
		// screen has loaded.
		await(() -> ads.getAdapter() != null);
		return screen;
	}

	@Test
	public void aConsultantsServicePageAndAnActivityDetail() {
		LifeServiceActivity screen = lifeServices();
		GridView grid = (GridView) screen.findViewById(R.id.life_grid);
		assertEquals(6, grid.getAdapter().getCount());
		// a cell reused for another tile takes that tile's background and signature
		View fresh = grid.getAdapter().getView(4, null, grid);
		View reused = grid.getAdapter().getView(4, grid.getAdapter().getView(1, null, grid), grid);
		assertEquals(shadowOf(fresh.getBackground()).getCreatedFromResId(), shadowOf(reused.getBackground()).getCreatedFromResId());
		assertEquals("", text(reused, R.id.life_text_system));
		// no financial adviser in this community
		grid.performItemClick(null, 4, 4);
		assertEquals("该小区暂时不提供该服务", ShadowToast.getTextOfLatestToast());

		grid.performItemClick(null, 1, 1);
		// started checks and consumes the intent; the Consultant extra is keyed by its class name.
		Intent page = started(BusinessServiceActivity.class);
		assertEquals("王律师", ((Consultant) page.getSerializableExtra(Consultant.class.getName())).getConsultantName());
		BusinessServiceActivity lawyer = start(BusinessServiceActivity.class, page);
		ListView list = (ListView) lawyer.findViewById(R.id.shgw_ibulter_listview);
		await(() -> list.getAdapter() != null);
		assertEquals("小区律师", text(lawyer, R.id.title_text_title));
		assertEquals("执业律师", text(lawyer, R.id.shgw_text_address));
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("免费法律咨询日", text(row, R.id.shgw_item_msgTitle));

		// The row's button opens the detail for event 2.
		row.findViewById(R.id.shgw_item_button).performClick();
		Intent detailIntent = started(BusinessServiceDetailActivity.class);
		assertEquals(2L, detailIntent.getLongExtra("eventId", 0));
		BusinessServiceDetailActivity detail = start(BusinessServiceDetailActivity.class, detailIntent);
		// The detail loads from the server, so the wait holds until the title is filled.
		await(() -> text(detail, R.id.shgw_item_msgTitle).length() > 0);
		assertEquals("免费法律咨询日", text(detail, R.id.shgw_item_msgTitle));
		assertEquals("王律师", text(detail, R.id.shgw_item_name));
		assertEquals("每周六上午在服务小站提供免费法律咨询。", text(detail, R.id.shgw_business_detail));
		// one picture an attachment
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.layout_image)).getChildCount());
		assertEquals("点击收藏", text(detail, R.id.shgw_fav));
	}

	@Test
	public void theStationsPageAndItsChargeCardGuide() {
		((GridView) lifeServices().findViewById(R.id.life_grid)).performItemClick(null, 0, 0);
		BusinessServiceActivity station = start(BusinessServiceActivity.class, started(BusinessServiceActivity.class));
		ListView list = (ListView) station.findViewById(R.id.shgw_ibulter_listview);
		await(() -> list.getAdapter() != null);
		assertEquals("西溪花园服务小站", text(station, R.id.shgw_text_ibulter));
		// the station's own activities only
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("中秋游园会", text(list.getAdapter().getView(0, null, list), R.id.shgw_item_msgTitle));

		// the first tap on the charge card shows the guide; its last page's button goes to the top-up
		station.findViewById(R.id.charge_card).performClick();
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return guide.findViewById(R.id.notice4_button_submit) != null;
		});
		// The submit starts PayMentActivity and dismisses the guide.
		guide.findViewById(R.id.notice4_button_submit).performClick();
		started(PayMentActivity.class);
		assertFalse(guide.isShowing());
	}

	@Test
	public void anActivityIsFavouredThenNoLonger() {
		BusinessServiceDetailActivity detail = start(BusinessServiceDetailActivity.class,
				new Intent().putExtra("eventId", 1L));
		// The favourite label appears once the detail has loaded.
		await(() -> text(detail, R.id.shgw_fav).length() > 0);

		// The first click stores a favorite row with the event's title and type 2, and the second
		// click removes it, so find returns null.
		detail.findViewById(R.id.shgw_fav).performClick();
		await(() -> text(detail, R.id.shgw_fav).equals("取消收藏"));
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("中秋游园会", backend.server.data.find("favorite", "referId", 1).get("favTitle"));
		assertEquals(2, ((Number) backend.server.data.find("favorite", "referId", 1).get("favType")).intValue());

		detail.findViewById(R.id.shgw_fav).performClick();
		await(() -> text(detail, R.id.shgw_fav).equals("点击收藏"));
		assertEquals("取消成功!", ShadowToast.getTextOfLatestToast());
		assertNull(backend.server.data.find("favorite", "referId", 1));
	}

	@Test
	public void theCommunitysEvents() {
		EventActivity events = start(EventActivity.class,
				new Intent().putExtra("site", new Gson().fromJson(SITE, Site.class)));
		ListView list = (ListView) events.findViewById(R.id.hdtz_listview);
		await(() -> list.getAdapter() != null);
		assertEquals("西溪花园服务小站", text(events, R.id.hdtz_titletext));
		// this community's activities, newest first; none of the other community
		assertEquals(4, list.getAdapter().getCount());
		// Rows 0 and 3 pin down both ends of the order.
		assertEquals("中秋游园会", text(list.getAdapter().getView(0, null, list), R.id.shgw_item_msgTitle));
		assertEquals("物业合同常见问题", text(list.getAdapter().getView(3, null, list), R.id.shgw_item_msgTitle));
	}

	@Test
	public void anAdvertisementShowsItsPictureAndOpensItsLinkPage() {
		LifeServiceActivity screen = lifeServices();
		ViewPager ads = (ViewPager) screen.findViewById(R.id.life_pv);
		// The ll layout must hold two children once the ads have loaded.
		assertEquals(2, ((LinearLayout) screen.findViewById(R.id.ll)).getChildCount());
		View page = (View) ads.getAdapter().instantiateItem(ads, ads.getCurrentItem());
		// the seeded picture of advertisement 1, one colour, served by the stand-in
		await(() -> ((ImageView) page).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getPixel(0, 0) == 0xffe04040);
		page.performClick();
		Intent link = started(WebViewActivity.class);
		// The link is the server base from the system property plus the ad's page path, and the
		// web view must load exactly that URL.
		assertEquals(System.getProperty(WebServiceManager.SERVER_PROPERTY) + "page/mooncake.html", link.getStringExtra("URL"));
		WebViewActivity web = start(WebViewActivity.class, link);
		assertEquals(link.getStringExtra("URL"), shadowOf((WebView) web.findViewById(R.id.myWebView)).getLastLoadedUrl());
	}

	@Test
	public void aTickerLineOpensWhatItTellsOf() {
		ViewGroup ticker = (ViewGroup) lifeServices().findViewById(R.id.verticalviewpager2);
		// The ticker's pages come from the system messages; the looper is idled in 100 ms steps
		// until the first page is attached.
		await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return ticker.getChildCount() > 0;
		});
		assertEquals("1.  中秋游园会", text(ticker.getChildAt(0), R.id.textview));
		// the line's page, inside the frame the fragment manager wraps it in
		((View) ticker.findViewById(R.id.textview).getParent()).performClick();
		// The first message refers to 1, so the detail opens for event 1.
		assertEquals(1L, started(BusinessServiceDetailActivity.class).getLongExtra("eventId", 0));
	}

	@Test
	public void theFeaturesPage() {
		FeaturesActivity features = start(FeaturesActivity.class, new Intent());
		assertEquals("功能介绍", text(features, R.id.title_text_title));
		// Checks the features picture by its drawable's intrinsic width.
		assertEquals(320, features.findViewById(R.id.img_features).getBackground().getIntrinsicWidth());
	}

	@Test
	public void aMessageFromAConsultantsPageReachesNoResident() {
		GridView grid = (GridView) lifeServices().findViewById(R.id.life_grid);
		grid.performItemClick(null, 1, 1);
		BusinessServiceActivity lawyer = start(BusinessServiceActivity.class, started(BusinessServiceActivity.class));
		// The lawyer page's message button starts ChatActivity.
		lawyer.findViewById(R.id.bottom_text_msg).performClick();
		ChatActivity chat = start(ChatActivity.class, started(ChatActivity.class));
		((TextView) chat.findViewById(R.id.et_sendmessage)).setText("请问物业合同怎么签?");
		chat.findViewById(R.id.btn_send).performClick();
		await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stored message's toUid must match no user row.
		Object to = backend.server.data.find("message", "content", "请问物业合同怎么签?").get("toUid");
		assertNull(backend.server.data.find("user", "uid", to));
	}

	@Test
	public void backFromLifeServicesStopsItsTicker() throws Exception {
		// a screen under it in the home group, as the home menu is; tile 0 opened twice, each time left by Back
		BaseGroupActivity group = (BaseGroupActivity) inGroup(WebViewActivity.class,
				new Intent().putExtra("URL", "about:blank")).getParent();
		for (int i = 0; i < 2; i++) {
			group.switchActivity("LifeServiceActivity", lifeServicesIntent().setClass(group, LifeServiceActivity.class), 0, 0);
			ShadowLooper.idleMainLooper();
			group.getLocalActivityManager().getActivity("LifeServiceActivity").findViewById(R.id.title_button_back).performClick();
			// the ticker's first turn would come a second after the screen opened
			for (int t = 0; t < 30; t++) {
				// Thirty rounds of 100 ms of looper time and a 50 ms sleep cover well over a
				// second, so a ticker still scheduled after Back would fire during the loop.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(50);
			}
		}
		// After both rounds the web view must be current again.
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof WebViewActivity);
	}

	/**
	 * Text of a TextView found by id in an activity.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Text of a TextView found by id inside a view, such as an adapter row.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
