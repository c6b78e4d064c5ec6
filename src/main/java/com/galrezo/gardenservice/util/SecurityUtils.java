/*
 * Keeps one process-wide login flag, false until setLogin is called; the field is also public.
 */
package com.galrezo.gardenservice.util;

/**
 * 安全框架工具类
 * 
 * 
 */
public class SecurityUtils {

	public static boolean isLogin = false;
	
	public static boolean isLogin() {
		return isLogin;
	}

	public static void setLogin(boolean isLogin) {
		SecurityUtils.isLogin = isLogin;
	}
}
