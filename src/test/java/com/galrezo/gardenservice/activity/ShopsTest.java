/*
 * Tests the shop list, shop page, wallet payment and group-buy screens on StandInScreens, which
 * logs user 13800000001 in and keeps that user's server row in user. Screens are started either
 * inside a BaseGroupActivity, the way home tiles push them, or on their own, and await drives the
 * main looper until background loads fill the adapters or change the texts. Checks cover the local
 * DBHandle shop cache, the server's favorite and trade tables, and the discounted amount the pay
 * dialog shows.
 */
package com.galrezo.gardenservice.activity;

import static com.galrezo.gardenservice.activity.LifeServicesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalin.ibulter.R;
import com.galrezo.gardenservice.database.DBHandle;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.model.Shop;
import com.galrezo.gardenservice.server.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShopsTest extends StandInScreens {

	/**
	 * Reads the shops the screen cached in the local database; the finally block closes the
	 * database even if the query throws.
	 */
	private static List<Shop> cached() {
		DBHandle db = new DBHandle(RuntimeEnvironment.getApplication());
		db.OpenDataBase();
		try {
			return db.getShops();
		} finally {
			db.CloseDataBase();
		}
	}

	private static String name(ListView list, int row) {
		// The row index counts the adapter's header, so row 1 is the first shop.
		return ((Shop) list.getAdapter().getItem(row)).getShopName();
	}

	/** NearByBusinessActivity as home tile 2 pushes it, once the server's list is in. */
	private ListView shops(int count) {
		NearByBusinessActivity screen = inGroup(NearByBusinessActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.nearby_listview);
		// The count is count + 1 because adapter row 0 is the pull-to-refresh header.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 1);
		return list;
	}

	@Test
	public void theShopListShowsTheCacheThenTheServersList() {
		Shop old = new Shop();
		old.setShopId(9L);
		old.setShopName("已关门的店");
		old.setIsFav(false);
		old.setDiscount(100);
		DBHandle db = new DBHandle(RuntimeEnvironment.getApplication());
		db.OpenDataBase();
		// The cache is emptied and seeded with one shop the server lacks, so a first row read
		// before the server answers can only have come from the cache.
		db.clearshop();
		db.insertShopInfo(Arrays.asList(old));
		db.CloseDataBase();

		NearByBusinessActivity screen = inGroup(NearByBusinessActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.nearby_listview);
		// row 0 is the pull-to-refresh header
		assertEquals("已关门的店", name(list, 1));
		// When the server's list arrives, it replaces the cache: the header plus two shops, and
		// the cache now holds only the server's shops.
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("鲜果时光", name(list, 1));
		assertEquals("洁净洗衣", name(list, 2));
		assertEquals(Arrays.asList("鲜果时光", "洁净洗衣"), names(cached()));
		View row = list.getAdapter().getView(1, null, list);
		// The first shop's discount is shown divided by ten; the pay helper's factor of 0.9 for
		// this shop matches a value of 90 shown as 9.0.
		assertEquals("9.0", text(row, R.id.discount));

		// a shop opens near this community; pulling the list down shows it
		backend.server.data.insert("shop", "shopId", Data.row("siteId", 2001L, "shopName", "社区药房", "discount", 95L));
		long t = SystemClock.uptimeMillis();
		// A down, a 600 px downward move and an up, all with the same timestamps, form the pull
		// gesture that makes the list reload.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 610, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 610, 0));
		await(() -> list.getAdapter().getCount() == 4);
		// After the reload, the new shop comes third, both on screen and in the cache.
		assertEquals(Arrays.asList("鲜果时光", "洁净洗衣", "社区药房"), names(cached()));

		list.performItemClick(null, 1, 0);
		// Row 1 is the first server shop, id 3001; its id is passed as a long extra keyed by
		// Shop's class name.
		assertEquals(3001L, started(NearByStoreDetailActivity.class).getLongExtra(Shop.class.getName(), 0));
	}

	@Test
	public void aShopsPageItsIntroductionAndItsFavourite() {
		NearByStoreDetailActivity page = start(NearByStoreDetailActivity.class,
				new Intent().putExtra(Shop.class.getName(), 3001L));
		ListView activities = (ListView) page.findViewById(R.id.zbdj_listview);
		// The activities list gets its adapter only after the page's data has loaded.
		await(() -> activities.getAdapter() != null);
		assertEquals("鲜果时光", text(page, R.id.title_text_title));
		assertEquals("西溪路12号", text(page, R.id.shgw_text_shopAdd));
		assertEquals("鲜果时光开业九折", text(activities.getAdapter().getView(0, null, activities), R.id.shgw_item_msgTitle));

		page.findViewById(R.id.shgw_text_shopFav).performClick();
		// Favouriting is confirmed when the label flips to the cancel text; the server then holds
		// a favorite row for referId 3001 with favType 1.
		await(() -> text(page, R.id.shgw_text_shopFav).equals("取消收藏"));
		assertEquals(1, ((Number) backend.server.data.find("favorite", "referId", 3001).get("favType")).intValue());

		page.findViewById(R.id.shgw_text_ibulter).performClick();
		NearByStoreIntroduceActivity intro = start(NearByStoreIntroduceActivity.class,
				started(NearByStoreIntroduceActivity.class));
		assertEquals("新鲜水果每日直送，支持钱包付款。", text(intro, R.id.text_introduce));
		assertEquals(1, ((android.widget.LinearLayout) intro.findViewById(R.id.layout_image)).getChildCount());
		// The introduction shows the favourite state set on the page; tapping it there removes the
		// server's favorite row.
		assertEquals("取消收藏", text(intro, R.id.is_fav));
		intro.findViewById(R.id.is_fav).performClick();
		await(() -> text(intro, R.id.is_fav).equals("收藏"));
		assertEquals(null, backend.server.data.find("favorite", "referId", 3001));
	}

	@Test
	public void aLoneDecimalPointInTheShopPagesAmount() {
		NearByStoreDetailActivity page = start(NearByStoreDetailActivity.class,
				new Intent().putExtra(Shop.class.getName(), 3001L));
		await(() -> text(page, R.id.title_text_title).equals("鲜果时光"));
		page.findViewById(R.id.btn_pay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_ammount)).setText(".");
		// A lone "." counts as zero, so the discounted amount is 0.00; ".5" reads as 0.5, and 0.5
		// × 0.9 = 0.45.
		assertEquals("0.00", ((TextView) dialog.findViewById(R.id.text_ammount)).getText().toString());
		((EditText) dialog.findViewById(R.id.edit_ammount)).setText(".5");
		assertEquals("0.45", ((TextView) dialog.findViewById(R.id.text_ammount)).getText().toString());
	}

	private static List<String> names(List<Shop> shops) {
		String[] names = new String[shops.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = shops.get(i).getShopName();
		}
		return Arrays.asList(names);
	}

	/** Pays the first shop (90% discount) from the list's pay button; answers the toast. */
	private String pay(ListView list, String amount, String password) {
		// The pay button is reached through a fresh getView for adapter position 1, the first
		// shop.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_pay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_ammount)).setText(amount);
		// The expected text is the amount × 0.9 at scale 2; for example, 50 gives 45.0, shown as
		// 45.00. An amount whose product needs more than two decimals, such as 10.05, makes
		// setScale throw ArithmeticException.
		assertEquals(new BigDecimal(amount).multiply(new BigDecimal("0.9")).setScale(2).toString(),
				((TextView) dialog.findViewById(R.id.text_ammount)).getText().toString());
		((EditText) dialog.findViewById(R.id.edit_pwd)).setText(password);
		// The reset stops a toast from an earlier payment from satisfying the wait below.
		ShadowToast.reset();
		dialog.findViewById(R.id.dialog_confirm).performClick();
		// The dialog closes on confirm, before the server's answer arrives.
		assertFalse(dialog.isShowing());
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void payingAShopFromTheWallet() {
		// The user's server row is edited directly to give a balance of 100 and a pay password.
		user.put("balance", 100.0);
		user.put("payPassword", "123456");
		ListView list = shops(2);

		assertEquals("支付成功", pay(list, "50", "123456"));
		// Paying 50 at 90% debits 45, leaving 55, and the user's latest trade row records 45.
		assertEquals(55.0, user.get("balance"));
		List<Map<String, Object>> trades = backend.server.data.where("trade", "uid", user.get("uid"));
		assertEquals(45.0, trades.get(trades.size() - 1).get("amount"));
		// 100 discounts to 90, which is more than the 55 left, so it is refused; a wrong password
		// is refused too, and neither refusal changes the balance.
		assertEquals("余额不足", pay(list, "100", "123456"));
		assertEquals("密码错误", pay(list, "10", "654321"));
		assertEquals(55.0, user.get("balance"));
	}

	@Test
	public void anAmountOfOnlyADecimalPointCostsNothingAndIsNotSent() {
		ListView list = shops(2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_pay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_ammount)).setText(".");
		assertEquals("0.00", ((TextView) dialog.findViewById(R.id.text_ammount)).getText().toString());
		((EditText) dialog.findViewById(R.id.edit_pwd)).setText("123456");
		dialog.findViewById(R.id.dialog_confirm).performClick();
		// A zero amount is treated like a missing one: the prompt toast appears and the dialog
		// stays open.
		assertEquals("请输入金额与支付密码", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aGroupBuyItemAndItsBuyers() {
		GroupBuyActivity groupBuy = inGroup(GroupBuyActivity.class, new Intent());
		ListView list = (ListView) groupBuy.findViewById(R.id.lltg_listview);
		android.support.v4.view.ViewPager ads = (android.support.v4.view.ViewPager) groupBuy.findViewById(R.id.groupby_pv);
		await(() -> list.getAdapter() != null && ads.getAdapter() != null);
		// Two group-buy items are listed; position 0 opens commodity 1.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent item = started(StoreActivity.class);
		assertEquals(1L, item.getLongExtra(Commodity.class.getName(), 0));

		StoreActivity store = start(StoreActivity.class, item);
		// The title stays empty until the commodity has loaded.
		await(() -> text(store, R.id.groupbuy_detail_title).length() > 0);
		assertEquals("进口车厘子2斤装", text(store, R.id.groupbuy_detail_title));
		assertEquals("59.9", text(store, R.id.groupbuy_detail_price));
		assertEquals("原价99.0", text(store, R.id.groupbuy_detail_original_price));
		assertEquals("鲜果时光", text(store, R.id.groupbuy_detail_storeName));
		assertEquals("2", text(store, R.id.groupbuy_detail_number));
		assertEquals("点击收藏", text(store, R.id.groupbuy_detail_fav));

		store.findViewById(R.id.groupbuy_item_personinfo).performClick();
		Intent buyersIntent = started(GroupBuyPayerActivity.class);
		// The buyers screen gets the commodity id as a string, not a long.
		assertEquals("1", buyersIntent.getStringExtra("commodityId"));
		GroupBuyPayerActivity buyers = start(GroupBuyPayerActivity.class, buyersIntent);
		ListView buyerList = (ListView) buyers.findViewById(R.id.groupbuy_listview);
		await(() -> buyerList.getAdapter() != null);
		// Row 0 of the buyers list is the count header, and row 1 shows the first buyer's address.
		assertEquals("2位邻居已购", ((TextView) buyerList.getAdapter().getView(0, null, buyerList)
				.findViewById(R.id.payer_number)).getText().toString());
		assertEquals("2幢1单元301室", text(buyerList.getAdapter().getView(1, null, buyerList), R.id.lltg_item_owner));

		store.findViewById(R.id.tgxq_button_buy).performClick();
		// The buy button starts OrderActivity.
		started(OrderActivity.class);

		// Commodity 2 is sold out, so its buy button shows the sold-out text, and it belongs to
		// the service station rather than a shop.
		StoreActivity soldOut = start(StoreActivity.class, new Intent().putExtra(Commodity.class.getName(), 2L));
		await(() -> text(soldOut, R.id.tgxq_button_buy).equals("抢完啦"));
		assertEquals("西溪花园服务小站", text(soldOut, R.id.groupbuy_detail_storeName));
	}
}
