/*
 * Wraps the local SQLite database as a store of shops. OpenDataBase creates the helper and opens a
 * writable database, which insertShopInfo, getShops and clearshop then use, and CloseDataBase
 * releases both. Calls to those three methods therefore belong between OpenDataBase and
 * CloseDataBase. Each shop is stored as one row, read back into a new Shop object, and clearshop
 * empties the table by recreating it.
 */
package com.galrezo.gardenservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrezo.gardenservice.model.Shop;

import java.util.ArrayList;
import java.util.List;

public class DBHandle {

    private Context mContext;
    private SQLiteDatabase database;
    private DBHelper dbHelper;

    public DBHandle(Context context) {
        this.mContext = context;
    }

    public void OpenDataBase() {
        dbHelper = new DBHelper(mContext);
        database = dbHelper.getWritableDatabase();
    }

    public void CloseDataBase() {
        database.close();
        dbHelper.close();
    }

    /**
     * Inserts one row per shop, in list order, without checking for existing ids, so inserting the
     * same list twice leaves each shop stored twice. An empty list inserts nothing.
     */
    public void insertShopInfo(List<Shop> list) {
        Shop shop;
        if (list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {

                shop = list.get(i);
                ContentValues cv = new ContentValues();
                cv.put(DBHelper.SHOP_ID, shop.getShopId());
                cv.put(DBHelper.SHOP_NAME, shop.getShopName());
                cv.put(DBHelper.CREATETIME, shop.getCreatedTime());
                cv.put(DBHelper.SHOP_ADDRESS, shop.getShopAddress());
                cv.put(DBHelper.SHOPDESC, shop.getShopDesc());
                cv.put(DBHelper.SHOPDISTANCE, shop.getShopDistance());
                cv.put(DBHelper.SHOPTYPE, shop.getShopType());
                cv.put(DBHelper.ISFAV, shop.getIsFav());
                cv.put(DBHelper.LOGOURL, shop.getLogoUrl());
                cv.put(DBHelper.PHONENYMBER, shop.getPhoneNumber());
                cv.put(DBHelper.SHOPSIGNATURE, shop.getSignature());
                cv.put(DBHelper.DISCOUNT, shop.getDiscount());
                database.insert(DBHelper.TABLE_SHOP, null, cv);
            }
        }

    }

    public ArrayList<Shop> getShops() {
        ArrayList<Shop> shops = new ArrayList<Shop>();
        // Columns are looked up by name, so the column order in shopTable does not affect this
        // read.
        Cursor cu = database.rawQuery("select * from " + DBHelper.TABLE_SHOP,
                null);
        while (cu.moveToNext()) {
            Shop s = new Shop();
            s.setCreatedTime(cu.getString(cu
                    .getColumnIndex(DBHelper.CREATETIME)));
            s.setLogoUrl(cu.getString(cu.getColumnIndex(DBHelper.LOGOURL)));
            s.setPhoneNumber(cu.getString(cu
                    .getColumnIndex(DBHelper.PHONENYMBER)));
            s.setShopAddress(cu.getString(cu
                    .getColumnIndex(DBHelper.SHOP_ADDRESS)));
            s.setShopDesc(cu.getString(cu.getColumnIndex(DBHelper.SHOPDESC)));
            s.setShopDistance(cu.getInt(cu
                    .getColumnIndex(DBHelper.SHOPDISTANCE)));
            s.setShopId(cu.getLong(cu.getColumnIndex(DBHelper.SHOP_ID)));
            s.setShopName(cu.getString(cu.getColumnIndex(DBHelper.SHOP_NAME)));
            s.setShopType(cu.getString(cu.getColumnIndex(DBHelper.SHOPTYPE)));
            s.setSignature(cu.getString(cu
                    .getColumnIndex(DBHelper.SHOPSIGNATURE)));
            s.setDiscount(cu.getInt(cu.getColumnIndex(DBHelper.DISCOUNT)));
            // The favorite flag is stored as text. Exactly "0" reads as false, and any other value
            // reads as true.
            if (cu.getString(cu.getColumnIndex(DBHelper.ISFAV)).equals("0")) {
                s.setIsFav(false);
            } else
                s.setIsFav(true);

            shops.add(s);
        }
        cu.close();
        return shops;
    }

    /**
     * Drops the shop table and recreates it empty from shopTable, which removes every stored shop.
     * The activity table is left untouched.
     */
    public void clearshop() {
        database.execSQL("DROP TABLE IF EXISTS shop");
        database.execSQL(DBHelper.shopTable());
    }

}
