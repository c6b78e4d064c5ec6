package com.sd.sddemo.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * URL中最后一个"/"之后的文件名(去掉?之后的参数)
	 */
	public static String getUrlFileName(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		return query >= 0 ? name.substring(0, query) : name;
	}
}
