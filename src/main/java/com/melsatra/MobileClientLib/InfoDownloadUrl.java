/*
 * Plain record for one downloadable file: device name, room, size, recording reason, file type,
 * timestamp and URL. The int constants name the code values used for nFileType and nRecReason, and
 * the constructor stores every argument as given.
 */
package com.melsatra.MobileClientLib;

public class InfoDownloadUrl
{
    ///RecReason reason = Unknow,Unlock_Mob,Unlock_Card, Unlock_Wifi, Unlock_TmpPwd, Unlock_Pwd, Call_ing

    public final static int  FileType_jpg = 1;
    public final static int  FileType_mp4 = 11;
    public final static int  FileType_avi = 12;


    public String   deviceName; //设备名
    public String roomValue;
    public int    nSize;
    public int    nRecReason; //file reason
    public int    nFileType;
    public String   timeStamp;
    public String   url;

    public final static int  RecReason_Unknown = 0;
    public final static int  RecReason_Unlock_Mob = 1;
    public final static int  RecReason_Unlock_Card = 2;
    public final static int  RecReason_Unlock_Wifi = 3;
    public final static int  RecReason_Unlock_TmpPwd = 4;
    public final static int  RecReason_Unlock_Pwd = 5;
    /**
     * Reason codes jump from 5 to 10; no constants are defined for 6 through 9.
     */
    public final static int  RecReason_Call_ing = 10;

    public InfoDownloadUrl(String strDeviceName
            ,String roomValue
            ,int nSize
            ,int nRecReason
            ,int nFileType
            ,String strTimeStamp
            ,String strUrl
    )
    {
        this.deviceName = strDeviceName;
        this.roomValue = roomValue;
        this.nSize = nSize;
        this.nRecReason = nRecReason;
        this.nFileType = nFileType;
        this.timeStamp = strTimeStamp;
        this.url = strUrl;
    };
};
