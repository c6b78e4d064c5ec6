/*
 * Runs the app's first-launch path under Robolectric against a local server loaded from a seed
 * file, whose address goes into the system properties the app reads. Each screen is opened by
 * building the activity from the intent the previous screen started, then reported: its visible
 * texts are printed and its decor view is drawn into a numbered PNG. The looper is advanced by
 * fixed times for timed screens, and await polls while server calls finish on other threads. The
 * server is stopped even if a step fails.
 */
package com.galrezo.gardenservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.dallalin.ibulter.R;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.server.StandInServer;

/**
 * Starts the app in its host: the backend stand-in, then the launcher activity the manifest names,
 * under Robolectric. Walks the start path (first run: splash, the three intro pages, login with a
 * seeded user, the main tabs), prints each screen it reaches (the activity and its visible texts)
 * and saves a picture of each as target/screens/NN-Name.png. Not part of the test run; started with
 * mvn -q test -Dtest=StartApp (-Dstart.phone / -Dstart.password choose the user).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private final File dir = new File("target/screens");
	private int count;

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(new File(System.getProperty("gardenservice.seed",
				StandInServer.DEFAULT_SEED)));
		// Port 0 lets the server choose a free port, and the returned port forms the base URL;
		// uppay.server is given the same address.
		System.setProperty(WebServiceManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0) + "/");
		System.setProperty("uppay.server", System.getProperty(WebServiceManager.SERVER_PROPERTY));
		dir.mkdirs();
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity screen = open(launcher);
			// The launcher screen moves on only after its delay, so 2.5 s of looper time runs
			// before its next intent is read.
			idle(Duration.ofMillis(2500));
			screen = open(shadowOf(screen).getNextStartedActivity());
			ViewPager pager = screen.findViewById(R.id.viewPager_navigation);
			// open already reported page 1, so the loop reports pages 2 onward, switching without
			// animation.
			for (int page = 1; page < pager.getAdapter().getCount(); page++) {
				pager.setCurrentItem(page, false);
				idle(Duration.ofMillis(300));
				report(screen, "page " + (page + 1));
			}
			screen.findViewById(R.id.imageView_lead_ok).performClick();
			screen = open(shadowOf(screen).getNextStartedActivity());
			((EditText) screen.findViewById(R.id.edit_username)).setText(System.getProperty("start.phone", "13800000001"));
			((EditText) screen.findViewById(R.id.edit_password)).setText(System.getProperty("start.password", "123456"));
			report(screen, "filled in");
			screen.findViewById(R.id.btn_login).performClick();
			final Activity login = screen;
			// Login waits on a server reply, so the next intent is polled for rather than read
			// once.
			screen = open(await(() -> shadowOf(login).getNextStartedActivity()));
			// The main tabs are nested ActivityGroups: tab1's group holds HomeMenuActivity, whose
			// garden name text fills in once its server data arrives.
			Activity home = ((ActivityGroup) ((ActivityGroup) screen).getLocalActivityManager().getActivity("tab1"))
					.getLocalActivityManager().getActivity("HomeMenuActivity");
			final TextView garden = home.findViewById(R.id.home_text_gardenName);
			await(() -> garden.getText().length() > 0 ? garden : null);
			// Six more seconds let the remaining posted work run before the home tab is reported.
			idle(Duration.ofSeconds(6));
			report(screen, "home tab");
			TabHost tabs = screen.findViewById(R.id.tabhost);
			// Tab 0 is the home tab, already reported; each other tab is shown and labelled with
			// its child activity's class.
			for (int i = 1; i < tabs.getTabWidget().getTabCount(); i++) {
				tabs.setCurrentTab(i);
				idle(Duration.ofSeconds(2));
				report(screen, "tab " + tabs.getCurrentTabTag() + ": "
						+ (((ActivityGroup) screen).getLocalActivityManager()
								.getActivity(tabs.getCurrentTabTag())).getLocalClassName());
			}
		} finally {
			server.stop();
		}
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(Duration.ofMillis(300));
		report(activity, null);
		return activity;
	}

	private static void idle(Duration time) {
		// idleFor advances the paused main looper's clock and runs every task that falls due
		// within that time.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Runs the main looper until the supplier gives something (server calls run on real threads). */
	private static <T> T await(Supplier<T> what) throws InterruptedException {
		// Up to 1000 rounds, each sleeping 10 ms for the other threads and then running 10 ms of
		// looper time; a null result means not ready yet.
		for (int i = 0; i < 1000; i++) {
			T t = what.get();
			if (t != null) {
				return t;
			}
			Thread.sleep(10);
			idle(Duration.ofMillis(10));
		}
		throw new IllegalStateException("nothing came within 10 s");
	}

	private void report(Activity activity, String step) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		// count numbers screens in the order they are reached, so a twelfth screen that is a
		// MainActivity becomes 12-MainActivity.png.
		String name = String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName());
		System.out.println("SCREEN " + activity.getClass().getName() + (step == null ? "" : " (" + step + ")")
				+ "\n  texts: " + texts + "\n  picture: " + new File(dir, name));
		// A view that has not been laid out has size 0, which createBitmap rejects, so each side
		// is at least 1 px.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, List<String> texts) {
		// isShown also checks ancestors, so hidden subtrees are skipped and only texts visible on
		// screen are printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
