/*
 * Serializable value describing one device, as carried in device and alarm lists. It holds the
 * device's identity, parent link, status, names, serial number, password bytes, network details,
 * and its group, alarm and type codes. The nested enums list the named codes that the field
 * comments refer to. Nothing here converts between the numeric fields and those enums.
 */
package com.melsatra.MobileClientLib;

import java.io.Serializable;

public class InfoDevice implements Serializable
{
    /**
     * Fixed serialization version. Changing it makes instances serialized under the old value fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    public int             dwDeviceID         ;            ///< 设备ID
    public int             dwParentID         ;            ///< 父设备ID(0-根设备;!0-从设备)
    public int             dwStatus           ;            ///< 设备状态
    public boolean         IsOnline           ;            ///< 是否在线
    public String          DeviceName         ;            ///< 设备名称
    public String          DeviceSerialNO     ;            ///< 设备序列号(SN)
    /**
     * Kept as raw bytes rather than text. The constructor stores the caller's array reference, so
     * later changes to that array show through this field.
     */
    public byte[]            DevicePassword     ;            ///< 设备密码
    public String          AP_SSID            ;            ///< 设备AP热点信息(用于网络配置)
    public String          StatusMsg          ;            ///< 设备状态消息
    public int             dwGroupType        ;            ///< 设备分组类型(GroupType_e)
    public int             dwAlarmType        ;            ///< 设备的报警类型(AlarmType_e)
    public short           wDeviceMainType    ;            ///< 设备主类型(DeviceTypeMain_e)
    public short           wDeviceSubType     ;            ///< 设备子类型(DeviceTypeSub_e)
    public int             dwCapacity         ;            ///< 设备网络容量(1-手机连接/视频)(2-手机连接/音频)

    public static enum GroupType_e {
        GroupType_Normal         ,                  //普通设备
        GroupType_Link           ,                  //联动设备
    }

    public static enum AlarmType_e {
        AlarmType_NONE           ,                  //无报警
        AlarmType_DI1            ,                  //门磁报警
        AlarmType_DI2            ,                  //红外报警1
        AlarmType_DI3            ,                  //红外报警2
        AlarmType_BTNE           ,                  //系统撤防
        AlarmType_BTNB           ,                  //系统布防
        AlarmType_ONLINE         ,                  //系统上线
        AlarmType_OFFLINE        ,                  //系统下线
        AlarmType_CALL           ,                  //系统呼叫(SOS)
        AlarmType_BODY           ,                  //人体感应报警
    }

    public static enum DeviceTypeMain_e  {
        DeviceTypeMain_GM8126,                      //gm
        DeviceTypeMain_AK3918,                      //aykm
    }

    public static enum DeviceTypeSub_e {
        DeviceTypeSub_Alarm,                      //报警
        DeviceTypeSub_Link,                                  //联动
        DeviceTypeSub_IPC,                        //IPC
    }

    public static enum DeviceType {
        SERVER        ,              //服务器设备
        SERVER_SD     ,              //服务器SD媒体库设备
        SERVER_NAS    ,              //服务器NAS影音设备
        SERVER_NETWORK,              //服务器NETWORK设备
        SERVER_NVR    ,              //服务器NVR影音设备
        LOCAL         ,              //局域网设备
        LOCAL_SD      ,              //局域网SD媒体库设备
        LOCAL_NAS     ,              //局域网NAS影音设备
        LOCAL_NVR     ,              //局域网NVR影音设备
        LOCAL_NETWORK ,              //局域网NETWORK影音设备
        DIRECT        ,              //P2P设备
        DIRECT_SD     ,              //P2P SD媒体库设备
        DIRECT_NAS    ,              //P2P NAS影音设备
        DIRECT_NVR    ,              //P2P NVR影音设备
        DIRECT_NETWORK,              //P2P NETWORK影音设备
    }

    public InfoDevice(int iDeviceID, int iParentID, int iStatus, boolean iIsOnline, String strDeviceName, 
                        String strDeviceSerialNO,byte[] strDevicePassword,String strAP_SSID,int iGroupType,
                        int iAlarmType,short bDeviceMainType,short bDeviceSubType,int dwCapacity,String strStatusMsg)
    {
        this.dwDeviceID = iDeviceID;
        this.dwParentID = iParentID;
        this.dwStatus   = iStatus;
        this.IsOnline   = iIsOnline;
        // new String copies the text and throws NullPointerException on a null argument. The same
        // holds for the serial number and status message below, while AP_SSID and the password are
        // stored as given, null included.
        this.DeviceName = new String(strDeviceName);
        this.DeviceSerialNO = new String(strDeviceSerialNO);
        this.DevicePassword = strDevicePassword;
        this.AP_SSID = strAP_SSID;
        this.StatusMsg = new String(strStatusMsg);
        this.dwGroupType = iGroupType;
        this.dwAlarmType = iAlarmType;
        // The short type codes are stored unchanged, with no check against DeviceTypeMain_e or
        // DeviceTypeSub_e.
        this.wDeviceMainType = bDeviceMainType;
        this.wDeviceSubType = bDeviceSubType;
        this.dwCapacity = dwCapacity;
    };
};
