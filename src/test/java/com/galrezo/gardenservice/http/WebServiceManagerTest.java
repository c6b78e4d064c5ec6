/*
 * Drives WebServiceManager's GET and POST calls against a local server that the Backend rule
 * starts for each test and points the app at. The helpers build request parameters and decode a
 * User from a Result. The tests cover the SMS-code registration flow, refused logins, a token
 * replaced by a later login, and the result when nothing listens on the port.
 */
package com.galrezo.gardenservice.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.result.ErrorCode;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.server.Backend;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebServiceManagerTest {
	/**
	 * JUnit runs the rule's before and after around each test, so every test gets a fresh server
	 * and fresh preferences.
	 */
	@Rule
	public final Backend backend = new Backend();
	/**
	 * A shared instance; which server it contacts follows the system property that the rule sets.
	 */
	private final WebServiceManager web = WebServiceManager.getInstance();

	/**
	 * Takes alternating keys and values: post(path, "k", "v") sends one pair k=v. An odd count
	 * makes kv[i + 1] throw on the last key.
	 */
	private Result post(String path, String... kv) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return web.doPost(path, params);
	}

	private Result profile(User user) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uid", user.getUid());
		param.put("token", user.getToken());
		return web.doGet("user/profile/view.json", param);
	}

	private User login(String phone, String password) {
		Result r = post("user/login.json", "phoneNumber", phone, "password", password, "deviceId", "1");
		assertEquals(0, r.getCode());
		// Checking the code first makes a refused login fail here, instead of going on with an
		// empty User.
		return (User) new ResultSerializableFactory().getObject(r, new User());
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		String phone = "13912345678";
		assertEquals(0, post("user/reg/getcode.json", "phoneNumber", phone, "deviceId", "1", "actionType", "1").getCode());
		// Reads the code the server stored for this number straight from its data, so the flow
		// needs no real SMS.
		String code = (String) backend.server.data.find("smsCode", "phoneNumber", phone).get("authcode");
		int wrongCode = post("user/authcode/verrify.json", "phoneNumber", phone, "authcode", "x").getCode();
		// A wrong code gives -1015, and ErrorCode.map holds the message text shown for it.
		assertEquals(-1015, wrongCode);
		assertEquals("验证码错误", ErrorCode.map.get(wrongCode));
		assertEquals(0, post("user/authcode/verrify.json", "phoneNumber", phone, "authcode", code).getCode());

		Result reg = post("user/reg/setpsw.json", "phoneNumber", phone, "authcode", code, "password", "abc123");
		User registered = (User) new ResultSerializableFactory().getObject(reg, new User());
		assertNotNull(registered.getToken());

		User user = login(phone, "abc123");
		assertEquals(registered.getUid(), user.getUid());
		User viewed = (User) new ResultSerializableFactory().getObject(profile(user), new User());
		assertEquals(phone, viewed.getPhoneNumber());
		// the number is now taken
		int taken = post("user/reg/getcode.json", "phoneNumber", phone, "deviceId", "1", "actionType", "1").getCode();
		assertEquals(-1016, taken);
		assertEquals("手机号码已经被注册", ErrorCode.map.get(taken));
	}

	@Test
	public void wrongPasswordAndUnknownUserAreRefused() {
		// The same number logs in with 123456 in the other tests, so -1011 here is a wrong
		// password for a known user, while -1002 below is a number with no account.
		assertEquals(-1011, post("user/login.json", "phoneNumber", "13800000001", "password", "000000").getCode());
		assertEquals(-1002, post("user/login.json", "phoneNumber", "13700000000", "password", "123456").getCode());
	}

	@Test
	public void aTokenReplacedByALaterLoginAnswers403() {
		User first = login("13800000001", "123456");
		User second = login("13800000001", "123456");
		// Each login issues a new token that replaces the previous one, so the first token is now
		// refused with -403 while the second still reads the profile.
		assertEquals(-403, profile(first).getCode());
		User viewed = (User) new ResultSerializableFactory().getObject(profile(second), new User());
		assertEquals("西溪花园1幢1单元101室", viewed.getPublicAddress());
	}

	@Test
	public void noServerGivesNetError() throws Exception {
		// Binding to port 0 takes a free port from the OS; closing it at once leaves a port that
		// almost surely has no listener.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		// This overrides the rule's address for the rest of the test; the rule's after step clears
		// the property again.
		System.setProperty(WebServiceManager.SERVER_PROPERTY, "http://127.0.0.1:" + port + "/");
		// A refused connection maps to -400 for both POST and GET.
		assertEquals(-400, post("user/login.json", "phoneNumber", "13800000001", "password", "123456").getCode());
		assertEquals(-400, web.doGet("update/version.json", new HashMap<String, Object>()).getCode());
	}
}
