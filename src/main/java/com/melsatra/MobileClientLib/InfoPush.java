package com.melsatra.MobileClientLib;

/**
 * Plain data for the push channel the core registers for a user; IMobUser unpacks the four
 * fields into its native calls.
 */
public class InfoPush
{
    public int             dwUserID           ;            ///< 用户ID
    public int             OS                 ;            ///< 手机系统(1-Android)
    public int             Language           ;            ///< 语言(0-中文)
    public String          Token              ;            ///< 推送通道ID

    public InfoPush(int iUserID, int iOS, int iLanguage, String strToken)
    {
        this.dwUserID = iUserID;
        this.OS = iOS;
        this.Language = iLanguage;
        this.Token = strToken;
    }
}
