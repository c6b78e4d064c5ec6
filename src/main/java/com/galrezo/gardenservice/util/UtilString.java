/*
 * Small helpers for toasts, MD5 hex digests, money labels, full-width to half-width text, dp to px
 * and the front activity's name.
 */
package com.galrezo.gardenservice.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.util.TypedValue;
import android.widget.Toast;

/**
 * 字符串与界面小工具
 */
public class UtilString {

	/**
	 * 短提示
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 32位小写十六进制 MD5（UTF-8）
	 */
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, so %032x pads back to 32 digits: a digest
			// starting with byte 0x0a prints as "0a…", not "a…".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this path is not reached in
			// practice.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 金额文字，例如 59.7 → "59.7元"
	 */
	public static String getTotalMoney(double money) {
		// Uses Double.toString, so 60 gives "60.0元" and 10000000 gives "1.0E7元".
		return money + "元";
	}

	/**
	 * 全角转半角，null 原样返回
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space U+3000 becomes an ASCII space.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 1 dp at
		// density 1.5 is 1.5, giving 2.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	/**
	 * 当前前台 Activity 的类名，取不到时为空串
	 */
	public static String getRunningActivityName(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is asked for; its top activity is the one in front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}
}
