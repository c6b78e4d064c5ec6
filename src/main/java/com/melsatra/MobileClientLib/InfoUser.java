package com.melsatra.MobileClientLib;

/**
 * Plain data for one intercom account, as the core reports it on login and in a device's
 * authorised-user list (userid, username, userno).
 */
public class InfoUser
{
    public int             dwUserID           ;            ///< 用户ID
    public String          UserName           ;            ///< 用户名(登录名)
    public byte[]          UserPassword       ;            ///< 用户密码
    public String          UserNo             ;            ///< 用户号码

    public InfoUser(int iUserID, String strUserName, byte[] bUserPassword, String strUserNo)
    {
        this.dwUserID = iUserID;
        this.UserName = strUserName;
        this.UserPassword = bUserPassword;
        this.UserNo = strUserNo;
    }
}
