package com.dallalin.ibulter.host;

import java.lang.reflect.Field;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host fix: Robolectric's ShadowActivity.getParent() returns a field of its own, so a child of an
 * ActivityGroup would not find its group. This returns the real Activity.mParent. Its finish() only
 * marks the activity finished; a child's finish() goes on to its group, as Activity.finish does.
 */
@Implements(Activity.class)
public class ShadowGroupChildActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		try {
			Field field = Activity.class.getDeclaredField("mParent");
			field.setAccessible(true);
			return (Activity) field.get(realActivity);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	@Override
	protected void finish() {
		super.finish();
		Activity parent = getParent();
		if (parent != null) {
			parent.finishFromChild(realActivity);
		}
	}
}
