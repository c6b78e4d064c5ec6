/*
 * Drives the app's fee, wallet, pay-password, top-up and group-buy order screens under Robolectric
 * against the server held by the Backend rule. Tests read and change that server's data tables
 * directly. login prepares both the server row and GardenPreferences so the screens act as that
 * user. until idles the main looper while polling, because network answers are delivered through
 * it. Each test clicks through real views, follows started intents with next or follow, fills in
 * dialogs, and then checks both the text on screen and the rows that changed, such as balance, fee
 * status, trades and orders.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallalin.ibulter.R;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.adapter.CarfeesAdapter;
import com.galrezo.gardenservice.adapter.ChargeAdapter;
import com.galrezo.gardenservice.adapter.PropertyFeeAdapter;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.server.Backend;
import com.galrezo.gardenservice.server.Data;

import com.google.gson.Gson;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Fees, wallet, pay password and top-up, through the real screens on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
	@Rule
	public final Backend backend = new Backend();
	Context context = RuntimeEnvironment.getApplication();

	/** Logs in as the seed user uid and stores what Login_Activity stores; clears the wallet flags. */
	void login(long uid) {
		Map<String, Object> user = backend.server.data.find("user", "uid", uid);
		// The row and the preferences get the same token; uid 1, for example, gets "t1".
		user.put("token", "t" + uid);
		GardenPreferences.setUid(context, uid);
		GardenPreferences.setToken(context, "t" + uid);
		// The cast requires the seeded user row to hold houseId as a Long.
		GardenPreferences.setHouseID(context, (Long) user.get("houseId"));
		// Clearing these flags means a later until on getIsAcc or getIsSetPass only passes once a
		// screen sets them again.
		GardenPreferences.setIsAcce(context, false);
		GardenPreferences.setIsSetPass(context, false);
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 250 rounds of 20 ms, about 5 s. The looper is idled before each check, so an
		// answer already posted is handled before the first test of the condition; a timeout
		// throws AssertionError.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	Map<String, Object> row(String table, String key, long id) {
		return backend.server.data.find(table, key, id);
	}

	double balance(long uid) {
		// Reading through Number works whatever numeric type the row stores.
		return ((Number) row("user", "uid", uid).get("balance")).doubleValue();
	}

	PayActivity openPay(int radio) throws InterruptedException {
		Site site = new Site();
		site.setSiteName("西溪服务站");
		User user = new User();
		// PayActivity is started with a named site and an empty User, both as extras.
		Intent in = new Intent(context, PayActivity.class).putExtra("site", site).putExtra("user", user);
		final PayActivity pay = Robolectric.buildActivity(PayActivity.class, in).setup().get();
		// Waits until the screen sets the IsAcc flag that login cleared, which shows its account
		// request has been answered.
		until(() -> GardenPreferences.getIsAcc(context));
		((RadioButton) pay.findViewById(radio)).setChecked(true);
		// The parking radio shows CarfeesAdapter rows and any other radio shows PropertyFeeAdapter
		// rows. The wait ends when the list's adapter becomes that type.
		final Class<?> rows = radio == R.id.radio_park ? CarfeesAdapter.class : PropertyFeeAdapter.class;
		until(() -> rows.isInstance(((ListView) pay.findViewById(R.id.pay_listview)).getAdapter()));
		return pay;
	}

	/** Types the six digits into the password dialog and confirms it. */
	static void enterPassword(String digits) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// digits needs at least six characters; each of the six fields gets one, and a shorter
		// string makes substring throw.
		int[] ids = { R.id.e1, R.id.e2, R.id.e3, R.id.e4, R.id.e5, R.id.e6 };
		for (int i = 0; i < 6; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(digits.substring(i, i + 1));
		}
		dialog.findViewById(R.id.dialog_confirm).performClick();
	}

	CheckPayActivity next(Activity from) {
		// getNextStartedActivity consumes the intent, so each call takes a different started
		// screen.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(CheckPayActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(CheckPayActivity.class, started).setup().get();
	}

	@Test
	public void payOnePropertyFeeFromTheWallet() throws Exception {
		login(1);
		PayActivity pay = openPay(R.id.radio_property);
		ListView list = (ListView) pay.findViewById(R.id.pay_listview);
		ListAdapter fees = list.getAdapter();
		// User 1 has two property fees in the seed.
		assertEquals(2, fees.getCount());
		Button first = (Button) fees.getView(0, null, list).findViewById(R.id.ispay);
		assertEquals("缴费", first.getText().toString());
		first.performClick();

		final CheckPayActivity check = next(pay);
		until(() -> ((TextView) check.findViewById(R.id.ibutler_balance)).getText().length() > 0);
		// The balance shown before paying is 500.0. The 200.0 that remains afterwards means fee 1
		// cost 500.0 − 200.0 = 300.0.
		assertEquals("500.0", ((TextView) check.findViewById(R.id.ibutler_balance)).getText().toString());
		check.findViewById(R.id.btn_pay).performClick();
		enterPassword("123456");
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_success_remain) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("200.0", ((TextView) done.findViewById(R.id.dialog_success_remain)).getText().toString());
		assertEquals(200.0, balance(1), 0.001);
		// Status 1 marks the fee as paid on the server.
		assertEquals(1L, row("propertyFee", "propertyFeeId", 1).get("status"));

		// back on the hub the fee shows paid
		PayActivity again = openPay(R.id.radio_property);
		ListView list2 = (ListView) again.findViewById(R.id.pay_listview);
		Button paid = (Button) list2.getAdapter().getView(0, null, list2).findViewById(R.id.ispay);
		assertEquals("已缴费", paid.getText().toString());
	}

	@Test
	public void payAllParkingFeesAndRefuseAWrongPassword() throws Exception {
		login(1);
		PayActivity pay = openPay(R.id.radio_park);
		pay.findViewById(R.id.btn_pay).performClick();
		CheckPayActivity check = next(pay);
		assertEquals("所有停车费", ((TextView) check.findViewById(R.id.fee_type)).getText().toString());
		// Paying all the parking fees totals 200.0.
		assertEquals("200.0", ((TextView) check.findViewById(R.id.total_price)).getText().toString());

		// a wrong password: nothing is paid, the screen closes with a toast
		check.findViewById(R.id.btn_pay).performClick();
		enterPassword("654321");
		until(() -> check.isFinishing());
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		// The wrong password leaves the balance at 500.0.
		assertEquals(500.0, balance(1), 0.001);

		pay = openPay(R.id.radio_park);
		pay.findViewById(R.id.btn_pay).performClick();
		final CheckPayActivity again = next(pay);
		until(() -> ((TextView) again.findViewById(R.id.ibutler_balance)).getText().length() > 0);
		again.findViewById(R.id.btn_pay).performClick();
		enterPassword("123456");
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_success_remain) != null);
		// 500.0 − 200.0 = 300.0 remains, and both parking fees are marked paid.
		assertEquals(300.0, balance(1), 0.001);
		assertEquals(1L, row("carFee", "carFeeId", 1).get("status"));
		assertEquals(1L, row("carFee", "carFeeId", 2).get("status"));
		// Paying both fees together records a single trade row with the parking note.
		assertTrue(backend.server.data.where("trade", "note", "停车费").size() == 1);
	}

	@Test
	public void aSecondTapOnPayAllAsksForTheSameParkingFees() throws Exception {
		login(1);
		PayActivity pay = openPay(R.id.radio_park);
		pay.findViewById(R.id.btn_pay).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		// the latest start, the second tap's, comes first
		assertEquals("200.0", ((TextView) next(pay).findViewById(R.id.total_price)).getText().toString());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	<T extends Activity> T follow(Activity from, Class<T> to) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(to, started).setup().get();
	}

	Object payPassword(long uid) {
		return row("user", "uid", uid).get("payPassword");
	}

	@Test
	public void setChangeAndRecoverThePayPassword() throws Exception {
		// User 2 starts without a pay password, so the password button opens the set-password
		// dialog instead of the menu.
		login(2);
		final IbutlerActivity wallet = Robolectric.buildActivity(IbutlerActivity.class).setup().get();
		// Waits for the owner flag that the wallet's request sets.
		until(() -> GardenPreferences.getIsowner(context));
		wallet.findViewById(R.id.btn_pwd).performClick();
		Dialog set = ShadowDialog.getLatestDialog();
		((EditText) set.findViewById(R.id.first_PW)).setText("112233");
		((EditText) set.findViewById(R.id.second_pw)).setText("112233");
		set.findViewById(R.id.dialog_confirm).performClick();
		until(() -> GardenPreferences.getIsSetPass(context));
		assertEquals("112233", payPassword(2));

		wallet.findViewById(R.id.btn_pwd).performClick();
		PayPwdActivity menu = follow(wallet, PayPwdActivity.class);
		menu.findViewById(R.id.layout_changepwd).performClick();
		final ChangePayPwdActivity change = follow(menu, ChangePayPwdActivity.class);
		// "000000" is not the current password, so the change fails and the server keeps "112233".
		// Only the old-password field is then retyped; the new password fields keep "223344".
		type(change, R.id.edit_oldpwd, "000000");
		type(change, R.id.edit_newpwd, "223344");
		type(change, R.id.edit_pwdconfirm, "223344");
		change.findViewById(R.id.btn_confirm).performClick();
		until(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.edit_oldpwd, "112233");
		change.findViewById(R.id.btn_confirm).performClick();
		until(() -> change.isFinishing());
		assertEquals("223344", payPassword(2));

		menu.findViewById(R.id.layout_findpwd).performClick();
		final FindPayPwdActivity find = follow(menu, FindPayPwdActivity.class);
		type(find, R.id.edit_username, "13800000002");
		// Types the code shown on the code button back in as the entered code.
		type(find, R.id.edit_authcode, ((Button) find.findViewById(R.id.btn_authcode)).getText().toString());
		find.findViewById(R.id.btn_next).performClick();
		until(() -> find.isFinishing());
		final FindPayPwdActivity1 verify = follow(find, FindPayPwdActivity1.class);
		// The SMS code is read straight from the server's smsCode row for that phone number.
		type(verify, R.id.edit_verify, (String) backend.server.data.find("smsCode", "phoneNumber", "13800000002").get("authcode"));
		verify.findViewById(R.id.btn_next).performClick();
		until(() -> verify.isFinishing());
		FindPayPwdActivity2 reset = follow(verify, FindPayPwdActivity2.class);
		type(reset, R.id.edit_newpwd, "445566");
		type(reset, R.id.edit_pwdconfirm, "445566");
		reset.findViewById(R.id.btn_confirm).performClick();
		until(() -> "重置密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("445566", payPassword(2));
	}

	@Test
	public void theWalletShowsItsBalanceAndRecords() throws Exception {
		login(1);
		final IbutlerActivity wallet = Robolectric.buildActivity(IbutlerActivity.class).setup().get();
		final ListView list = (ListView) wallet.findViewById(R.id.list_pay);
		// Waits for both the record list and the balance text, because they come from separate
		// answers.
		until(() -> list.getAdapter() != null && ((TextView) wallet.findViewById(R.id.text_balance)).length() > 0);
		assertEquals("500.0元", ((TextView) wallet.findViewById(R.id.text_balance)).getText().toString());
		assertEquals("物业费", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pay_bank)).getText().toString());
		wallet.findViewById(R.id.btn_charge).performClick();
		// The charge button switches the list to top-up records.
		until(() -> list.getAdapter() instanceof ChargeAdapter);
		TextView money = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pay_money);
		assertTrue(money.getText().toString().contains("200"));

		// a user with no wallet row
		backend.server.data.find("user", "uid", 1L).remove("balance");
		Robolectric.buildActivity(IbutlerActivity.class).setup();
		until(() -> "家庭钱包尚未创建".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Tops up 50 yuan: the merchant order server hands out a transaction number, the plug-in answers. */
	String topUp(final PayMentActivity payment) throws Exception {
		// 50 typed here is stored as amount 5000, that is 50 × 100, as the assert below checks.
		type(payment, R.id.payment_edit, "50");
		payment.findViewById(R.id.payment_button).performClick();
		until(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
		Intent plugin = shadowOf(payment).getNextStartedActivityForResult().intent;
		// The tn extra in the plug-in intent is the key of the order row the server created, and
		// that row is still unpaid.
		Map<String, Object> order = backend.server.data.find("upmpOrder", "tn", plugin.getStringExtra("tn"));
		assertEquals(5000L, order.get("amount"));
		assertEquals(false, order.get("paid"));
		// Runs the plug-in activity with the same intent and passes its result code and intent
		// back to the payment screen. The method returns the message of the alert that result
		// produces.
		Activity answer = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, plugin).setup().get();
		shadowOf(payment).receiveResult(plugin, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void topUpThroughTheUnionPayPlugin() throws Exception {
		login(1);
		PayMentActivity payment = Robolectric.buildActivity(PayMentActivity.class).setup().get();
		assertEquals("用户取消了支付", topUp(payment));
		// The first call used the plug-in's default answer and produced the user-cancelled
		// message. Setting nextResult to "success" changes only the answer to the next call.
		com.unionpay.uppay.PayActivity.nextResult = "success";
		assertEquals("支付成功！", topUp(payment));
		// Each top-up creates its own order row, so two rows exist.
		assertEquals(2, backend.server.data.table("upmpOrder").size());
	}

	@Test
	public void anOwnerWithNoPayPasswordSetsOneBeforeTopUp() throws Exception {
		login(2);
		final PayMentActivity payment = Robolectric.buildActivity(PayMentActivity.class).setup().get();
		until(() -> GardenPreferences.getIsowner(context));
		type(payment, R.id.payment_edit, "50");
		payment.findViewById(R.id.payment_button).performClick();
		// For an owner without a pay password, tapping pay opens the set-password dialog instead
		// of the plug-in.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.first_PW) != null);
		Dialog set = ShadowDialog.getLatestDialog();
		((EditText) set.findViewById(R.id.first_PW)).setText("135790");
		((EditText) set.findViewById(R.id.second_pw)).setText("135790");
		set.findViewById(R.id.dialog_confirm).performClick();
		until(() -> payment.isFinishing());
		assertEquals("135790", payPassword(2));
		follow(payment, PayResultActivity.class);
		// No order row is created, so setting the password ended the flow before any order was
		// requested.
		assertTrue(backend.server.data.table("upmpOrder").isEmpty());
	}

	/** User 1, signed in with the home screen's user, orders group-buy item 1401. */
	private Intent groupBuyOrder() {
		login(1);
		Gson gson = new Gson();
		// OrderActivity reads the static HomeMenuActivity.user; this sets it to a user with a
		// phone number and an address.
		HomeMenuActivity.user = gson.fromJson("{\"phoneNumber\":\"13800000001\",\"publicAddress\":\"西溪花园1幢1单元101室\"}", User.class);
		// The commodity row goes through Gson to become a Commodity model that can be passed as an
		// extra.
		Commodity commodity = gson.fromJson(gson.toJson(row("commodity", "commodityId", 1401)), Commodity.class);
		return new Intent(context, OrderActivity.class).putExtra(Commodity.class.getName(), commodity);
	}

	@Test
	public void buyAGroupBuyItemThenSeeItInTheOrdersTab() throws Exception {
		Intent in = groupBuyOrder();
		final OrderActivity buy = Robolectric.buildActivity(OrderActivity.class, in).setup().get();
		until(() -> GardenPreferences.getIsAcc(context));
		buy.findViewById(R.id.image_add).performClick();
		buy.findViewById(R.id.image_add).performClick();
		// After two add taps the total reads 119.8; the balance later drops from 500 to 500 −
		// 119.8 = 380.2.
		assertEquals("119.8元", ((TextView) buy.findViewById(R.id.orderForm_check_total)).getText().toString());
		buy.findViewById(R.id.orderForm_check_submit).performClick();
		until(() -> buy.findViewById(R.id.orderForm_sumbit_iButler_remain) != null
				&& ((TextView) buy.findViewById(R.id.orderForm_sumbit_iButler_remain)).length() > 0);
		assertEquals("西溪花园1幢1单元101室", ((TextView) buy.findViewById(R.id.orderForm_sumbit_address)).getText().toString());
		// a wrong password first, then the right one: the retry sends only the new six digits
		for (String digits : new String[] { "111111", "123456" }) {
			buy.findViewById(R.id.orderForm_sumbit_button).performClick();
			final Dialog confirm = ShadowDialog.getLatestDialog();
			confirm.findViewById(R.id.dialog_confirm).performClick();
			// Waits for a dialog that differs from the confirm dialog and contains the digit
			// fields, so the digits go into the new password dialog.
			until(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().findViewById(R.id.e1) != null);
			enterPassword(digits);
		}
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_success_remain) != null);
		assertEquals("380.2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_success_remain)).getText().toString());
		// Order 2 in the seed stays unpaid. The purchase creates order 3, which is paid and
		// carries the home user's address.
		assertEquals(0L, row("order", "orderId", 2).get("paymentStatus"));
		Map<String, Object> order = row("order", "orderId", 3);
		assertEquals(1L, order.get("paymentStatus"));
		assertEquals("西溪花园1幢1单元101室", order.get("address"));

		final OrderManagerActivity orders = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
		final ListView list = (ListView) orders.findViewById(R.id.list_order);
		// The list shows the unpaid order first and the paid one second.
		until(() -> list.getAdapter().getCount() == 2);
		assertEquals("未支付", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_status)).getText().toString());
		View item = list.getAdapter().getView(1, null, list);
		assertEquals("已支付", ((TextView) item.findViewById(R.id.order_status)).getText().toString());
		// Clicking the paid row opens order 3's detail with its trading status.
		list.performItemClick(item, 1, 1);
		OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
		assertEquals("订单号：3", ((TextView) detail.findViewById(R.id.text_orderid)).getText().toString());
		assertEquals("订单状态：交易中", ((TextView) detail.findViewById(R.id.text_orderstatu)).getText().toString());

		// After the complete button the list shrinks to one row, and that row reads as completed.
		orders.findViewById(R.id.btn_complete).performClick();
		until(() -> list.getAdapter().getCount() == 1
				&& "交易完成".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.order_status)).getText().toString()));
	}

	@Test
	public void theOrderFormComesBackAfterTheProcessWasKilled() throws Exception {
		Intent in = groupBuyOrder();
		ActivityController<OrderActivity> killed = Robolectric.buildActivity(OrderActivity.class, in).setup();
		killed.get().findViewById(R.id.image_add).performClick();
		Bundle saved = new Bundle();
		// Saves the state after one add tap, as when the process is killed.
		killed.saveInstanceState(saved);

		// A new activity built from the same intent and the saved Bundle must show the same total
		// as before the kill.
		OrderActivity restored = Robolectric.buildActivity(OrderActivity.class, in).setup(saved).get();
		assertEquals(((TextView) killed.get().findViewById(R.id.orderForm_check_total)).getText().toString(),
				((TextView) restored.findViewById(R.id.orderForm_check_total)).getText().toString());
	}

	@Test
	public void aMemberTheOwnerAllowedPaysAFeeFromTheOwnersWallet() throws Exception {
		// Adds user 101 to house 1 as an accepted member who is allowed to pay.
		backend.server.data.insert("member", null, Data.row("houseId", 1L, "memberId", 101L,
				"isAccepted", true, "isPaymentAllowed", true));
		login(101);
		PayActivity pay = openPay(R.id.radio_property);
		ListView list = (ListView) pay.findViewById(R.id.pay_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.ispay).performClick();
		final CheckPayActivity check = next(pay);
		until(() -> ((TextView) check.findViewById(R.id.ibutler_balance)).getText().length() > 0);
		// The member sees the owner's balance of 500.0. The fee is then taken from user 1's
		// wallet, leaving 200.0.
		assertEquals("500.0", ((TextView) check.findViewById(R.id.ibutler_balance)).getText().toString());
		check.findViewById(R.id.btn_pay).performClick();
		enterPassword("123456");
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_success_remain) != null);
		assertEquals(200.0, balance(1), 0.001);
		assertEquals(1L, row("propertyFee", "propertyFeeId", 1).get("status"));
	}

	@Test
	public void aLoginElsewhereShowsItsDialogOnTheWallet() throws Exception {
		login(1);
		// Signs user 1 in again with phone and password after login, before the wallet screen
		// makes its requests.
		WebServiceManager.getInstance().doPost("user/login.json", Arrays.asList(
				new BasicNameValuePair("phoneNumber", "13800000001"), new BasicNameValuePair("password", "123456")));
		Robolectric.buildActivity(IbutlerActivity.class).setup();
		// the balance's answer and the trade records' answer each show it
		until(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && "您的帐号在别处登录，请重新登录并保管好您的密码!"
				.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count() == 2);
	}
}
