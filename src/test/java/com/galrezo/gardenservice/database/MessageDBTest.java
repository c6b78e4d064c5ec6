/*
 * Checks MessageDB's per-sender unread counts. Rows go straight into the message table, and the
 * counts are read back per sender. Clearing one sender must leave the others alone, and new
 * arrivals after a clear are counted again from scratch.
 */
package com.galrezo.gardenservice.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDBTest {

	@Test
	public void countsAndClearsUnreadMessagesPerSender() {
		MessageDB db = new MessageDB(RuntimeEnvironment.getApplication());
		receive(db, "7");
		receive(db, "7");
		receive(db, "8");
		assertEquals(2, db.getNewCount("7"));
		assertEquals(1, db.getNewCount("8"));
		// A sender with no rows at all counts as zero rather than failing.
		assertEquals(0, db.getNewCount("9"));

		db.clearNewCount("7");
		assertEquals(0, db.getNewCount("7"));
		assertEquals(1, db.getNewCount("8"));
		// After clearing, one new arrival brings the count back to one, so a clear affects only
		// the rows that existed when it ran.
		receive(db, "7");
		assertEquals(1, db.getNewCount("7"));
		db.close();
	}

	/** a message arriving from a sender, as the push receiver stores it */
	private void receive(MessageDB db, String fromUid) {
		// Only the sender id and the new flag are set; every other column is left unset.
		ContentValues values = new ContentValues();
		values.put(MessageDB.FROM_UID, fromUid);
		values.put(MessageDB.IS_NEW, 1);
		db.getWritableDatabase().insert(MessageDB.TABLE_MESSAGE, null, values);
	}
}
