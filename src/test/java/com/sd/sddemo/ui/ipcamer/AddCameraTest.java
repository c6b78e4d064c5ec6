/*
 * Drives the manual camera-add flow end to end. It goes from the start screen to the camera list,
 * then through the list's menu popup to the add screen. The add screen is built twice from the
 * same intent, first with a wrong password and then with NativeCaller.PASSWORD. Afterwards the
 * list must show exactly one camera, and the table must still hold a single row once the list's
 * reconnect has run.
 */
package com.sd.sddemo.ui.ipcamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dallalin.ibulter.R;
import com.sd.sddemo.bean.CameraBean;
import com.sd.sddemo.ui.ICStartActivity;
import com.sd.sddemo.util.db.SqliteClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

	@Test
	public void cameraAddedWithItsPasswordIsListedAndAWrongPasswordIsRefused() throws Exception {
		// Empties the camera table first, because the database outlives any one activity and the
		// list must start with zero rows.
		SqliteClient.getInstance().getSqLiteDatabase(RuntimeEnvironment.getApplication()).delete(CameraBean.class, null);
		// Clicking bt_entry only records the list activity's intent under Robolectric, so the list
		// is built by hand from getNextStartedActivity.
		ICStartActivity start = Robolectric.buildActivity(ICStartActivity.class, new Intent().putExtra("type", 1)).setup().get();
		start.findViewById(R.id.bt_entry).performClick();
		IpcamerMainActivity list = Robolectric.buildActivity(IpcamerMainActivity.class, shadowOf(start).getNextStartedActivity())
				.setup().get();
		// the framework starts the service the list asked for
		Robolectric.buildService(BridgeService.class).create();
		ListView cameras = list.findViewById(R.id.listView_ipcamer);
		assertEquals(0, cameras.getAdapter().getCount());

		list.findViewById(R.id.iv_ipcamer_main_head_menu_bt).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_add_ipcamer_manual).performClick();
		// The same add intent is reused for both attempts; each call to connect builds a fresh
		// AddCamActivity from it.
		Intent addIntent = shadowOf(list).getNextStartedActivity();

		AddCamActivity wrong = connect(addIntent, "12345");
		assertFalse(wrong.isFinishing());
		// A refused password keeps the screen open and shows the pppp_status_pwd_error toast.
		// ShadowToast was reset inside connect, so this toast belongs to this attempt.
		assertEquals(wrong.getString(R.string.pppp_status_pwd_error), ShadowToast.getTextOfLatestToast());

		AddCamActivity right = connect(addIntent, NativeCaller.PASSWORD);
		assertTrue(right.isFinishing());
		// Result code 1 is handed back to the list with receiveResult, which makes the list reload
		// its rows from the table.
		assertEquals(1, shadowOf(right).getResultCode());
		shadowOf(list).receiveResult(addIntent, 1, null);
		assertEquals(1, cameras.getAdapter().getCount());
		assertEquals("客厅", ((CameraBean) cameras.getAdapter().getItem(0)).getName());
		assertEquals(NativeCaller.DID, ((CameraBean) cameras.getAdapter().getItem(0)).getdId());
		// the list reconnects the camera: its "online" must not reach the finished add screen
		Thread.sleep(500);
		// The sleep gives the reconnect time to answer, and idling the main looper runs what it
		// posted back. The row count then shows that no second camera row was written.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, SqliteClient.getInstance().getSqLiteDatabase(list).query(CameraBean.class, false, null, null, null, null, null).size());
	}

	/**
	 * Builds an add screen, fills in id, name and password, and clicks connect. It then idles the
	 * main looper every 20 ms, up to 100 times (about 2 s). It stops as soon as the screen
	 * finishes or a toast appears, so either outcome ends the wait early.
	 */
	private static AddCamActivity connect(Intent intent, String password) throws InterruptedException {
		AddCamActivity add = Robolectric.buildActivity(AddCamActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.et_camera_id)).setText(NativeCaller.DID);
		((EditText) add.findViewById(R.id.et_camera_name)).setText("客厅");
		((EditText) add.findViewById(R.id.et_camera_password)).setText(password);
		ShadowToast.reset();
		add.findViewById(R.id.bt_camera_connect).performClick();
		for (int i = 0; i < 100 && !add.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return add;
	}
}
