package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The stand-in server for a screen test, with user 13800000001 logged in as Login_Activity does. */
abstract class StandInScreens {
	@Rule
	public final Backend backend = new Backend();
	Map<String, Object> user;

	@Before
	public void startServerAndLogIn() throws Exception {
		Result r = WebServiceManager.getInstance().doPost("user/login.json", Arrays.asList(
				new BasicNameValuePair("phoneNumber", "13800000001"), new BasicNameValuePair("password", "123456")));
		User u = (User) new ResultSerializableFactory().getObject(r, new User());
		GardenPreferences.setUid(RuntimeEnvironment.getApplication(), u.getUid());
		GardenPreferences.setToken(RuntimeEnvironment.getApplication(), u.getToken());
		user = backend.server.data.find("user", "uid", u.getUid());
	}

	/** Runs the main looper until the background calls have brought the screen to the state wanted. */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("the screen did not get there");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Starts the screen inside a home group, as HomeMenuActivity's tiles push it. */
	static <T extends Activity> T inGroup(Class<T> screen, Intent intent) {
		BaseGroupActivity group = Robolectric.buildActivity(BaseGroupActivity.class).setup().get();
		group.switchActivity(screen.getSimpleName(), intent.setClass(group, screen), 0, 0);
		return screen.cast(group.getLocalActivityManager().getActivity(screen.getSimpleName()));
	}

	/** The screen the last tap started, checked to be of the given class. */
	static Intent started(Class<?> screen) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
