package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.result.Result;
import com.galrezo.gardenservice.server.StandInServer;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The stand-in server on a free port, and the user logged in with the prefs Login_Activity keeps. */
public abstract class PersonalTestBase {
	protected StandInServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(new File(StandInServer.DEFAULT_SEED));
		System.setProperty(WebServiceManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
		context = RuntimeEnvironment.getApplication();
		// GardenPreferences keeps the SharedPreferences of an earlier test's application in a static field
		java.lang.reflect.Field prefs = GardenPreferences.class.getDeclaredField("mSharedPreferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
		logIn("13800000001", "123456");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(WebServiceManager.SERVER_PROPERTY);
	}

	protected static Result post(String path, String... kv) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return WebServiceManager.getInstance().doPost(path, params);
	}

	protected Result logIn(String phone, String password) {
		Result r = post("user/login.json", "phoneNumber", phone, "password", password, "deviceId", "1");
		if (r.getCode() == 0) {
			User u = (User) new ResultSerializableFactory().getObject(r, new User());
			GardenPreferences.setIs_login(context, true);
			GardenPreferences.setUid(context, u.getUid());
			GardenPreferences.setToken(context, u.getToken());
			GardenPreferences.setIsFillInfo(context, u.getHouseId() != null);
			GardenPreferences.setHouseID(context, u.getHouseId());
		}
		return r;
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
	protected static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	protected static void assertRows(int rows, List<?> table) {
		assertEquals(rows, table.size());
	}
}
