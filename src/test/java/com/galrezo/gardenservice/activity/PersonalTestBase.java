/*
 * Starts the Backend rule's server before each screen test and logs user 13800000001 in through
 * the user/login.json endpoint, copying uid, token and the house fields from the answer into
 * GardenPreferences. JUnit rules wrap @Before methods, so the server is already up when logIn
 * posts. Subclasses get the application context, a post helper that turns alternating name/value
 * strings into form parameters for WebServiceManager, an until helper that drives the main looper
 * while background work finishes, and a row-count assertion.
 */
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
import com.galrezo.gardenservice.server.Backend;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The stand-in server on a free port, and the user logged in with the prefs Login_Activity keeps. */
public abstract class PersonalTestBase {
	@Rule
	public final Backend backend = new Backend();
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// The context has to be set before logIn runs, because every preference write goes through
		// it.
		context = RuntimeEnvironment.getApplication();
		logIn("13800000001", "123456");
	}

	protected static Result post(String path, String... kv) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The strings are read two at a time as name then value; with an odd count such as ("a",
		// "1", "b"), kv[i + 1] throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		}
		return WebServiceManager.getInstance().doPost(path, params);
	}

	protected Result logIn(String phone, String password) {
		Result r = post("user/login.json", "phoneNumber", phone, "password", password, "deviceId", "1");
		// Preferences are written only on code 0; on any other code they stay as they were, and
		// the caller can inspect the returned Result.
		if (r.getCode() == 0) {
			User u = (User) new ResultSerializableFactory().getObject(r, new User());
			GardenPreferences.setIs_login(context, true);
			GardenPreferences.setUid(context, u.getUid());
			GardenPreferences.setToken(context, u.getToken());
			// A user without a house id is recorded as not having filled in their info, and null
			// is saved as the house id.
			GardenPreferences.setIsFillInfo(context, u.getHouseId() != null);
			GardenPreferences.setHouseID(context, u.getHouseId());
		}
		return r;
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
	protected static void until(Callable<Boolean> condition) throws Exception {
		// The looper is idled before each check so posted results reach the screen; 500 rounds
		// with a 10 ms sleep give roughly five seconds before the test fails.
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
