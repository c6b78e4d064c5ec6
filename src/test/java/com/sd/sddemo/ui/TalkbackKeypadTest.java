/*
 * Drives the talkback keypad screen. Grid clicks type characters into the number field, and the
 * delete control removes one character on a click or everything on a long press. Another control
 * starts the not-opened screen, and the back control finishes the activity.
 */
package com.sd.sddemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.dallalin.ibulter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkbackKeypadTest {

	@Test
	public void keysTypeTheNumberDeleteRemovesOneAndLongPressClearsOtherControlsSayNotOpened() {
		TalkbackMainActivity talkback = Robolectric.buildActivity(TalkbackMainActivity.class).setup().get();
		GridView keys = talkback.findViewById(R.id.gridView1);
		EditText number = talkback.findViewById(R.id.editText1);
		// Twelve keys, with the first control selected on start.
		assertEquals(12, keys.getAdapter().getCount());
		assertTrue(talkback.findViewById(R.id.bt1).isSelected());
		// Positions 0, 10, 11 and 9 must type "1", "0", "#" and "*" in turn, giving "10#*".
		for (int key : new int[] { 0, 10, 11, 9 }) {
			keys.performItemClick(null, key, key);
		}
		assertEquals("10#*", number.getText().toString());

		// One click removes only the last character: "10#*" becomes "10#".
		talkback.findViewById(R.id.imageView2).performClick();
		assertEquals("10#", number.getText().toString());
		// A long press clears the whole field.
		talkback.findViewById(R.id.imageView2).performLongClick();
		assertEquals("", number.getText().toString());

		talkback.findViewById(R.id.imageView3).performClick();
		assertEquals(TalkbackUntutoredActivity.class.getName(),
				shadowOf(talkback).getNextStartedActivity().getComponent().getClassName());
		talkback.findViewById(R.id.iv_tallback_main_back).performClick();
		assertTrue(talkback.isFinishing());
	}
}
