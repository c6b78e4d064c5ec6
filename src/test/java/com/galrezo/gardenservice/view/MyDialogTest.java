/*
 * Drives the builders of the two custom dialogs on a bare activity. With two buttons set, each
 * button's click must reach the shared listener with the matching DialogInterface code. With only
 * a confirm button set, the back button must be hidden.
 */
package com.galrezo.gardenservice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dallalin.ibulter.R;

@RunWith(RobolectricTestRunner.class)
public class MyDialogTest {

	@Test
	public void createShowsTheDialogAndButtonsReportPositiveAndNegative() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> clicks = new ArrayList<Integer>();
		// Records the which value of each click in order, so the list shows which button fired
		// first.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicks.add(which);
			}
		};
		MyDialog.Builder builder = new MyDialog.Builder(activity);
		builder.setTitle("系统提示");
		builder.setMessage("你确定要退出吗?");
		builder.setConfirmButton("确定", listener);
		builder.setBackButton("取消", listener);
		// create() shows the dialog itself; no show() call is made here.
		MyDialog dialog = builder.create();
		assertTrue(dialog.isShowing());

		// Both buttons feed the same listener: confirm must report BUTTON_POSITIVE and back must
		// report BUTTON_NEGATIVE, in click order.
		dialog.findViewById(R.id.dialog_confirm).performClick();
		dialog.findViewById(R.id.dialog_back).performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
		assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(1));

		MyDialog1.Builder builder1 = new MyDialog1.Builder(activity);
		builder1.setConfirmButton("现在就去", listener);
		// MyDialog1.Builder also yields a MyDialog. With no back button set, the back view is
		// GONE, so it takes no layout space.
		MyDialog dialog1 = builder1.create();
		assertEquals(View.GONE, dialog1.findViewById(R.id.dialog_back).getVisibility());
	}
}
