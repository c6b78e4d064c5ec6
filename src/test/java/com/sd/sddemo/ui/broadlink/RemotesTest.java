/*
 * Runs the remote-control screens end to end against the shadowed network SDK and the shared
 * store. The start page leads to the master screen, where remotes are added and opened. The tests
 * also cover relearning a key by long press, renaming a device through the edit screen, and the
 * Wi-Fi setup checks. Each test empties the tables it depends on, and waitFor polls while idling
 * the main looper.
 */
package com.sd.sddemo.ui.broadlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dallalin.ibulter.R;
import com.sd.sddemo.bean.ControllerButtonParam;
import com.sd.sddemo.bean.DeviceInfor;
import com.sd.sddemo.bean.TelecontrollerInfor;
import com.sd.sddemo.ui.ICStartActivity;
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
public class RemotesTest {

	/**
	 * Shared database handle; rows persist between tests unless deleted.
	 */
	private final LBSQLiteDatabase db = SqliteClient.getInstance().getSqLiteDatabase(RuntimeEnvironment.getApplication());

	/**
	 * Polls up to 250 times at 20 ms, idling the main looper each round, then asserts the
	 * condition once more.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/**
	 * Content view of the last popup shown in the application, where the add and edit menus
	 * appear.
	 */
	private static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void theStartPageWithoutATypeOpensTheRemotesWhereAnAcRemoteIsAddedAndOpened() throws Exception {
		// Each table is created if absent and then emptied, so the master screen starts with no
		// devices and no remotes.
		db.creatTable(DeviceInfor.class);
		db.delete(DeviceInfor.class, null);
		db.creatTable(TelecontrollerInfor.class);
		db.delete(TelecontrollerInfor.class, null);
		ICStartActivity start = Robolectric.buildActivity(ICStartActivity.class).setup().get();
		// With no type extra, the entry button must start the master screen.
		start.findViewById(R.id.bt_entry).performClick();
		Intent entry = shadowOf(start).getNextStartedActivity();
		assertEquals(MasterControlActivity.class.getName(), entry.getComponent().getClassName());

		// The master screen is built from the very intent the start page sent, so any extras it
		// carried are seen.
		final MasterControlActivity master = Robolectric.buildActivity(MasterControlActivity.class, entry).setup().get();
		waitFor(() -> !db.query(DeviceInfor.class, false, null, null, null, null, null).isEmpty());
		master.findViewById(R.id.layout_add_yk).performClick();
		latestPopup().findViewById(R.id.bt_templet_kt).performClick();
		waitFor(() -> master.getString(R.string.sd_broadlink_add_device_success).equals(ShadowToast.getTextOfLatestToast()));
		// The grid lists the single remote, named after the air-conditioner template.
		GridView grid = master.findViewById(R.id.gv_yk_list);
		assertEquals(1, grid.getAdapter().getCount());
		TelecontrollerInfor remote = (TelecontrollerInfor) grid.getAdapter().getItem(0);
		assertEquals(master.getString(R.string.sd_broadlink_kt), remote.getName());

		// Clears earlier toasts so the wait below sees the one raised by opening the remote.
		ShadowToast.reset();
		grid.performItemClick(null, 0, 0);
		waitFor(() -> master.getString(R.string.sd_broadlink_success_into).equals(ShadowToast.getTextOfLatestToast()));
		Intent open = shadowOf(master).getNextStartedActivity();
		assertEquals(KTTelecontrolActivity.class.getName(), open.getComponent().getClassName());
		// The opened screen gets the remote's id and the device mac; -1 marks a missing id.
		assertEquals(remote.getId(), open.getIntExtra("telecontrol_id", -1));
		assertEquals(ShadowBLNetwork.MAC, open.getStringExtra("mac"));
	}

	@Test
	public void aCustomRemoteOpensTheButtonListScreenFromTheGridAndTheList() throws Exception {
		db.creatTable(DeviceInfor.class);
		db.delete(DeviceInfor.class, null);
		db.creatTable(TelecontrollerInfor.class);
		db.delete(TelecontrollerInfor.class, null);
		final MasterControlActivity master = Robolectric.buildActivity(MasterControlActivity.class).setup().get();
		waitFor(() -> !db.query(DeviceInfor.class, false, null, null, null, null, null).isEmpty());
		master.findViewById(R.id.layout_add_yk).performClick();
		// The custom template, unlike the air-conditioner one, opens the button-list screen.
		latestPopup().findViewById(R.id.bt_templet_ud).performClick();
		waitFor(() -> master.getString(R.string.sd_broadlink_add_device_success).equals(ShadowToast.getTextOfLatestToast()));
		((GridView) master.findViewById(R.id.gv_yk_list)).performItemClick(null, 0, 0);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
		// read it.
		waitFor(() -> shadowOf(master).peekNextStartedActivity() != null);
		assertEquals(TelecontrolActivity.class.getName(), shadowOf(master).getNextStartedActivity().getComponent().getClassName());

		TelecontrollerListView remotes = Robolectric
				.buildActivity(TelecontrollerListView.class, new Intent().putExtra("mac", ShadowBLNetwork.MAC)).setup().get();
		((ListView) remotes.findViewById(R.id.lv_telecontroller)).performItemClick(null, 0, 0);
		assertEquals(TelecontrolActivity.class.getName(), shadowOf(remotes).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theButtonListRemoteOpensWithItsKeyList() {
		// Opened with only a mac and no remote id, the screen must still give its key list an
		// adapter.
		TelecontrolActivity remote = Robolectric
				.buildActivity(TelecontrolActivity.class, new Intent().putExtra("mac", ShadowBLNetwork.MAC)).setup().get();
		assertNotNull(((ListView) remote.findViewById(R.id.listView)).getAdapter());
	}

	@Test
	public void aLongPressRelearnsALearnedKeyAndTheNewCodeIsSent() throws Exception {
		db.creatTable(ControllerButtonParam.class);
		// Only remote 4343's keys are deleted, so its learned key starts from nothing.
		db.delete(ControllerButtonParam.class, "ykqId=4343");
		Intent intent = new Intent().putExtra("telecontrol_id", 4343).putExtra("mac", ShadowBLNetwork.MAC);
		final KTTelecontrolActivity kt = Robolectric.buildActivity(KTTelecontrolActivity.class, intent).setup().get();
		final String learned = kt.getString(R.string.sd_broadlinl_study_success);
		// A click on an unlearned key learns it.
		kt.findViewById(R.id.layout_model).performClick();
		waitFor(() -> learned.equals(ShadowToast.getTextOfLatestToast()));
		String first = db.query(ControllerButtonParam.class, false, "ykqId=4343", null, null, null, null).get(0).getData();

		// Resets toasts so the next wait needs a fresh success toast from the relearn.
		ShadowToast.reset();
		// A long press relearns the key in place: still one row, but holding a different code.
		kt.findViewById(R.id.layout_model).performLongClick();
		waitFor(() -> learned.equals(ShadowToast.getTextOfLatestToast()));
		List<ControllerButtonParam> rows = db.query(ControllerButtonParam.class, false, "ykqId=4343", null, null, null, null);
		assertEquals(1, rows.size());
		assertNotEquals(first, rows.get(0).getData());
		kt.findViewById(R.id.layout_model).performClick();
		// rows holds the row after the relearn, so the click must send the new code.
		waitFor(() -> rows.get(0).getData().equals(ShadowBLNetwork.lastSent));
	}

	@Test
	public void aRenamedDeviceKeepsItsNewNameInTheListAndTheStore() throws Exception {
		db.creatTable(DeviceInfor.class);
		db.delete(DeviceInfor.class, null);
		// Seeds one stored device with status 2, which the list must show without a probe add.
		DeviceInfor stored = new DeviceInfor();
		stored.setMac(ShadowBLNetwork.MAC);
		stored.setName("RM2");
		stored.setStatus(2);
		db.insert(stored);
		final DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		final PullToRefreshListView pull = devices.findViewById(R.id.listView_device);
		final ListView list = pull.getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 1 && pull.getChildAt(0).getVisibility() == View.GONE);

		// Calls the long-click listener directly, which opens the edit popup.
		list.getOnItemLongClickListener().onItemLongClick(list, list, 0, 0);
		latestPopup().findViewById(R.id.bt_update).performClick();
		Intent edit = shadowOf(devices).getNextStartedActivity();
		// the framework hands the next screen a copy of the extras, as a parcel
		Parcel parcel = Parcel.obtain();
		edit.writeToParcel(parcel, 0);
		// Rewinds the parcel so createFromParcel reads from the start.
		parcel.setDataPosition(0);
		final UpdateDeviceActivity update = Robolectric
				.buildActivity(UpdateDeviceActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		parcel.recycle();
		((EditText) update.findViewById(R.id.et_update_device)).setText("客厅空调");
		update.findViewById(R.id.iv_update_device_ok).performClick();
		// The edit screen finishes once the rename is saved.
		waitFor(update::isFinishing);
		assertEquals(update.getString(R.string.sd_broadlink_revise_success), ShadowToast.getTextOfLatestToast());

		// Hands the device list a result for the edit request with code 0 (RESULT_CANCELED) and no
		// data; the list must still show the new name.
		shadowOf(devices).receiveResult(edit, 0, null);
		waitFor(() -> "客厅空调".equals(((DeviceInfor) list.getAdapter().getItem(0)).getName()));
		assertEquals(1, list.getAdapter().getCount());
		// The rename must be in the store too, not only in the adapter.
		List<DeviceInfor> rows = db.query(DeviceInfor.class, false, null, null, null, null, null);
		assertEquals("客厅空调", rows.get(0).getName());
	}

	@Test
	public void wifiSetUpNeedsANetworkNameAndReportsSuccess() throws Exception {
		final SmartConfigActivity config = Robolectric.buildActivity(SmartConfigActivity.class).setup().get();
		EditText ssid = config.findViewById(R.id.et_account);
		((EditText) config.findViewById(R.id.et_password)).setText("12345678");
		// With an empty network name, the button shows the input hint and the screen stays open.
		ssid.setText("");
		config.findViewById(R.id.button_config).performClick();
		assertEquals(config.getString(R.string.sd_broadlink_smartconfig_input_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(config.isFinishing());

		ssid.setText("HomeWiFi");
		config.findViewById(R.id.button_config).performClick();
		// With a name given, the setup reports success and the screen finishes.
		waitFor(config::isFinishing);
		assertEquals(config.getString(R.string.sd_broadlink_smartconfig_success), ShadowToast.getTextOfLatestToast());
	}
}
