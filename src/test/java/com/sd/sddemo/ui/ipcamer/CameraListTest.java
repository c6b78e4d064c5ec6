/*
 * Seeds two cameras straight into the database, opens the camera list and deletes the first camera
 * through the long-click popup. The adapter, the table and the add prompt's visibility must all
 * reflect the removal.
 */
package com.sd.sddemo.ui.ipcamer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.dallalin.ibulter.R;
import com.sd.sddemo.bean.CameraBean;
import com.sd.sddemo.util.db.LBSQLiteDatabase;
import com.sd.sddemo.util.db.SqliteClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

	@Test
	public void deleteFromTheListMenuRemovesTheCamera() {
		LBSQLiteDatabase db = SqliteClient.getInstance().getSqLiteDatabase(RuntimeEnvironment.getApplication());
		// creatTable runs before delete so the table exists on a fresh database.
		db.creatTable(CameraBean.class);
		db.delete(CameraBean.class, null);
		for (int i = 0; i < 2; i++) {
			CameraBean camera = new CameraBean();
			camera.setId(i);
			// Row 0 gets NativeCaller.DID and 客厅, and row 1 another id and 门口, so the survivor of
			// deleting position 0 can be told apart by name.
			camera.setdId(i == 0 ? NativeCaller.DID : "VSTC000002");
			camera.setName(i == 0 ? "客厅" : "门口");
			camera.setPassword(NativeCaller.PASSWORD);
			db.insert(camera);
		}
		IpcamerMainActivity list = Robolectric.buildActivity(IpcamerMainActivity.class).setup().get();
		ListView cameras = list.findViewById(R.id.listView_ipcamer);
		assertEquals(2, cameras.getAdapter().getCount());

		// Long-clicking position 0 opens a popup whose bt_delete removes that camera from both the
		// adapter and the table.
		cameras.getOnItemLongClickListener().onItemLongClick(cameras, cameras, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bt_delete).performClick();
		assertEquals(1, cameras.getAdapter().getCount());
		assertEquals("门口", ((CameraBean) cameras.getAdapter().getItem(0)).getName());
		assertEquals(1, db.query(CameraBean.class, false, null, null, null, null, null).size());
		// With one camera still listed, the add prompt layout is expected to stay hidden.
		assertEquals(View.GONE, list.findViewById(R.id.layout_add_ipcamer).getVisibility());
	}
}
