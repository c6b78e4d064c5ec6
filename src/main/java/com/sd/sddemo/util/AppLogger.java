/*
 * Thin wrapper over android.util.Log that writes under one fixed tag and prefixes each message
 * with the class and method that called the logger, taken from the stack. While DEBUG is true
 * every method logs. Only the two e methods ignore DEBUG and log always.
 */
package com.sd.sddemo.util;

import android.util.Log;

public class AppLogger {


	 public static final boolean DEBUG = true;

	 private AppLogger() {
	 }

	 protected static final String TAG = "weiciyuan";

	 public static void v(String msg) {
	 if (DEBUG)
	 Log.v(TAG, buildMessage(msg));
	 }

	 public static void v(String msg, Throwable thr) {
	 if (DEBUG)
	 Log.v(TAG, buildMessage(msg), thr);
	 }
	 /**
	  * Unlike the other methods, this one uses the tag "debug" and logs msg without the caller
	  * prefix.
	  */
	 public static void d(String msg) {
		 if (DEBUG)
		 Log.d("debug", msg);
		 }

		 public static void d(String msg, Throwable thr) {
		 if (DEBUG)
		 Log.d(TAG, buildMessage(msg), thr);
		 }
	 public static void i(String msg) {
	 if (DEBUG)
	 Log.i(TAG, buildMessage(msg));
	 }

	 public static void i(String msg, Throwable thr) {
	 if (DEBUG)
	 Log.i(TAG, buildMessage(msg), thr);
	 }
	 
	 public static void e(String msg) {
		Log.e(TAG, buildMessage(msg));
	}

	 public static void w(String msg) {
	 if (DEBUG)
	 Log.w(TAG, buildMessage(msg));
	 }

	     public static void w(String msg, Throwable thr) {
	     if (DEBUG)
	     Log.w(TAG, buildMessage(msg), thr);
	     }
	     
	    /**
	     * Logs only the caller prefix with an empty message, followed by the throwable.
	     */
	    public static void w(Throwable thr) {
	    if (DEBUG)
	    Log.w(TAG, buildMessage(""), thr);
	    }

	     public static void e(String msg, Throwable thr) {
	     Log.e(TAG, buildMessage(msg), thr);
	     }

	 protected static String buildMessage(String msg) {
	 // Index 2 skips buildMessage (frame 0) and the AppLogger method that called it (frame 1).
	 // That lands on the code that called the logger, so buildMessage must be called straight from
	 // a public logging method, or the prefix names the wrong frame.
	 StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
	
	 return new StringBuilder().append(caller.getClassName()).append(".").append(caller.getMethodName()).append("(): ").append(msg).toString();
	 }
}
