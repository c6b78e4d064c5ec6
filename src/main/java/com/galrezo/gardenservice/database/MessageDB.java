package com.galrezo.gardenservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地收到的消息，按发送者（uid 的字符串）统计未读数。
 * 每条收到的消息一行（fromUid, isNew=1）；打开与该发送者的对话时清零。
 */
public class MessageDB extends SQLiteOpenHelper {

	public static final String TABLE_MESSAGE = "message";
	public static final String FROM_UID = "fromUid";
	public static final String IS_NEW = "isNew";
	final static String DATABASE_NAME = "message.db";
	private static int DATABASE_VERSION = 1;

	public MessageDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_MESSAGE + "(" + FROM_UID + " TEXT ," + IS_NEW
				+ " INT" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		onCreate(db);
	}

	/**
	 * 该发送者的未读条数
	 */
	public int getNewCount(String fromUid) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_MESSAGE
				+ " WHERE " + FROM_UID + "=? AND " + IS_NEW + "=1", new String[] { fromUid });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 该发送者的消息全部标为已读
	 */
	public void clearNewCount(String fromUid) {
		ContentValues values = new ContentValues();
		values.put(IS_NEW, 0);
		getWritableDatabase().update(TABLE_MESSAGE, values, FROM_UID + "=?",
				new String[] { fromUid });
	}
}
