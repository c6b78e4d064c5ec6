/*
 * Screen tests for the settings, about and feedback screens, built on PersonalTestBase so user
 * 13800000001 is logged in and the Backend rule's server answers. Each test builds its activity
 * with Robolectric, taps through it, and checks toasts, cache files, login preferences, push tags
 * or the server's sysFeedback table.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.Utils;
import com.dallalin.ibulter.R;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends PersonalTestBase {

	@Test
	public void cleanTheCache() throws Exception {
		// An empty file inside a subdirectory of the cache dir checks that clearing reaches nested
		// files.
		File cached = new File(context.getCacheDir(), "images/avatar.png");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.layout_clean).performClick();
		// layout_clean only opens a confirmation popup; btn_clear inside it does the clearing and
		// then dismisses the popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_clear).performClick();
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		assertFalse(popup.isShowing());
	}

	@Test
	public void logOutBackToTheLoginScreen() throws Exception {
		// the tags login sets
		PushManager.setTags(context, Utils.getTagsList(GardenPreferences.getUid(context) + ""));
		// The tags are set first, so the test can check that logging out removes the tag built
		// from uid 1.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.layout_loginout).performClick();
		assertEquals(Login_Activity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		// Logging out resets the login flag to false and the stored uid to 0, and finishes the
		// settings screen after starting Login_Activity.
		assertFalse(GardenPreferences.Is_login(context));
		assertEquals(0L, (long) GardenPreferences.getUid(context));
		assertFalse(PushManager.listTags(context).contains("1"));
	}

	@Test
	public void theUpdateCheckSaysTheAppIsCurrent() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.layout_update).performClick();
		// The update check answers in the background, so until keeps idling the looper until its
		// toast appears.
		until(() -> "已是最新版".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// blank text is not sent
		feedback.findViewById(R.id.btn_feedback).performClick();
		((EditText) feedback.findViewById(R.id.edit_feedback)).setText("  电梯灯坏了  ");
		// The first, blank tap sends nothing; this tap sends the text with its surrounding spaces
		// trimmed.
		feedback.findViewById(R.id.btn_feedback).performClick();
		until(feedback::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		// Exactly one row exists because the earlier blank tap posted nothing.
		assertRows(1, backend.server.data.table("sysFeedback"));
		assertEquals("电梯灯坏了", backend.server.data.table("sysFeedback").get(0).get("content"));
		assertEquals(1L, backend.server.data.table("sysFeedback").get(0).get("uid"));
	}
}
