/*
 * Turns resource names such as "dialog" or "bt_ok" into resource ids at run time, by reflecting on
 * the app's generated R inner classes instead of naming R fields in code. One shared instance
 * finds the drawable, layout, id, anim, style, string, color and dimen classes once. Each get
 * method reads a static int field by name from its class. The UI classes call it on every lookup,
 * including inside click handlers.
 */
package com.sd.sddemo.util;

import android.content.Context;

import java.lang.reflect.Field;

public class ResoureExchange {

	private Context mContext;
	private static ResoureExchange self = null;

	private static Class<?> cDrawable = null;
	private static Class<?> cLayout = null;
	private static Class<?> cId = null;
	private static Class<?> cAnim = null;
	private static Class<?> cStyle = null;
	private static Class<?> cString = null;
	private static Class<?> cColor=null;
	private static Class<?> cDimen=null;

	/**
	 * Only the first caller's context is used, through its application context. Later calls get
	 * the same instance whatever context they pass.
	 */
	public static ResoureExchange getInstance(Context context) {
		if (self == null)
			self = new ResoureExchange(context);
		return self;
	}

	private ResoureExchange(Context context) {
		mContext = context.getApplicationContext();
		// The classes are loaded in order. If one is missing, the exception skips all the ones
		// after it, and those stay null. For example, no R$anim also leaves style, string, color
		// and dimen unset, and their lookups throw.
		try {
			cDrawable = Class.forName(mContext.getPackageName() + ".R$drawable");
			cLayout = Class.forName(mContext.getPackageName() + ".R$layout");
			cId = Class.forName(mContext.getPackageName() + ".R$id");
			cAnim = Class.forName(mContext.getPackageName() + ".R$anim");
			cStyle = Class.forName(mContext.getPackageName() + ".R$style");
			cString = Class.forName(mContext.getPackageName() + ".R$string");
			cColor = Class.forName(mContext.getPackageName() + ".R$color");
			cDimen = Class.forName(mContext.getPackageName() + ".R$dimen");
			if(cColor==null){
				AppLogger.i("cColor==null");
			}
			if(cDimen==null){
				AppLogger.i("cDimen==null");
			}
		} catch (ClassNotFoundException e) {
			AppLogger.e(e.getMessage());
		}
	}

	public int getDrawableId(String resName) {
		return getResId(cDrawable, resName);
	}

	public int getLayoutId(String resName) {
		return getResId(cLayout, resName);
	}

	public int getIdId(String resName) {
		return getResId(cId, resName);
	}

	public int getAnimId(String resName) {
		return getResId(cAnim, resName);
	}

	public int getStyleId(String resName) {
		return getResId(cStyle, resName);
	}
	public int getStringId(String resName) {
		return getResId(cString, resName);
	}
	public int getColorId(String resName) {
		return getResId(cColor, resName);
	}
	public int getDimenId(String resName) {
		return getResId(cDimen, resName);
	}
	/**
	 * Throws IllegalArgumentException when the class was never loaded. Returns -1 when the field
	 * is missing or unreadable, after logging the error.
	 */
	private int getResId(Class<?> resClass, String resName) {
		if (resClass == null) {
			AppLogger.i("getRes(null," + resName + ")");
			throw new IllegalArgumentException("ResClass is not initialized. "
					+ "Please make sure you have added neccessary resources. " +
					"Also make sure you have " + mContext.getPackageName() + ".R$* configured in obfuscation. " + "field=" + resName);
		}
		int resId = -1;
		try {
			Field field = resClass.getField(resName);
			// The fields are static, so getInt ignores its argument. getLayoutId("dialog") returns
			// the value of R.layout.dialog.
			resId = field.getInt(resName);
		} catch (Exception e) {
			AppLogger.e("getRes(" + resClass.getName() + ", " + resName + ")");
			AppLogger.e("Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
			AppLogger.e(e.getMessage());
		}

		return resId;
	}
}
