/*
 * Drives the message centre, the chat screen, the contact bar and the consultant page under
 * Robolectric, while a JUnit rule answers the HTTP calls made through WebServiceManager. The
 * helpers log in by posting to the server and copying uid and token into GardenPreferences.
 * Activities read those values, so they act as whichever user logged in last, which is why tests
 * log user 1 in again after user 2 has written. Screens load asynchronously, so each check that
 * depends on a server reply goes through waitFor.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalin.ibulter.R;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.database.MessageDB;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.ActivityBottom;
import com.galrezo.gardenservice.model.Consultant;
import com.galrezo.gardenservice.model.Content;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.server.Backend;
import com.google.gson.Gson;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The message centre, the chat and the contact bar against the stand-in backend (users 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * JUnit builds a new test instance, and with it a new Backend, for each test method; tests
	 * read its tables through backend.server.data to check what the app sent.
	 */
	@Rule
	public final Backend backend = new Backend();
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * kv must alternate name, value, name, value; an odd count makes kv[i + 1] run past the end
	 * and throw. The Result comes back directly on the calling thread.
	 */
	private static Result post(String path, String... kv) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return WebServiceManager.getInstance().doPost(path, params);
	}

	/** Logs in through the server and stores uid and token as Login_Activity does. */
	private User logIn(String phone, String password) {
		Result r = post("user/login.json", "phoneNumber", phone, "password", password, "deviceId", "1");
		User user = (User) new ResultSerializableFactory().getObject(r, new User());
		// Writing uid and token replaces whichever user the preferences held, so every activity
		// created or resumed after this acts as this user.
		GardenPreferences.setUid(context, user.getUid());
		GardenPreferences.setToken(context, user.getToken());
		return user;
	}

	/** User 2 (李女士) writes to user 1 from her own phone. */
	private void neighbourWrites(String text) {
		// Logging in as user 2 overwrites the stored credentials, so callers must log user 1 in
		// again before opening user 1's screens.
		User li = logIn("13800000002", "654321");
		assertEquals(0, post("message/send.json", "uid", "" + li.getUid(), "token", li.getToken(), "toUid", "1",
				"content", text).getCode());
	}

	/**
	 * Polls up to 400 times with a 20 ms sleep, about 8 s in all, idling the main looper between
	 * checks so posted UI work runs. The condition is checked once more at the end, so a timeout
	 * fails as a plain assertion.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aNeighboursMessageShowsInTheCentreWithItsUnreadBadge() throws Exception {
		logIn("13800000001", "123456");
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
		MessageActivity centre = controller.get();
		View empty = centre.findViewById(R.id.no_message);
		// Waiting for the empty view marks the first load as finished before any message exists.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);

		neighbourWrites("请问物业费什么时候交?");
		// a message the push receiver would have counted as unread
		ContentValues unread = new ContentValues();
		unread.put(MessageDB.FROM_UID, "2");
		unread.put(MessageDB.IS_NEW, 1);
		// Only FROM_UID and IS_NEW are set; the row's badge is expected to read 1, matching this
		// one IS_NEW row from sender 2.
		new MessageDB(context).getWritableDatabase().insert(MessageDB.TABLE_MESSAGE, null, unread);
		// Restores user 1, whom neighbourWrites replaced with user 2, before the resume reloads.
		logIn("13800000001", "123456");
		// A pause and resume of the same activity makes it load the list again, now holding user
		// 2's message.
		controller.pause().resume();
		ListView list = centre.findViewById(R.id.list_message);
		// The adapter can still be null while the reload runs, so it is checked before getCount.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, empty.getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李女士", text(row, R.id.text_name));
		assertEquals("请问物业费什么时候交?", text(row, R.id.text_content));
		assertEquals("1", text(row, R.id.msg_number));
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_num).getVisibility());

		// The chat intent carries the partner's display name as title and the partner's uid as a
		// string id.
		list.performItemClick(row, 0, 0);
		Intent chat = shadowOf(centre).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("李女士", chat.getStringExtra("title"));
		assertEquals("2", chat.getStringExtra("id"));
		// opening the chat reads the messages: back in the centre the badge is gone
		ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		ListView history = opened.findViewById(R.id.listview);
		// Two rows are the pull-to-refresh header plus the one message; once they are loaded, a
		// fresh view of the centre row must have its badge layout hidden.
		waitFor(() -> history.getAdapter().getCount() == 2);
		View again = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, again.findViewById(R.id.layout_num).getVisibility());
	}

	@Test
	public void aReplyShowsInTheChatAndReachesTheNeighbour() throws Exception {
		neighbourWrites("下水管漏水了");
		logIn("13800000001", "123456");
		Intent intent = new Intent(context, ChatActivity.class).putExtra("title", "李女士").putExtra("id", "2");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = chat.findViewById(R.id.listview);
		// row 0 is the pull-to-refresh header
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("李女士", ((TextView) chat.findViewById(R.id.title_text_title)).getText().toString());
		View theirs = list.getAdapter().getView(1, null, list);
		assertEquals("下水管漏水了", text(theirs, R.id.tv_chatcontent));
		// The received row has the avatar as its first child, while the sent reply below has it at
		// index 1, so the avatar's side tells sent rows from received ones.
		assertEquals(0, ((android.widget.LinearLayout) theirs).indexOfChild(theirs.findViewById(R.id.iv_userhead)));

		TextView input = chat.findViewById(R.id.et_sendmessage);
		input.setText("下午三点师傅上门");
		chat.findViewById(R.id.btn_send).performClick();
		// The success toast marks the send as done; by then the reply is the third row and the
		// input is empty.
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, list.getAdapter().getCount());
		View mine = list.getAdapter().getView(2, null, list);
		assertEquals("下午三点师傅上门", text(mine, R.id.tv_chatcontent));
		assertEquals(1, ((android.widget.LinearLayout) mine).indexOfChild(mine.findViewById(R.id.iv_userhead)));
		assertEquals("", input.getText().toString());
		// pulling for older messages: there are none
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 610, 0));
		}
		waitFor(() -> "没有历史消息了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, list.getAdapter().getCount());

		// the neighbour now finds the reply in her centre
		User li = logIn("13800000002", "654321");
		Map<String, Object> params = new java.util.HashMap<String, Object>();
		params.put("uid", li.getUid());
		params.put("token", li.getToken());
		List<Content> hers = Content.deserializate(WebServiceManager.getInstance().doGet("message/latest.json", params));
		// Exactly one entry, because the reply is the only message user 2 has received.
		assertEquals(1, hers.size());
		assertEquals("下午三点师傅上门", hers.get(0).getContent());
		assertEquals("张先生", hers.get(0).getFromUsername());
	}

	@Test
	public void aPushedMessageShowsOnceAfterTheChatWasLeftAndResumed() throws Exception {
		neighbourWrites("下水管漏水了");
		logIn("13800000001", "123456");
		Intent intent = new Intent(context, ChatActivity.class).putExtra("title", "李女士").putExtra("id", "2");
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ListView list = controller.get().findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The extra pause and resume cycles come before the broadcast, so a receiver added on each
		// resume would show up as extra rows.
		controller.pause().resume().pause().resume();
		Content pushed = new Gson().fromJson("{\"fromUid\":2,\"content\":\"在吗\"}", Content.class);
		context.sendBroadcast(new Intent("refresh").putExtra("msg", pushed));
		shadowOf(Looper.getMainLooper()).idle();
		// From 2 rows to 3: the single refresh broadcast must add exactly one message.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void backFirstClosesTheToolPanelThenTheChat() {
		Intent intent = new Intent(context, ChatActivity.class).putExtra("title", "李女士").putExtra("id", "2");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// No login is needed because nothing here waits on the server.
		chat.findViewById(R.id.image_show).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_tool).getVisibility());
		// Press 1 hides the panel and keeps the chat open; press 2, with the panel already gone,
		// finishes the activity. Each press sends DOWN then UP.
		for (int pressed = 1; pressed <= 2; pressed++) {
			chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(View.GONE, chat.findViewById(R.id.layout_tool).getVisibility());
			assertEquals(pressed == 2, chat.isFinishing());
		}
	}

	@Test
	public void aNewIntentSwitchesTheChatToAnotherPartner() throws Exception {
		neighbourWrites("下水管漏水了");
		logIn("13800000001", "123456");
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				new Intent(context, ChatActivity.class).putExtra("title", "西溪花园服务站").putExtra("id", "7")).setup();
		// Partner 7 has no messages, so the no-history toast marks that load as finished before
		// the switch.
		waitFor(() -> "没有历史消息了！".equals(ShadowToast.getTextOfLatestToast()));
		// newIntent reuses the same activity, which must reload for partner 2 and retitle itself.
		controller.newIntent(new Intent(context, ChatActivity.class).putExtra("title", "李女士").putExtra("id", "2"));
		ChatActivity chat = controller.get();
		ListView list = chat.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("下水管漏水了", text(list.getAdapter().getView(1, null, list), R.id.tv_chatcontent));
		assertEquals("李女士", ((TextView) chat.findViewById(R.id.title_text_title)).getText().toString());
	}

	@Test
	public void theContactBarOpensTheChatAndSendsTheCallMeRequest() throws Exception {
		logIn("13800000001", "123456");
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		page.setContentView(R.layout.bottom_activity);
		// The contact bar is bound inside bottom_activity on a plain Activity, given shop id 7 and
		// the name used as the chat title.
		new ActivityBottom(page, "7", "西溪花园服务站").initView();
		assertEquals(View.GONE, page.findViewById(R.id.bottom_text_video).getVisibility());

		page.findViewById(R.id.bottom_text_msg).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("西溪花园服务站", chat.getStringExtra("title"));
		assertEquals("7", chat.getStringExtra("id"));

		page.findViewById(R.id.bottom_text_phone).performClick();
		ShadowProgressDialog connecting = shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
		assertEquals("电话正在接通中...", connecting.getMessage().toString());
		waitFor(() -> !backend.server.data.table("callRequest").isEmpty());
		Map<String, Object> call = backend.server.data.table("callRequest").get(0);
		// The server keeps shopId as a Long, so the expected value must be 7L; an int 7 would box
		// to Integer and not be equal.
		assertEquals(7L, call.get("shopId"));
		assertEquals("13800000001", call.get("phoneNumber"));
		// accepted: the dialog stays up for 20 s, with no failure toast
		waitFor(() -> {
			// Each poll moves the looper clock 20 s forward, so the delayed dismissal runs without
			// real waiting.
			ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
			return !ShadowDialog.getLatestDialog().isShowing();
		});
		// No toast has appeared in this test, so a failure toast would make this non-null.
		assertNull(ShadowToast.getTextOfLatestToast());

		// logged in elsewhere meanwhile: the request is refused and the dialog gives way to a toast
		logIn("13800000001", "123456");
		// The token is replaced with one the server does not hold, so the next request is refused.
		GardenPreferences.setToken(context, "stale");
		page.findViewById(R.id.bottom_text_phone).performClick();
		waitFor(() -> "拨打失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Still one row: the refused request stored nothing.
		assertEquals(1, backend.server.data.table("callRequest").size());
	}

	@Test
	public void theConsultantPageShowsTheConsultantItIsGiven() {
		Consultant doctor = new Consultant();
		doctor.setConsultantName("王医生");
		doctor.setSignature("健康咨询");
		doctor.setDuty("全科");
		doctor.setConsultantDesc("社区卫生站全科医生");
		Intent intent = new Intent(context, ConsultantActivity.class).putExtra("consultant", doctor)
				.putExtra(context.getString(R.string.menu_index), 2);
		Activity page = Robolectric.buildActivity(ConsultantActivity.class, intent).setup().get();
		assertEquals("社区医生", text(page.getWindow().getDecorView(), R.id.title_text_title));
		assertEquals("王医生", text(page.getWindow().getDecorView(), R.id.shgw_text_ibulter));
		assertEquals("健康咨询", text(page.getWindow().getDecorView(), R.id.shgw_text_single));
		assertEquals("全科", text(page.getWindow().getDecorView(), R.id.shgw_text_address));
		assertEquals("社区卫生站全科医生", text(page.getWindow().getDecorView(), R.id.consulant_intro));
	}
}
