/*
 * Runs the device, remote and air-conditioner screens against a shadowed network SDK and the
 * shared SQLite store. Replies arrive on another thread, so waitFor polls while idling the main
 * looper. Each test empties the tables it reads first, because the database object is shared
 * across tests.
 */
package com.sd.sddemo.ui.broadlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalin.ibulter.R;
import com.sd.sddemo.bean.ControllerButtonParam;
import com.sd.sddemo.bean.DeviceInfor;
import com.sd.sddemo.bean.TelecontrollerInfor;
import com.sd.sddemo.util.db.LBSQLiteDatabase;
import com.sd.sddemo.util.db.SqliteClient;
import com.sd.sddemo.widget.pullrefreshview.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shadows.ShadowBLNetwork;

@RunWith(RobolectricTestRunner.class)
public class BroadlinkJobsTest {

	/**
	 * One database handle from the shared client; rows left by other tests stay unless a test
	 * deletes them.
	 */
	private final LBSQLiteDatabase db = SqliteClient.getInstance().getSqLiteDatabase(RuntimeEnvironment.getApplication());

	/** replies come on the BroadLink worker thread and reach the screen through the main looper */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 250 rounds of 20 ms, about five seconds; each round idles the main looper so
		// posted replies reach the views. The final assert fails the test if the condition never
		// held.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			// Clears any pending interrupt flag so Thread.sleep does not throw
			// InterruptedException.
			Thread.interrupted();
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void probedRm2IsListedAndTappingItAddsAndStoresIt() throws Exception {
		// creatTable runs before delete so the delete has a table to work on.
		db.creatTable(DeviceInfor.class);
		db.delete(DeviceInfor.class, null);
		final DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		final PullToRefreshListView pull = activity.findViewById(R.id.listView_device);
		final ListView list = pull.getRefreshableView();
		// Waits until the probe lists one device and the pull view's first child is hidden.
		waitFor(() -> list.getAdapter().getCount() == 1 && pull.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(ShadowBLNetwork.MAC, ((DeviceInfor) list.getAdapter().getItem(0)).getMac());

		// Tapping the row must add the device, store it, and start the remote list for its mac.
		list.performItemClick(null, 0, 0);
		waitFor(() -> activity.getString(R.string.sd_broadlink_init_success).equals(ShadowToast.getTextOfLatestToast()));
		List<DeviceInfor> stored = db.query(DeviceInfor.class, false, null, null, null, null, null);
		assertEquals(1, stored.size());
		// The stored row's status must read 2 after the add.
		assertEquals(2, stored.get(0).getStatus());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TelecontrollerListView.class.getName(), next.getComponent().getClassName());
		assertEquals(ShadowBLNetwork.MAC, next.getStringExtra("mac"));
	}

	@Test
	public void remotesAddedFromTheMasterScreenAndADeviceScreenGetDistinctIds() throws Exception {
		db.creatTable(TelecontrollerInfor.class);
		db.delete(TelecontrollerInfor.class, null);
		final MasterControlActivity master = Robolectric.buildActivity(MasterControlActivity.class).setup().get();
		// The master screen fills the device table on its own; the remote is added only after a
		// device row exists.
		waitFor(() -> db.hasTable(DeviceInfor.class) && !db.query(DeviceInfor.class, false, null, null, null, null, null).isEmpty());
		master.findViewById(R.id.layout_add_yk).performClick();
		latestPopup().findViewById(R.id.bt_templet_kt).performClick();
		waitFor(() -> master.getString(R.string.sd_broadlink_add_device_success).equals(ShadowToast.getTextOfLatestToast()));

		TelecontrollerListView remotes = Robolectric
				.buildActivity(TelecontrollerListView.class, new Intent().putExtra("mac", ShadowBLNetwork.MAC)).setup().get();
		remotes.findViewById(R.id.iv_head_add_telecontroller).performClick();
		// The second remote is added from the device's remote list; ids must not clash with the
		// one added from the master screen.
		latestPopup().findViewById(R.id.bt_templet_ud).performClick();

		// Ordered by the id column, the two ids must be 1000 and 1001.
		List<TelecontrollerInfor> stored = db.query(TelecontrollerInfor.class, false, null, null, null, "id", null);
		assertEquals(2, stored.size());
		assertEquals(1000, stored.get(0).getId());
		assertEquals(1001, stored.get(1).getId());
	}

	/**
	 * Content view of the most recent popup window shown in the application; the add and rename
	 * menus open as popups.
	 */
	private static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void airConditionerShowsTheTemperatureLearnsAKeyAndSendsItsCode() throws Exception {
		db.creatTable(ControllerButtonParam.class);
		// Deletes only the keys of remote 4242, so keys of other remotes stay in the table.
		db.delete(ControllerButtonParam.class, "ykqId=4242");
		Intent intent = new Intent().putExtra("telecontrol_id", 4242).putExtra("mac", ShadowBLNetwork.MAC);
		final KTTelecontrolActivity kt = Robolectric.buildActivity(KTTelecontrolActivity.class, intent).setup().get();
		final TextView temperature = kt.findViewById(R.id.tv_temperature);
		// The temperature comes from the shadowed device and appears once its reply is handled.
		waitFor(() -> temperature.getText().toString().equals(String.valueOf(ShadowBLNetwork.TEMPERATURE)));

		// The first tap on an unlearned key learns it and stores one row with button id 1; the
		// same tap again sends the learned code.
		kt.findViewById(R.id.layout_switsh).performClick();
		waitFor(() -> kt.getString(R.string.sd_broadlinl_study_success).equals(ShadowToast.getTextOfLatestToast()));
		final List<ControllerButtonParam> learned = db.query(ControllerButtonParam.class, false, "ykqId=4242", null, null, null, null);
		assertEquals(1, learned.size());
		assertEquals(1, learned.get(0).getBtId());

		kt.findViewById(R.id.layout_switsh).performClick();
		// learned holds the row as read from the store, so the code that lastSent captures must
		// equal the stored data.
		waitFor(() -> learned.get(0).getData().equals(ShadowBLNetwork.lastSent));
	}
}
