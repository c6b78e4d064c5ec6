/*
 * Feeds synthetic touch gestures to PullToRefreshListView. The adapter's first item must sit at
 * list position 1. A refresh must start only on a long enough pull, and only once until
 * onRefreshComplete re-arms it.
 */
package com.galrezo.gardenservice.view;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.galrezo.gardenservice.adapter.MyspinnerAdapter;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/**
	 * Counts onRefresh calls; JUnit makes a new test instance per test, so it starts at zero.
	 */
	private int refreshes;

	@Test
	public void rowsStartAtOneAndAFullPullRefreshesOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshLoadingMoreListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
			}
		});
		list.setAdapter(new MyspinnerAdapter(activity, new ArrayList<String>(Arrays.asList("a", "b"))));
		activity.setContentView(list);
		// Runs pending main-thread work so the list lays out its rows before positions are read.
		ShadowLooper.idleMainLooper();
		// Position 0 is not an adapter row, so the first item "a" is found at position 1.
		assertEquals("a", list.getItemAtPosition(1));

		// A 20-pixel drag stays below the refresh threshold.
		pull(list, 20);
		assertEquals(0, refreshes);
		pull(list, 600);
		assertEquals(1, refreshes);
		// While a refresh is running, another full pull starts no second refresh;
		// onRefreshComplete re-arms it.
		pull(list, 600);
		assertEquals(1, refreshes);
		list.onRefreshComplete();
		pull(list, 600);
		assertEquals(2, refreshes);
	}

	/**
	 * Sends down, move and up with one timestamp; the move and up are offset in y by distance, so
	 * distance alone decides whether the pull passes the threshold.
	 */
	private void pull(PullToRefreshListView list, int distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}
}
