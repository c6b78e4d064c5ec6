/*
 * Starts the welcome screen through Robolectric's full lifecycle. It then checks that the content
 * frame holds exactly one page view, and that this view's background is a bitmap of the expected
 * width.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void showsTheLoadingLayoutFromThePackedResources() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		View page = content.getChildAt(0);
		assertNotNull(page.getBackground());
		// The cast throws ClassCastException if the background is not a BitmapDrawable, so the
		// test fails on a non-bitmap background as well as on any width other than 48.
		assertEquals(48, ((BitmapDrawable) page.getBackground()).getBitmap().getWidth());
	}
}
