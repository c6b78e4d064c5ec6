/*
 * Keeps one process-wide pool that owns a single SQLiteOpenHelper for the database file and hands
 * out LBSQLiteDatabase wrappers over it. getSQLiteDatabase calls createPool first, so callers need
 * no set-up step before asking for a database.
 */
package com.sd.sddemo.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库连接池：整个进程共用一个SQLiteOpenHelper，表由LBSQLiteDatabase.creatTable按需建立
 */
public class LBSQLiteDatabasePool {

	private static final String DB_NAME = "sddemo.db";
	private static final int DB_VERSION = 1;

	private static LBSQLiteDatabasePool instance;
	private Context context;
	private SQLiteOpenHelper helper;

	public static synchronized LBSQLiteDatabasePool getInstance(Context context) {
		if (instance == null) {
			// The application context is stored so the static instance never holds an Activity.
			instance = new LBSQLiteDatabasePool(context.getApplicationContext());
		}
		return instance;
	}

	private LBSQLiteDatabasePool(Context context) {
		this.context = context;
	}

	public synchronized void createPool() {
		if (helper == null) {
			// onCreate and onUpgrade do nothing here, so a new file starts with no tables and
			// version 1 has no migration.
			helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
	}

	public LBSQLiteDatabase getSQLiteDatabase() {
		createPool();
		// Each call returns a new wrapper, but every wrapper shares the one helper.
		return new LBSQLiteDatabase(helper);
	}
}
