/*
 * Singleton that lazily creates a database pool from the first context it receives and caches the
 * first database taken from that pool; contexts passed on later calls are ignored.
 */
package com.sd.sddemo.util.db;

import android.content.Context;

/**
 * Sqlite database client
 * 
 *
 */
public class SqliteClient {
	private static LBSQLiteDatabase mLbsqLiteDatabase;
	private static SqliteClient sqClient;
	private static LBSQLiteDatabasePool mSQLiteDatabasePool;
	
	public static synchronized SqliteClient getInstance() {
		if (sqClient == null) {
			sqClient = new SqliteClient();
		}
		return sqClient;
	}
	
	private SqliteClient() {
		
	}
	
	public LBSQLiteDatabasePool getSQLiteDatabasePool(Context context) {
		if (mSQLiteDatabasePool == null) {
			mSQLiteDatabasePool = LBSQLiteDatabasePool.getInstance(context);
			// createPool runs only once, when the pool is first created here.
			mSQLiteDatabasePool.createPool();
		}
		return mSQLiteDatabasePool;
	}
	
	/**
	 * Replacing the pool does not reset a database already cached by getSqLiteDatabase.
	 */
	public void setSQLiteDatabasePool(LBSQLiteDatabasePool sqliteDatabasePool) {
		mSQLiteDatabasePool = sqliteDatabasePool;
	}
	
	public LBSQLiteDatabase getSqLiteDatabase(Context mContext) {
		if (mLbsqLiteDatabase == null) {
			mLbsqLiteDatabase = getSQLiteDatabasePool(mContext).getSQLiteDatabase();
		}
		return mLbsqLiteDatabase;
	}
}
