/*
 * Checks the back stack of BaseGroupActivity, which hosts child activities by id in its
 * LocalActivityManager and shows the current child's window in the hometabs container. Three
 * children are pushed and then popped through back() and through a forwarded Back key, down to the
 * root, which stays.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dallalin.ibulter.R;

@RunWith(RobolectricTestRunner.class)
public class BaseGroupActivityTest {

	@Test
	public void backReturnsToThePreviousChildThenStaysOnTheRoot() {
		BaseGroupActivity group = Robolectric.buildActivity(BaseGroupActivity.class).setup().get();
		LocalActivityManager manager = group.getLocalActivityManager();
		ViewGroup container = group.findViewById(R.id.hometabs);
		// Each switchActivity pushes a child under an id with enter and exit animations; each
		// child's parent is the group.
		group.switchActivity("root", new Intent(group, WelcomeActivity.class), 0, 0);
		group.switchActivity("photo", new Intent(group, PhotoActivity.class),
				R.anim.push_right_in, R.anim.push_left_out);
		group.switchActivity("web", new Intent(group, WebViewActivity.class).putExtra("URL",
				"about:blank"), R.anim.push_right_in, R.anim.push_left_out);
		assertSame(group, manager.getActivity("web").getParent());

		// back destroys the top child, so its id no longer resolves, and puts the previous child's
		// decor view at index 0 of the container.
		group.back();
		assertTrue(manager.getCurrentActivity() instanceof PhotoActivity);
		assertNull(manager.getActivity("web"));
		assertSame(manager.getActivity("photo").getWindow().getDecorView(), container.getChildAt(0));

		// a child forwards its keys to the group: Back goes down the stack, the group stays open
		assertTrue(group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		assertTrue(manager.getCurrentActivity() instanceof WelcomeActivity);
		assertNull(manager.getActivity("photo"));

		// On the root, back keeps the root current and does not finish the group.
		group.back();
		assertTrue(manager.getCurrentActivity() instanceof WelcomeActivity);
		assertFalse(group.isFinishing());
	}
}
