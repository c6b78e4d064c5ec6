/*
 * Checks that LBSQLiteDatabase maps bean fields to columns. Remote-control buttons are inserted,
 * then filtered and ordered by raw where and order-by strings, updated, and deleted, including
 * after the shared database was closed. A device parsed with Gson is stored, read back with every
 * field, and updated by its mac.
 */
package com.sd.sddemo.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.sd.sddemo.bean.ControllerButtonParam;
import com.sd.sddemo.bean.DeviceInfor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LBSQLiteDatabaseTest {

	/**
	 * The database comes from the SqliteClient singleton, so both tests share it and each one
	 * clears its own table first.
	 */
	private final LBSQLiteDatabase db = SqliteClient.getInstance().getSqLiteDatabase(RuntimeEnvironment.getApplication());

	/**
	 * The button name is derived from its id: btId 1 gives 按键1, which the query assertions read
	 * back.
	 */
	private static ControllerButtonParam button(int ykqId, int btId, String data) {
		ControllerButtonParam param = new ControllerButtonParam();
		param.setYkqId(ykqId);
		param.setBtId(btId);
		param.setBtName("按键" + btId);
		param.setData(data);
		return param;
	}

	@Test
	public void learnedButtonsInsertQueryUpdateAndDeleteByTheirColumns() {
		db.creatTable(ControllerButtonParam.class);
		assertTrue(db.hasTable(ControllerButtonParam.class));
		db.delete(ControllerButtonParam.class, null);
		ControllerButtonParam power = button(1000, 1, "2600'0d");
		db.insert(power);
		db.insert(button(1000, 3, "old"));
		db.insert(button(1001, 3, "other"));

		// The where clause keeps remote 1000's two rows, and ordering by btId puts button 1 before
		// button 3.
		List<ControllerButtonParam> list = db.query(ControllerButtonParam.class, false, "ykqId=1000", null, null, "btId", null);
		assertEquals(2, list.size());
		// The apostrophe in the data round-trips, so insert copes with quotes inside values.
		assertEquals("2600'0d", list.get(0).getData());
		assertEquals("按键1", list.get(0).getBtName());
		assertEquals(3, list.get(1).getBtId());

		// update returns the number of rows changed. Only remote 1000's button 3 matches, so
		// remote 1001's button 3 keeps "other".
		assertEquals(1, db.update(button(1000, 3, "relearned"), "ykqId=1000 AND btId=3"));
		assertEquals("relearned", db.query(ControllerButtonParam.class, false, "ykqId=1000 AND btId=3", null, null, null, null).get(0).getData());
		assertEquals("other", db.query(ControllerButtonParam.class, false, "ykqId=1001", null, null, null, null).get(0).getData());

		// a rename screen closes the shared database; the next caller still gets it
		db.close();
		// Deleting the bean itself removes exactly its row, leaving one row for remote 1000.
		assertEquals(1, db.delete(power));
		assertEquals(1, db.query(ControllerButtonParam.class, false, "ykqId=1000", null, null, null, null).size());
		// Deleting by where clause removes remote 1001's row, so the table ends with remote 1000's
		// button 3 only.
		assertEquals(1, db.delete(ControllerButtonParam.class, "ykqId=1001"));
		assertEquals(1, db.query(ControllerButtonParam.class, false, null, null, null, null, null).size());
	}

	@Test
	public void probedDeviceKeepsItsFieldsAndIsUpdatedByMac() {
		db.creatTable(DeviceInfor.class);
		db.delete(DeviceInfor.class, null);
		DeviceInfor device = new Gson().fromJson(
				"{\"mac\":\"b4:43:0d:38:a1:07\",\"type\":\"RM2\",\"name\":\"客厅\",\"lock\":1,\"id\":5,\"subdevice\":0,\"key\":\"9a7d\"}",
				DeviceInfor.class);
		// Status is set after parsing, so the stored row holds a value that was not in the JSON
		// text.
		device.setStatus(2);
		db.insert(device);
		// Inserting the same bean twice stores two identical rows; the distinct query below folds
		// them into one.
		db.insert(device);

		List<DeviceInfor> stored = db.query(DeviceInfor.class, true, null, null, null, null, null);
		assertEquals(1, stored.size());
		DeviceInfor back = stored.get(0);
		assertEquals("RM2", back.getType());
		assertEquals("9a7d", back.getKey());
		assertEquals(1, back.getLock());
		assertEquals(2, back.getStatus());

		back.setStatus(0);
		// sqlEscapeString quotes the mac, giving mac='b4:43:0d:38:a1:07'. Both copies match, so
		// get(1) reads the second copy and still sees status 0.
		db.update(back, "mac=" + DatabaseUtils.sqlEscapeString(back.getMac()));
		assertEquals(0, db.query(DeviceInfor.class, false, "mac='b4:43:0d:38:a1:07'", null, null, null, null).get(1).getStatus());
	}
}
