/*
 * Robolectric tests that start the device list, add-device, settings, authorised-account and
 * live-view activities with the intents the home tiles use, then check rows, toasts, dialogs and
 * started activities. Before each test, a DongdongAccount whose callback is a dynamic proxy logs
 * in, so the application's static user fields are filled as the home menu fills them. Helpers
 * flush the main looper after every start and click, read list rows by walking each row view's
 * texts, and follow the next started intent into a newly set-up activity. MobClientSDK.unlocks and
 * views show what reached each device.
 */
package com.alnoza.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnoza.data.GViewerXApplication;
import com.alnoza.data.MessageState;
import com.dallalin.ibulter.R;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.MobClientSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The intercom screens, started as the home menu's tiles start them, on the intercom stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IntercomScreensTest {

	/**
	 * The logged-in account; the proxy callback publishes it when authentication arrives, and one
	 * test uses it to authorise a second user.
	 */
	private DongdongAccount account;

	@Before
	public void logInTheOwner() {
		logIn("13800000001", "123456");
	}

	/** Logs in as HomeMenuActivity.onCreate does; its OnAuthenticate publishes the account. */
	private void logIn(String phone, String password) {
		// Cleared so that the assertNotNull below proves this login set the user, not an earlier
		// test's login.
		GViewerXApplication.mUser = null;
		account = new DongdongAccount((DongCallback.DongAccountCallback) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { DongCallback.DongAccountCallback.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("OnAuthenticate")) {
							GViewerXApplication.userInfo = (InfoUser) args[0];
							GViewerXApplication.play_type = MessageState.PlayType.PLATFORM;
							GViewerXApplication.mUser = account;
							account.SetPushInfo(3);
						}
						// A proxy must not return null for a primitive result, so every callback
						// method answers 0.
						return 0;
					}
				}));
		account.login(phone, password);
		// Flushes the main looper so that any posted authentication callback has run before the
		// check.
		idle();
		assertNotNull(GViewerXApplication.mUser);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible; idling afterwards runs
		// whatever work those steps posted.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** The device list as a home tile opens it ("vedio" for the intercom, "lock" for the unlock tile). */
	private static ActivityController<ListActivity> list(String from) {
		return start(ListActivity.class, new Intent().putExtra("from", from));
	}

	/** Returning to a screen: it pauses and resumes. */
	private static void back(ActivityController<?> controller) {
		// Pausing and resuming reruns the screen's onResume, which the tests use to see lists
		// changed by other screens.
		controller.pause().resume();
		idle();
	}

	/** The activity the screen started next, created and shown. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the screen started some other activity; a null intent throws here
		// instead.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** The texts of each row of a list, joined by "/". */
	private static List<String> rows(Activity activity, int listId) {
		ListView view = (ListView) activity.findViewById(listId);
		ListAdapter adapter = view.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder s = new StringBuilder();
			// Passing no recycled view builds each row fresh, so rows off screen are read too; a
			// row with texts A and B becomes A/B.
			collect(adapter.getView(i, null, view), s);
			rows.add(s.toString());
		}
		return rows;
	}

	private static void collect(View v, StringBuilder s) {
		// Empty texts are skipped so blank labels add no extra slash; children are visited
		// depth-first in layout order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			s.append(s.length() > 0 ? "/" : "").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), s);
	}

	private static void clickRow(Activity activity, int listId, String text) {
		ListView view = (ListView) activity.findViewById(listId);
		List<String> rows = rows(activity, listId);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text)) {
				// Clicks by adapter position with no row view; matching is by substring, and the
				// first matching row wins.
				view.performItemClick(null, i, 0);
				idle();
				return;
			}
		throw new AssertionError(text + " not in " + rows);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The settings of one device, reached from the unlock tile's list. */
	private static ActivityController<SettingDevice> settings(String device) {
		// The unlock tile's list is used because a row click there opens SettingDevice, while the
		// intercom list opens the live view.
		ListActivity list = list("lock").get();
		clickRow(list, R.id.biglistview, device);
		return next(list, SettingDevice.class);
	}

	@Test
	public void theIntercomTileListsTheAccountsDevices() {
		ListActivity list = list("vedio").get();
		// Two devices for the first account, one online and one offline, in this order.
		assertEquals("[门口机/我的设备 在线, 车库摄像机/我的设备 离线]", rows(list, R.id.biglistview).toString());

		ListView view = (ListView) list.findViewById(R.id.biglistview);
		// The settings button of row 1, not the row itself, opens that device's settings page.
		view.getAdapter().getView(1, null, view).findViewById(R.id.setting).performClick();
		assertEquals("车库摄像机", ((TextView) next(list, SettingDevice.class).get().findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void addADeviceFoundByTheLanScan() {
		ActivityController<ListActivity> list = list("vedio");
		click(list.get(), R.id.add);
		AddDevice add = next(list.get(), AddDevice.class).get();
		// The add screen lists two devices found on the LAN; the second add below shows that
		// DD20150001 is already on the account.
		assertEquals("[门口机/DD20150001, 单元门口机/DD20150002]", rows(add, R.id.listview).toString());

		clickRow(add, R.id.listview, "DD20150002");
		// Choosing a found device copies its name into the name field.
		assertEquals("单元门口机", ((EditText) add.findViewById(R.id.name)).getText().toString());
		click(add, R.id.done);
		assertEquals(add.getString(R.string.suc), toast());
		// The most recent dialog is closed once the add succeeds.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		clickRow(add, R.id.listview, "DD20150001");
		click(add, R.id.done);
		// Adding a device already on the account is refused with the alreadyAdd message.
		assertEquals(add.getString(R.string.alreadyAdd), toast());

		click(add, R.id.back);
		assertTrue(add.isFinishing());
		// Returning to the list reloads it, so the new device shows as online among the account's
		// own devices.
		back(list);
		assertTrue(rows(list.get(), R.id.biglistview).contains("单元门口机/我的设备 在线"));
	}

	@Test
	public void renameAndDeleteADevice() {
		ActivityController<ListActivity> list = list("lock");
		clickRow(list.get(), R.id.biglistview, "门口机");
		SettingDevice settings = next(list.get(), SettingDevice.class).get();
		assertEquals("门口机", ((TextView) settings.findViewById(R.id.title)).getText().toString());

		((EditText) settings.findViewById(R.id.deviceName)).setText("前门");
		// The list shows the rename only after back() resumes it.
		click(settings, R.id.buttonOk);
		assertEquals(settings.getString(R.string.suc), toast());
		back(list);
		assertEquals("[前门/我的设备 在线, 车库摄像机/我的设备 离线]", rows(list.get(), R.id.biglistview).toString());

		// Deletion asks for confirmation first; the settings screen is still usable after the list
		// resumed.
		click(settings, R.id.deleteDevice);
		confirm();
		assertEquals(settings.getString(R.string.suc), toast());
		back(list);
		assertEquals("[车库摄像机/我的设备 离线]", rows(list.get(), R.id.biglistview).toString());
	}

	@Test
	public void authoriseAnotherAccountAndRemoveIt() {
		SettingDevice settings = settings("门口机").get();
		click(settings, R.id.authorizedAccount);
		ActivityController<AuthorizedAccount> controller = next(settings, AuthorizedAccount.class);
		AuthorizedAccount accounts = controller.get();
		assertEquals("门口机", ((TextView) accounts.findViewById(R.id.backName)).getText().toString());
		// No account is authorised for the device at first.
		assertTrue(rows(accounts, R.id.listview).isEmpty());

		((EditText) accounts.findViewById(R.id.account)).setText("13800000002");
		click(accounts, R.id.button);
		assertEquals(accounts.getString(R.string.suc), toast());
		// Resuming the account screen reloads the authorised list.
		back(controller);
		assertEquals("[13800000002]", rows(accounts, R.id.listview).toString());

		clickRow(accounts, R.id.listview, "13800000002");
		// Tapping an authorised account asks to remove it; confirming empties the list without a
		// resume.
		confirm();
		assertEquals(accounts.getString(R.string.suc), toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(rows(accounts, R.id.listview).isEmpty());
	}

	@Test
	public void anAuthorisedAccountMayNotManageTheDevicesAccounts() {
		list("lock");
		// Opening the list fills GViewerXApplication.groupCam; its first entry is the device
		// authorised here before the user switches.
		account.authorize("13800000002", GViewerXApplication.groupCam.get(0).dwDeviceID);
		idle();
		// The second account sees the device as authorised rather than its own, and is refused the
		// account screen.
		logIn("13800000002", "654321");
		ListActivity list = list("lock").get();
		assertEquals("[门口机/授权设备 在线]", rows(list, R.id.biglistview).toString());
		clickRow(list, R.id.biglistview, "门口机");
		SettingDevice settings = next(list, SettingDevice.class).get();
		click(settings, R.id.authorizedAccount);
		assertEquals(settings.getString(R.string.permissions), toast());
		// Only the permissions toast appears; no activity is started.
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void openTheDoor() {
		SettingDevice settings = settings("门口机").get();
		click(settings, R.id.lockControl);
		assertEquals("开锁成功！", toast());
		// Exactly one unlock reached the online device; the offline device got none and shows a
		// fail toast.
		assertEquals(1, MobClientSDK.unlocks("DD20150001"));

		SettingDevice offline = settings("车库摄像机").get();
		click(offline, R.id.lockControl);
		assertEquals(offline.getString(R.string.fail), toast());
		assertEquals(0, MobClientSDK.unlocks("DD20150003"));
	}

	private static int colour(Activity activity, int id) {
		// A button's state is read from its ColorDrawable background: blue means on, grey means
		// off.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void theLiveViewTurnsAudioAndVideoOnAndOffAndStops() {
		// External storage must be mounted for the picture taken on stop to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ListActivity list = list("vedio").get();
		clickRow(list, R.id.biglistview, "门口机");
		VideoViewActivity video = next(list, VideoViewActivity.class).get();
		int on = video.getColor(R.color.blue), off = video.getColor(R.color.grey);
		assertEquals(on, colour(video, R.id.myvideo));

		click(video, R.id.spk);
		// The speaker needs audio on first; turning audio off also turns the speaker off.
		assertEquals("请先打开语音按钮！", toast());
		click(video, R.id.audio);
		click(video, R.id.spk);
		assertEquals(on, colour(video, R.id.audio));
		assertEquals(on, colour(video, R.id.spk));
		click(video, R.id.audio);
		assertEquals(off, colour(video, R.id.audio));
		assertEquals(off, colour(video, R.id.spk));
		click(video, R.id.myvideo);
		assertEquals(off, colour(video, R.id.myvideo));
		click(video, R.id.myvideo);

		click(video, R.id.stop);
		assertTrue(video.isFinishing());
		// Stopping leaves exactly one picture, whose name starts with the device id.
		String[] shots = new File(Environment.getExternalStorageDirectory(), "Viewer/image").list();
		assertEquals(1, shots.length);
		assertTrue(shots[0], shots[0].startsWith("DD20150001_"));
	}

	@Test
	public void homeAndBackToTheLiveViewLeavesOneConnection() {
		ListActivity list = list("vedio").get();
		clickRow(list, R.id.biglistview, "门口机");
		ActivityController<VideoViewActivity> video = next(list, VideoViewActivity.class);
		click(video.get(), R.id.audio);
		// Going home and back through the full stop and restart cycle must not open a second view
		// of the device.
		video.pause().stop().restart().start().resume();
		idle();
		assertEquals(1, MobClientSDK.views("DD20150001"));
	}
}
