/*
 * Drives the account screens through Robolectric against the Backend rule's in-process server:
 * login, registration, password reset and change, the terms page, and the splash's update check.
 * The tests read the server's rows back and compare them with what GardenPreferences stored.
 * Server answers arrive from background threads, so waitFor keeps idling the main looper until a
 * condition holds. type and click fill in and press views, and next checks which activity a screen
 * started. The tests rely on seeded rows, such as phone 13800000001 with password 123456 and uid
 * 1.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.server.Backend;
import com.galrezo.gardenservice.util.DeviceUtil;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.DongSDK.DongdongAccount;
import com.dallalin.ibulter.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * A JUnit rule, so its server and data are set up around each test; the tests reach the rows
	 * through backend.server.data.
	 */
	@Rule
	public final Backend backend = new Backend();

	/** Server answers come on AsyncTask threads and reach the screen through the main looper. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 250 times with a 20 ms sleep each round, about five seconds of real time.
		// Each round idles the main looper so that callbacks posted from the worker threads run.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The condition is checked once more after the loop, so one that became true on the last
		// idle still passes; otherwise the test fails here.
		assertTrue(condition.call());
	}

	private static void waitForToast(String text) throws Exception {
		// Compares only with the latest toast, so a toast with the same text left by an earlier
		// step would already satisfy it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Sets the text directly with no key events and no looper idle.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling after the click runs whatever the click posted to the main looper; work on
		// background threads still needs waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity a, Class<?> expected) throws Exception {
		// Peeks first so the intent stays queued, then consumes it, so a later call on the same
		// activity sees only intents started after this one.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private String sms(String phone) {
		// Reads the code the server stored for this phone, so a test can type the real code; it
		// depends on an earlier send request having written the smsCode row.
		return (String) backend.server.data.find("smsCode", "phoneNumber", phone).get("authcode");
	}

	private Map<String, Object> user(String phone) {
		// Returns the user row as a map; the registration wait checks it for null before the row
		// exists.
		return backend.server.data.find("user", "phoneNumber", phone);
	}

	/** Whether the intercom cloud takes this login name and password. */
	private static boolean intercomAccepts(String name, String password) {
		// Collects the name of every callback method the intercom SDK calls; the proxy hands back
		// 0 for each call.
		List<String> calls = new ArrayList<String>();
		DongCallback.DongAccountCallback cb = (DongCallback.DongAccountCallback) Proxy.newProxyInstance(
				AccountScreensTest.class.getClassLoader(), new Class<?>[] { DongCallback.DongAccountCallback.class },
				(proxy, m, args) -> {
					calls.add(m.getName());
					return 0;
				});
		new DongdongAccount(cb).login(name, password);
		// Idling lets callbacks that login posted to the main looper reach the proxy before the
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Acceptance means an OnAuthenticate call was seen; any other callback counts as a
		// refusal.
		return calls.contains("OnAuthenticate");
	}

	/**
	 * Returns right after the click while the login request may still be running, so callers
	 * follow it with waitForToast or next.
	 */
	private Login_Activity logIn(String phone, String password) {
		Login_Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
		type(login, R.id.edit_username, phone);
		type(login, R.id.edit_password, password);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void logInKeepsTheSessionAndOpensMain() throws Exception {
		// Wrong password first: the screen must show the error toast and start nothing.
		Login_Activity wrong = logIn("13800000001", "000000");
		waitForToast("登录密码错误");
		assertNull(shadowOf(wrong).getNextStartedActivity());

		// A second, fresh Login_Activity with the right password; next asserts that it opened
		// MainActivity.
		Login_Activity login = logIn("13800000001", "123456");
		next(login, MainActivity.class);
		Map<String, Object> row = user("13800000001");
		// The preferences must hold uid 1, house 1, the server's current token and the plain
		// password of the seeded user.
		assertEquals(1L, (long) GardenPreferences.getUid(login));
		assertEquals(row.get("token"), GardenPreferences.getToken(login));
		assertEquals(1L, (long) GardenPreferences.getHouseID(login));
		assertEquals("123456", GardenPreferences.getPwd(login));
		assertTrue(GardenPreferences.Is_login(login));
	}

	@Test
	public void registerWithTheIssuedCodeAndTheTermsTicked() throws Exception {
		String phone = "13912340000";
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.edit_mobilephone, phone);
		// Sending the code writes the smsCode row that sms(phone) reads.
		click(register, R.id.btn_send);
		waitForToast("验证码发送成功");
		type(register, R.id.edit_verify, sms(phone));
		// The code is right but the terms box is unticked, so the click is refused with a toast
		// and starts nothing; the toast is read at once, with no wait.
		click(register, R.id.btn_next);
		assertEquals("请阅读并同意使用条款和隐私服务后进行注册", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());

		((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
		click(register, R.id.btn_next);
		// With the box ticked the same click moves on, and the returned intent builds
		// SetPwdActivity so it gets RegisterActivity's extras.
		Intent toSetPwd = next(register, SetPwdActivity.class);

		SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, toSetPwd).setup().get();
		type(setPwd, R.id.edit_pwd, "abc123");
		type(setPwd, R.id.edit_pwdconfirm, "abc123");
		click(setPwd, R.id.btn_confirm);
		// Waits until the user row exists and its token equals the stored one, which holds only
		// after the reply of the register call has reached the screen.
		waitFor(() -> user(phone) != null && GardenPreferences.getToken(setPwd) != null
				&& GardenPreferences.getToken(setPwd).equals(user(phone).get("token")));
		assertEquals("abc123", user(phone).get("password"));
		assertEquals(((Number) user(phone).get("uid")).longValue(), (long) GardenPreferences.getUid(setPwd));
		// the intercom login on the home screen uses these
		assertEquals(phone, GardenPreferences.getName(setPwd));
		assertEquals("abc123", GardenPreferences.getPwd(setPwd));
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
		String phone = "13800000002";
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.edit_username, phone);
		// Types the current label of btn_authcode into the authcode field, so the two texts match
		// when the change button is pressed.
		type(find, R.id.edit_authcode, ((Button) find.findViewById(R.id.btn_authcode)).getText().toString());
		click(find, R.id.btn_change);
		Intent toVerify = next(find, VerifyActivity.class);

		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, toVerify).setup().get();
		// The verify screen shows the phone number it received in the intent.
		assertEquals("请输入手机" + phone + "收到的短信验证码",
				((TextView) verify.findViewById(R.id.text_number)).getText().toString());
		type(verify, R.id.edit_verify, sms(phone));
		click(verify, R.id.btn_next);
		Intent toNewPwd = next(verify, NewPwdActivity.class);

		NewPwdActivity newPwd = Robolectric.buildActivity(NewPwdActivity.class, toNewPwd).setup().get();
		type(newPwd, R.id.edit_newpwd, "778899");
		type(newPwd, R.id.edit_pwdconfirm, "778899");
		click(newPwd, R.id.btn_confirm);
		waitForToast("重置密码成功，请用新密码重新登录");
		// The new password must also be taken by the intercom login, not only by the app server.
		assertTrue(intercomAccepts(phone, "778899"));

		next(logIn(phone, "778899"), MainActivity.class);
		// Uid 2 belongs to the seeded user 13800000002; newPwd serves only as a Context for
		// reading the preferences.
		assertEquals(2L, (long) GardenPreferences.getUid(newPwd));
	}

	@Test
	public void changeThePasswordFromThePersonalCentre() throws Exception {
		// Logs in first, so the preferences hold the uid, token and password the change screen
		// works with.
		next(logIn("13800000001", "123456"), MainActivity.class);
		PasswordActivity change = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		// The submit button sits in the title bar; the right-hand title button must be visible on
		// this screen.
		Button submit = (Button) change.findViewById(R.id.title_button_right);
		assertEquals(View.VISIBLE, submit.getVisibility());
		assertEquals("修改密码", ((TextView) change.findViewById(R.id.title_text_title)).getText().toString());

		type(change, R.id.pwd_old, "111111");
		type(change, R.id.pwd_new, "246810");
		type(change, R.id.pwd_confirm, "246810");
		submit.performClick();
		// A wrong old password must be rejected; the new fields stay filled for the retry below.
		waitForToast("旧密码错误");

		type(change, R.id.pwd_old, "123456");
		submit.performClick();
		waitForToast("修改密码成功");
		// Success finishes the screen and updates the server row, the stored password and the
		// intercom account.
		assertTrue(change.isFinishing());
		assertEquals("246810", user("13800000001").get("password"));
		assertEquals("246810", GardenPreferences.getPwd(change));
		assertTrue(intercomAccepts("13800000001", "246810"));
	}

	@Test
	public void theTermsListEveryTitleWithItsText() {
		RuleActivity rules = Robolectric.buildActivity(RuleActivity.class).setup().get();
		String[] titles = rules.getResources().getStringArray(R.array.rule_title);
		LinearLayout content = (LinearLayout) rules.findViewById(R.id.layout_content);
		// One child per rule_title entry; only the last child is checked for its title and a
		// non-empty body.
		assertEquals(titles.length, content.getChildCount());
		View last = content.getChildAt(titles.length - 1);
		assertEquals(titles[titles.length - 1], ((TextView) last.findViewById(R.id.rule_title)).getText().toString());
		assertFalse(((TextView) last.findViewById(R.id.rule_content)).getText().toString().isEmpty());
		assertEquals("用户使用协议", ((TextView) rules.findViewById(R.id.title_text_title)).getText().toString());
	}

	@Test
	public void startUpOffersANewerVersionThenGoesOnOnce() throws Exception {
		Map<String, Object> version = backend.server.data.find("version", "appId", "2");
		// Raises the versionCode of the server's appId 2 row so the splash offers an update with
		// this desc as its message.
		version.put("versionCode", 2);
		version.put("desc", "新增缴费功能");
		// Not the first run and not logged in, so once past the dialog the splash goes to
		// Login_Activity.
		GardenPreferences.setIsFirstIn(RuntimeEnvironment.getApplication(), false);
		GardenPreferences.setIs_login(RuntimeEnvironment.getApplication(), false);

		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增缴费功能", shadowOf(offer).getMessage().toString());
		// While the dialog is up, nothing has been started yet.
		assertNull(shadowOf(load).getNextStartedActivity());

		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining lets the splash go on; five seconds of main-looper time run its delayed start.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		next(load, Login_Activity.class);
		// A second started activity would mean the splash went on twice.
		assertNull(shadowOf(load).getNextStartedActivity());
		// the splash keeps the device id that the SMS code requests send
		assertEquals(DeviceUtil.deviceID(load), GardenPreferences.getDeviceID(load));
	}

	@Test
	public void anUpdateThatCannotBeDownloadedStillGoesOn() throws Exception {
		backend.server.data.find("version", "appId", "2").put("versionCode", 2);
		GardenPreferences.setIsFirstIn(RuntimeEnvironment.getApplication(), false);
		GardenPreferences.setIs_login(RuntimeEnvironment.getApplication(), false);
		// The same newer version, but this time the update is accepted with external storage
		// reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> {
			// Each poll advances the main looper by one second of virtual time, so delayed posts
			// fire while the real threads work.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return shadowOf(load).peekNextStartedActivity() != null;
		});
		next(load, Login_Activity.class);
	}
}
