/*
 * Static wrapper over android.util.Log that writes under TAG and prefixes messages with the
 * calling class and method. Verbose, debug and info calls log only while DEBUG is true.
 */
package com.dallalin.microbutler.net.http;

import android.util.Log;

public class AppLogger {
	public final static boolean DEBUG = true; 
	protected final static String TAG = "weiciyuan";

    private AppLogger() {
    }

    //W、e级别Log不需要屏蔽，有助于排查异常
    public static void v(String msg) {
        if (DEBUG) {
            Log.v(TAG, buildMessage(msg));
        }
    }

    public static void v(String msg, Throwable tr) {
        if (DEBUG) {
            Log.v(TAG, buildMessage(msg), tr);
        }
    }

    public static void d(String msg) {
    	if (DEBUG) {
            // Unlike the other methods, this one logs the bare message under the tag "debug", with
            // no caller prefix.
            Log.d("debug", msg);
        }
    }

    public static void d(String msg, Throwable tr) {
    	 if (DEBUG) {
        Log.d(TAG, buildMessage(msg), tr);
    	 }
    }

    public static void i(String msg) {
    	 if (DEBUG) {
        Log.i(TAG, buildMessage(msg));
    	 }
    }

    public static void i(String msg, Throwable tr) {
    	 if (DEBUG) {
        Log.i(TAG, buildMessage(msg), tr);
    	 }
    }

    public static void e(String msg) {
        Log.e(TAG, buildMessage(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, buildMessage(msg));
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, buildMessage(msg), tr);
    }

    public static void w(Throwable tr) {
        Log.w(TAG, buildMessage(""), tr);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, buildMessage(msg), tr);
    }

    protected static String buildMessage(String msg) {
        // Index 2 skips buildMessage and the AppLogger method that called it, so the prefix names
        // the code that called the logger, e.g. "com.x.Foo.bar(): msg".
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
    }
}
