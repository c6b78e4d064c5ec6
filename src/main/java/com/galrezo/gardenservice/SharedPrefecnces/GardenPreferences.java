/*
 * Persists login, account, screen and site settings as key/value pairs in one private preferences
 * file named GardenService. Every getter and setter first calls ensureInit, which opens the file
 * once and keeps the handle in a static field, so later calls reuse it whatever Context they pass.
 * Setters write synchronously with commit, and getters return a fixed default when a key is
 * absent. setSite and getSite move the five site keys into or out of a Site object.
 */
package com.galrezo.gardenservice.SharedPrefecnces;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrezo.gardenservice.model.Site;

public class GardenPreferences {
	
	/**
	 * These key strings name entries in the stored file, so renaming one leaves values saved under
	 * the old name unreadable.
	 */
	static final String UID = "uid";
	static final String IS_FRIST_GET_CARD="isFristGetCard";
	static final String OLD_UID = "old_uid";
	static final String TOKEN = "token";
	static final String DEVICEID ="deviceId";
	static final String IS_LOGIN = "is_login";
	static final String WIDTH = "width";
	static final String HEIGHT = "height";
	static final String IS_FILL_INFO = "isFillInfo";
	static final String ADDRESS_ID = "addressID";
	static final String SITE_ID = "siteID";
	static final String SITE_LOGO = "siteLogo";
	static final String SITE_DESC = "siteDesc";
	static final String IMAGE_SCLASE = "imageScale";
	static final String IS_OWNER = "isowner";
	static final String IS_ACCEPT = "isAccept";
	static final String IS_SETPASS = "isSetpass";
	static final String SHGW_FAVID = "shgw_favID";
	static final String HOUSE_ID = "houseID";//用户默认住址信息id
	static final String SITE_SIGNATURE = "siteSignature";
	static final String DAY_OF_YEAR = "day_of_year";
	static final String LAST_UPDATE = "last_update";
	static final String IS_FIRSTIN = "is_firstin";//第一次进入
	static final String NAME = "name";//账户名
	static final String PWD = "pwd";//密码
	static final String IS_SAVED_HOUSE = "isSavedHouse";
	static final String MONEY_EXIST = "money_exist";
	static final String SITE_Name = "siteName";
	
	
	/**
	 * Opened on first use by ensureInit; being static, it outlives any single Context passed in.
	 */
	private static SharedPreferences mSharedPreferences;

	/**
	 * getSharedPreferences is called with the context given on the first call only; once the
	 * handle exists, later contexts are not used.
	 */
	private static void ensureInit(Context context) {
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences("GardenService", Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * One-way flag: it only ever writes false, so getIsFristGetCard returns true until this is
	 * first called and false afterwards.
	 */
	public static void setIsFristGetCard(Context context){
		ensureInit(context);
		mSharedPreferences.edit().putBoolean(IS_FRIST_GET_CARD, false).commit();
	}
	public static boolean getIsFristGetCard(Context context){
		ensureInit(context);
		return mSharedPreferences.getBoolean(IS_FRIST_GET_CARD, true);
	}

	/**
	 * putLong unboxes uid, so passing a null Long throws NullPointerException; the same holds for
	 * every Long, Boolean or boxed argument below.
	 */
	public static void setUid(Context context, Long uid) {
		ensureInit(context);
		mSharedPreferences.edit().putLong(UID, uid).commit();
	}

	/**
	 * Returns 0 when no uid has been saved.
	 */
	public static Long getUid(Context context) {
		ensureInit(context);
		return mSharedPreferences.getLong(UID, 0L);
	}
	/**
	 * The parameter is named uid but is stored under HOUSE_ID, and getHouseID reads it back with a
	 * default of 0.
	 */
	public static void setHouseID(Context context, Long uid) {
		ensureInit(context);
		mSharedPreferences.edit().putLong(HOUSE_ID, uid).commit();
	}
	public static Long getHouseID(Context context) {
		ensureInit(context);
		return mSharedPreferences.getLong(HOUSE_ID, 0L);
	}
	
	public static void setOldUid(Context context, Long olduid) {
		ensureInit(context);
		mSharedPreferences.edit().putLong(OLD_UID, olduid).commit();
	}

	public static Long getOldUid(Context context) {
		ensureInit(context);
		return mSharedPreferences.getLong(OLD_UID, 0L);
	}

	public static void setToken(Context context, String token) {
		ensureInit(context);
		mSharedPreferences.edit().putString(TOKEN, token).commit();
	}

	public static String getToken(Context context) {
		ensureInit(context);
		return mSharedPreferences.getString(TOKEN, "");
	}

	public static void setDeviceID(Context context, String deviceId) {
		ensureInit(context);
		mSharedPreferences.edit().putString(DEVICEID, deviceId).commit();
	}

	/**
	 * Unlike the other string getters, which fall back to "", this one defaults to "1" when no
	 * device id has been stored.
	 */
	public static String getDeviceID(Context context) {	
		ensureInit(context);
		return mSharedPreferences.getString(DEVICEID, "1");
	}

	public static void setIs_login(Context context, Boolean isLogin) {
		ensureInit(context);
		mSharedPreferences.edit().putBoolean(IS_LOGIN, isLogin).commit();
	}

	public static Boolean Is_login(Context context) {
		ensureInit(context);
		return mSharedPreferences.getBoolean(IS_LOGIN, false);
	}
	
	public static void setWidth(Context context, int width) {
		ensureInit(context);
		mSharedPreferences.edit().putInt(WIDTH, width).commit();
	}

	/**
	 * 480 is returned until setWidth stores a value; getHeight likewise falls back to 800.
	 */
	public static int getWidth(Context context) {
		ensureInit(context);
		return mSharedPreferences.getInt(WIDTH, 480);
	}
	
	public static void setHeight(Context context, int height) {
		ensureInit(context);
		mSharedPreferences.edit().putInt(HEIGHT, height).commit();
	}

	public static int getHeight(Context context) {
		ensureInit(context);
		return mSharedPreferences.getInt(HEIGHT, 800);
	}
	
	public static void setIsFillInfo(Context context,boolean flag){
		ensureInit(context);		
		mSharedPreferences.edit().putBoolean(IS_FILL_INFO,flag).commit();
	}
	
	public static boolean getIsFillInfo(Context context){
		ensureInit(context);
		return mSharedPreferences.getBoolean(IS_FILL_INFO, false);
	}
	
	public static void setAddressID(Context context,Long id){
		ensureInit(context);
		mSharedPreferences.edit().putLong(ADDRESS_ID, id).commit();
	}
	
	public static Long getAddressID(Context context){
		ensureInit(context);
		return mSharedPreferences.getLong(ADDRESS_ID, 0L);
	}
	
	public static void setSiteID(Context context,Long id){
		ensureInit(context);
		mSharedPreferences.edit().putLong(SITE_ID, id).commit();
	}
	
	public static Long getSiteID(Context context){
		ensureInit(context);
		return mSharedPreferences.getLong(SITE_ID, 0L);
	}
	
	public static void setSiteLogo(Context context, String token) {
		ensureInit(context);
		mSharedPreferences.edit().putString(SITE_LOGO, token).commit();
	}

	public static String getSiteLogo(Context context) {
		ensureInit(context);
		return mSharedPreferences.getString(SITE_LOGO, "");
	}
	
	public static void setSiteDesc(Context context, String token) {
		ensureInit(context);
		mSharedPreferences.edit().putString(SITE_DESC, token).commit();
	}

	public static String getSiteDesc(Context context) {
		ensureInit(context);
		return mSharedPreferences.getString(SITE_DESC, "");
	}
	public static void setSiteName(Context context, String token) {
		ensureInit(context);
		mSharedPreferences.edit().putString(SITE_Name, token).commit();
	}

	public static String getSiteName(Context context) {
		ensureInit(context);
		return mSharedPreferences.getString(SITE_Name, "");
	}
	public static void setSiteSignature(Context context, String token) {
		ensureInit(context);
		mSharedPreferences.edit().putString(SITE_SIGNATURE, token).commit();
	}

	public static String getSiteSignature(Context context) {
		ensureInit(context);
		return mSharedPreferences.getString(SITE_SIGNATURE, "");
	}
	
	
	public static void setImageScale(Context context, float token) {
		ensureInit(context);
		mSharedPreferences.edit().putFloat(IMAGE_SCLASE, token).commit();
	}

	/**
	 * The default of 1f is returned until setImageScale stores a value.
	 */
	public static float getImageScale(Context context) {
		ensureInit(context);
		return mSharedPreferences.getFloat(IMAGE_SCLASE, 1f);
	}

	public static void setIsowner(Context context, Boolean isowner) {
		ensureInit(context);
		mSharedPreferences.edit().putBoolean(IS_OWNER, isowner).commit();
	}

	public static Boolean getIsowner(Context context) {
		ensureInit(context);
		return mSharedPreferences.getBoolean(IS_OWNER, false);
	}
	
	/**
	 * Writes IS_ACCEPT; getIsAcc reads the same key with a default of false.
	 */
	public static void setIsAcce(Context context, Boolean isAcc) {
		ensureInit(context);
		mSharedPreferences.edit().putBoolean(IS_ACCEPT, isAcc).commit();
	}
	public static Boolean getIsAcc(Context context) {
		ensureInit(context);
		return mSharedPreferences.getBoolean(IS_ACCEPT, false);
	}

	public static void setIsSetPass(Context context, Boolean isSetPASS) {
		ensureInit(context);
		mSharedPreferences.edit().putBoolean(IS_SETPASS, isSetPASS).commit();
	}
	public static Boolean getMoneyExist(Context context) {
		ensureInit(context);
		return mSharedPreferences.getBoolean(MONEY_EXIST, false);
	}
	public static void setMoneyExist(Context context,boolean exist) {
		ensureInit(context);
		mSharedPreferences.edit().putBoolean(MONEY_EXIST, exist).commit();
	}
	public static Boolean getIsSetPass(Context context) {
		ensureInit(context);
		return mSharedPreferences.getBoolean(IS_SETPASS, false);
	}
	
	public static void setLast(Context context, String last) {
		ensureInit(context);
		mSharedPreferences.edit().putString(LAST_UPDATE, last).commit();
	}

	public static String getLast(Context context) {
		ensureInit(context);
		return mSharedPreferences.getString(LAST_UPDATE, "");
	}
	/**
	 * Defaults to true, as isFristGetCard and is_firstin do; the other boolean flags here default
	 * to false.
	 */
	public static Boolean getIsSavedHouse(Context context) {
		ensureInit(context);
		return mSharedPreferences.getBoolean(IS_SAVED_HOUSE, true);
	}
	
	public static void setIsSavedHouse(Context context,boolean exist) {
		ensureInit(context);
		mSharedPreferences.edit().putBoolean(IS_SAVED_HOUSE, exist).commit();
	}
/**
 * Each nested setter commits on its own, so the five site values are written in five separate
 * commits rather than one.
 */
public static void setSite(Context context,Site site) {
		setSiteID(context, site.getSiteId());
		setSiteName(context, site.getSiteName());
		setSiteLogo(context, site.getLogoUrl());
		setSiteDesc(context, site.getSiteDesc());
		setSiteSignature(context, site.getSignature());
	}	
/**
 * Always returns a new Site: keys never saved come back as 0 for the id and as "" for the four
 * text fields.
 */
public static Site getSite(Context context) {
	Site site=new Site();
	site.setSiteId(getSiteID(context));
	site.setLogoUrl(getSiteLogo(context));
	site.setSiteName(getSiteName(context));
	site.setSiteDesc(getSiteDesc(context));
	site.setSignature(getSiteSignature(context));
	return site;
}
/**
 * Stored as a plain int; getDayOfYear returns 0 when nothing has been saved.
 */
public static void setDayOfYear(Context context, int day){
	ensureInit(context);
	mSharedPreferences.edit().putInt(DAY_OF_YEAR, day).commit();
}
public static int getDayOfYear(Context context){
	ensureInit(context);
	return mSharedPreferences.getInt(DAY_OF_YEAR, 0);
}

/**
 * Returns true until setIsFirstIn stores false.
 */
public static boolean getIsFirstIn(Context context){
	ensureInit(context);
	return mSharedPreferences.getBoolean(IS_FIRSTIN, true);
}
public static void setIsFirstIn(Context context, Boolean is_firstin){
	ensureInit(context);
	mSharedPreferences.edit().putBoolean(IS_FIRSTIN, is_firstin).commit();
}
public static void setName(Context context, String name) {
	ensureInit(context);
	mSharedPreferences.edit().putString(NAME, name).commit();
}

public static String getName(Context context) {	
	ensureInit(context);
	return mSharedPreferences.getString(NAME, "");
}

/**
 * Stored under PWD exactly as given; getPwd returns "" when nothing has been saved.
 */
public static void setPwd(Context context, String pwd) {
	ensureInit(context);
	mSharedPreferences.edit().putString(PWD, pwd).commit();
}

public static String getPwd(Context context) {	
	ensureInit(context);
	return mSharedPreferences.getString(PWD, "");
}

}
