/*
 * Maps numeric server result codes to Chinese messages for display. Each code is a public static
 * int paired with a message string, and a static block registers every pair in one shared HashMap.
 * General failures use -400 to -503, account and verification-code failures use -1002 to -1016,
 * and success is 0.
 */
package com.galrezo.gardenservice.result;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器错误码
 */
public class ErrorCode {
    /**
     * Filled once, when the class initializes, and read with map.get(code). The static block must
     * stay after the field declarations, because static initializers run in text order and an
     * earlier block would store the default 0 and null values. The codes are not final, so
     * reassigning one later changes the field but not the key already stored here.
     */
    public static Map<Integer, String> map = new HashMap<Integer, String>();

    /**
     * SUCCESS 定义成功的代码和编码
     */
    public static int SUCCESS = 0;

    public static String STR_SUCCESS = "成功";

    /**
     * 通用错误码
     */
    public static int NET_ERROR = -400;

    public static String STR_NET_ERROR = "网络错误,请检查网络配置";

    public static int TOKEN_ERROR = -403;

    public static String STR_TOKEN_ERROR = "token失效";

    public static int SERVER_DATABASE_ERROR = -500;

    public static String STR_SERVER_DATABASE_ERROR = "服务器数据库错误";

    public static int ARGUMENTS_ERROR = -501;

    public static String STR_ARGUMENTS_ERROR = "参数错误";

    public static int SERVER_IO_ERROR = -502;

    public static String STR_SERVER_IO_ERROR = "服务器IO错误";

    public static int DUPLICATION_RECODE_ERROR = -503;

    public static String STR_DUPLICATION_RECODE_ERROR = "数据库重复记录错误";

    /**
     * -用户不存在
     */
    public static int NULL_USER_ERROR = -1002;

    public static String STR_NULL_USER_ERROR = "用户不存在";

    /**
     * 登录密码错误
     */
    public static int LOGIN_PW_ERROR = -1011;

    public static String STR_LOGIN_PW_ERROR = "登录密码错误";

    /**
     * 禁止错误
     */
    public static int FORBID_ERROR = -1012;

    public static String STR_FORBID_ERROR = "禁止错误";

    /**
     * 该手机号码获取的验证码次数超出限制
     */
    public static int PHONE_LIMITED_AUTHCODE_GOTTEN_ERROR = -1013;

    public static String STR_PHONE_LIMITED_AUTHCODE_GOTTEN_ERROR = "获取的验证码次数超出限制";

    /**
     * IP获取验证码次数超出上限
     */
    public static int IP_LIMITED_AUTHCODE_GOTTEN_ERROR = -1014;

    public static String STR_IP_LIMITED_AUTHCODE_GOTTEN_ERROR = "IP获取的验证码次数超出限制";

    /**
     * 验证码错误
     */
    public static int AUTHCODE_ERROR = -1015;

    public static String STR_AUTHCODE_ERROR = "验证码错误";

    /**
     * 手机号码已经被注册
     */
    public static int PHONE_REGISTERED_ERROR = -1016;

    public static String STR_PHONE_REGISTERED_ERROR = "手机号码已经被注册";


    static {
        //通用错误码注册
        map.put(SUCCESS, STR_SUCCESS);

        // Each code must be distinct: a second put with the same key replaces the first message,
        // so a new code equal to an existing one would hide that message.
        map.put(NET_ERROR, STR_NET_ERROR);

        map.put(TOKEN_ERROR, STR_TOKEN_ERROR);

        map.put(SERVER_DATABASE_ERROR, STR_SERVER_DATABASE_ERROR);

        map.put(ARGUMENTS_ERROR, STR_ARGUMENTS_ERROR);

        map.put(SERVER_IO_ERROR, STR_SERVER_IO_ERROR);

        map.put(DUPLICATION_RECODE_ERROR, STR_DUPLICATION_RECODE_ERROR);
        //数据注册
        map.put(NULL_USER_ERROR, STR_NULL_USER_ERROR);

        map.put(LOGIN_PW_ERROR, STR_LOGIN_PW_ERROR);

        map.put(FORBID_ERROR, STR_FORBID_ERROR);

        map.put(PHONE_LIMITED_AUTHCODE_GOTTEN_ERROR, STR_PHONE_LIMITED_AUTHCODE_GOTTEN_ERROR);

        map.put(IP_LIMITED_AUTHCODE_GOTTEN_ERROR, STR_IP_LIMITED_AUTHCODE_GOTTEN_ERROR);

        map.put(AUTHCODE_ERROR,STR_AUTHCODE_ERROR);

        // A code that was never registered returns null.
        map.put(PHONE_REGISTERED_ERROR,STR_PHONE_REGISTERED_ERROR);
    }

}
