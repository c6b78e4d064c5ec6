/*
 * Maps the integer status codes used by the HTTP classes to Chinese messages. Sixteen public
 * constants, numbered 1 through 16, name the outcomes. A static initializer fills a map keyed by
 * each code's decimal string, and getErrorMessage looks a code up there.
 */
package com.sd.sddemo.util.http;

import java.util.HashMap;

public class HttpException {

    /** 完成 */
    public static final int OK = 1;
    /** 连接错误(没有网络或者找不到服务器) */
    public static final int CONNECT_ERROR = 2;
    /**请求错误*/
    public static final int REQUEST_ERROR = 3;
    /**连接超时*/
    public static final int CONNECT_TIME_OUT = 4;
    /**服务器响应超时*/
    public static final int READ_TIME_OUT = 5;
    /**安全错误*/
    public static final int SECURITY_ERROR = 6;
    /** 未知错误, 其它HTTP异常，具體情況不明 */
    public static final int UNKNOW_HTTP_ERROR = 7;
    /** 用户取消 */
    public static final int USER_CANCEL = 8;
    /**服务端异常*/
    public static final int SERVER_ERROR = 9;
    /**找不到服务器*/
    public static final int NOT_RESOLVE_SERVER = 10;
    /**服务器维护中*/
    public static final int SERVER_VINDICATION = 11;
    /**URL连接地址有误*/
    public static final int URL_ERROR = 12;
    /**DNS域名解析错误*/
    public static final int DNS_PARSE_ERROR = 13;
    /**文件不存在*/
    public static final int FILE_NOT_FOUND_EXCEPTION = 14;
    /**请求格式错误*/
    public static final int PROTOCOL_EXCEPTION = 15;
    /**文件已存在*/
    public static final int FIEL_EXIST = 16;

    /**
     * Keys are decimal strings such as "9", not boxed ints, so every put and every lookup must go
     * through getString to match.
     */
    private static final HashMap<String, String> errorMap = new HashMap<String, String>();

    static {
        // Runs once when the class loads, before any getErrorMessage call can happen, and adds
        // exactly one entry for each of the sixteen constants.
        errorMap.put(getString(OK), "完成");
        errorMap.put(getString(CONNECT_ERROR), "连接错误(没有网络或者找不到服务器)");
        errorMap.put(getString(REQUEST_ERROR), "请求错误");
        errorMap.put(getString(CONNECT_TIME_OUT), "连接超时");
        errorMap.put(getString(READ_TIME_OUT), "服务器响应超时");
        errorMap.put(getString(SECURITY_ERROR), "安全错误");
        errorMap.put(getString(UNKNOW_HTTP_ERROR), "未知错误");
        errorMap.put(getString(USER_CANCEL), "用户取消了请求");
        errorMap.put(getString(SERVER_ERROR), "服务端异常");
        errorMap.put(getString(NOT_RESOLVE_SERVER), "找不到服务器");
        errorMap.put(getString(SERVER_VINDICATION), "服务器维护中");
        errorMap.put(getString(URL_ERROR), "连接地址有误");
        errorMap.put(getString(DNS_PARSE_ERROR), "DNS域名解析错误");
        errorMap.put(getString(FILE_NOT_FOUND_EXCEPTION), "你访问的文件不存在");
        errorMap.put(getString(PROTOCOL_EXCEPTION), "请求格式错误");
        errorMap.put(getString(FIEL_EXIST), "文件已存在");
    }

    private static String getString(int exception) {
        return String.valueOf(exception);
    }

    public static String getErrorMessage(int exception) {

        // Returns null for any int that is not one of the constants, such as 0 or 17. Callers that
        // concatenate the result into log text then print "null".
        return (null != errorMap && errorMap.containsKey(getString(exception)))? errorMap.get(getString(exception)) : null;
    }
}
