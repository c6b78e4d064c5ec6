/*
 * Defines the column names and CREATE statements for the shop and activity tables, and lets
 * SQLiteOpenHelper create both tables in gardenservice.db on first open. Any version change drops
 * both tables and rebuilds them empty, so none of their rows survive an upgrade.
 */
package com.galrezo.gardenservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String TITLE = "activityTitle";
    public static final String VIEWCOUNT = "viewCount";
    public static final String POSTTIME = "postTime";
    public static final String ACTIVITYDESC = "activityDesc";
    public static final String ISFAV = "isfav";
    public static final String USERLOGOURL = "userLogoUrl";
    public static final String USERNAME = "username";
    public static final String ATTACHMENT = "Attachment";
    public static final String CREATETIME = "createTime";
    public static final String LOGOURL = "logUrl";
    public static final String PHONENYMBER = "phoneNumber";
    public static final String SHOPDESC = "shopDesc";
    public static final String SHOPDISTANCE = "shopDistance";
    public static final String SHOPTYPE = "shopType";
    final static String DATABASE_NAME = "gardenservice.db";
    public static final String DISCOUNT = "discount";
    public static final String UID = "uid";
    public static final String SHOPSIGNATURE = "signature";
    public static final String TABLE_ACTIVITY = "activity";
    public static final String TABLE_SHOP = "shop";
    public static final String ACTIVITY_ID = "activityId";
    public static final String SHOP_ID = "shopId";
    public static final String SHOP_NAME = "shopName";
    public static final String SHOP_ADDRESS = "shopAddress";
    /**
     * Raising this number makes the next open call onUpgrade, which wipes both tables.
     */
    private static int DATABASE_VERSION = 5;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Static so that DBHandle.clearshop can rebuild the shop table without a helper instance. The
     * column names here must match the keys DBHandle writes and reads, or those inserts and
     * lookups will not find their columns.
     */
    public static String shopTable() {
        String sql = "CREATE TABLE " + TABLE_SHOP + "(" + SHOP_ID
                + " INT ," + SHOP_NAME + " TEXT ," + SHOP_ADDRESS
                + " TEXT," + LOGOURL + " TEXT ," + SHOPTYPE + " TEXT ,"
                + CREATETIME + " TEXT ," + SHOPDESC + " TEXT ," + PHONENYMBER
                + " TEXT ," + ISFAV + " TEXT ," + SHOPDISTANCE + " INT,"
                + SHOPSIGNATURE + " TEXT ," + DISCOUNT + " INT" + ")";
        return sql;
    }

    /**
     * Every column except activityId and uid is TEXT, including viewCount.
     */
    public String activityTable() {
        String sql = "CREATE TABLE " + TABLE_ACTIVITY + "(" + ACTIVITY_ID
                + " INT ," + TITLE + " TEXT ," + VIEWCOUNT + " TEXT,"
                + POSTTIME + " TEXT ," + ACTIVITYDESC + " TEXT ," + ISFAV
                + " TEXT ," + ATTACHMENT + " TEXT ," + USERNAME + " TEXT ,"
                + USERLOGOURL + " TEXT ," + UID + " INT" + ")";
        return sql;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(shopTable());
        db.execSQL(activityTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped whatever oldVersion and newVersion are, and onCreate then
        // recreates them empty, so existing data is discarded rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIVITY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHOP);
        onCreate(db);
    }

}
