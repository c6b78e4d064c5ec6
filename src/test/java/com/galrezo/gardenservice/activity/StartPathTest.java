/*
 * Follows the app's start path over three launches with the Backend rule's server running. launch
 * builds LoadActivity from the manifest's launch intent, advances the clock by its turn time, and
 * returns the screen it starts. The first run goes to the lead pager and on to login; the second
 * goes to Login_Activity, where logging in starts MainActivity; the third, once logged in, goes to
 * MainActivity, whose four tabs are checked. Each launch depends on preferences left by the step
 * before it, so the steps must stay in this order within one test.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import java.time.Duration;

import com.galrezo.gardenservice.server.Backend;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dallalin.ibulter.R;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	@Rule
	public final Backend backend = new Backend();

	/** The launcher as the manifest names it, after its 2 s splash: the screen it starts. */
	static Intent launch() throws InterruptedException {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity load = Robolectric.buildActivity(LoadActivity.class, main).setup().get();
		// The splash switches screens only after DEFAULT_TURN_TIME, so the looper clock is
		// advanced by exactly that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoadActivity.DEFAULT_TURN_TIME));
		// The switch may still need background work, so await keeps idling until LoadActivity
		// finishes, and only then is its started intent read.
		await(load::isFinishing);
		return shadowOf(load).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on real threads). */
	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		boolean met = false;
		// The condition is checked before each sleep, with up to 500 rounds of 10 ms real sleep
		// plus 10 ms of looper time, about five seconds; met keeps the last result for the
		// assertion.
		for (int i = 0; i < 500 && !(met = done.getAsBoolean()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(met);
	}

	@Test
	public void firstRunShowsTheLeadThenLoginThenTheFourTabs() throws Exception {
		Intent next = launch();
		assertEquals(LeadActivity.class.getName(), next.getComponent().getClassName());
		LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, next).setup().get();
		ViewPager pager = lead.findViewById(R.id.viewPager_navigation);
		assertEquals(3, pager.getAdapter().getCount());
		// Moving to the last page (index 2) and letting the looper run for a second makes
		// imageView_lead_ok visible.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View ok = pager.findViewById(R.id.imageView_lead_ok);
		assertEquals(View.VISIBLE, ok.getVisibility());
		ok.performClick();
		// Tapping OK finishes the lead and starts login; the next launch then skips the lead.
		assertTrue(lead.isFinishing());
		assertEquals(Login_Activity.class.getName(),
				shadowOf(lead).getNextStartedActivity().getComponent().getClassName());

		// a later run goes straight to the login screen
		next = launch();
		assertEquals(Login_Activity.class.getName(), next.getComponent().getClassName());
		final Login_Activity login = Robolectric.buildActivity(Login_Activity.class, next).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		final Intent[] started = new Intent[1];
		// The login is answered in the background; the one-element array lets the lambda keep the
		// intent it found.
		await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());

		// logged in: the next run opens the tabs, the home group with the home menu inside
		next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabs = main.findViewById(R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		// Tab 1 holds a HomeTabGroup whose current child is HomeMenuActivity.
		HomeTabGroup home = (HomeTabGroup) main.getLocalActivityManager().getActivity("tab1");
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof HomeMenuActivity);
		Class<?>[] content = { OrderManagerActivity.class, PeraonalCenterActivity.class, MessageActivity.class };
		// Tabs 1 to 3 map to content[i - 1]; each tab's activity is looked up by the current tab's
		// tag in MainActivity's LocalActivityManager.
		for (int i = 1; i < 4; i++) {
			tabs.setCurrentTab(i);
			assertTrue(content[i - 1].isInstance(main.getLocalActivityManager().getActivity(tabs.getCurrentTabTag())));
		}
	}
}
