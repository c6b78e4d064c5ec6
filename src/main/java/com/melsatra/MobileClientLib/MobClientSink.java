package com.melsatra.MobileClientLib;

import java.util.ArrayList;

/**
 * Holds the callback interfaces of the native client. Each method returns an int. Only
 * IMobUserSink is relayed by IMobUser, which returns -1 when no sink is set.
 */
public interface MobClientSink {

    /**
     * Requests on IMobUser only send a message; results come back through the matching callback:
     * GetList to OnDeviceList and OnGroupList, AddDevice to OnAddDevice, DelDevice to OnDelDevice,
     * SetDeviceName to OnSetDeviceName, GetDeviceUserInfo to OnGetDeviceUserInfo, AddDeviceUser
     * and AddDeviceUser2 to their callbacks, SdkTunnel to OnSdkTunnel, SetPushInfo to
     * OnSetPushInfo, GetDownloadUrls to OnGetDownloadUrls. IMobUser passes its status code
     * unchanged as the nReason here. Every callback receives the IMobUser that raised it as
     * sender, so one sink can serve several users.
     */
    public static interface IMobUserSink {
        /*
         *功能说明：连接成功事件 <br>
         *input: <br>
         *output: <br>
         */
        int OnConnect(IMobUser sender);

        /*
        *功能说明：认证结果(如果要获取设备列表需要在认证事件之后调用GetList等相关函数) <br>
        *input： <br>
            * IMobUser sender 发送者 <br>
            * InfoUser user 用户信息 <br>
        *output: <br>
        */
        int OnAuthenticate(IMobUser sender, InfoUser user);

        /*
        *功能说明：收到报警消息 <br>
        *input： <br>
            * IMobUser sender 发送者 <br>
            * ArrayList<InfoDevice> 报警设备集合 <br>
        *output: <br>
        */
        int OnAlarm(IMobUser sender, ArrayList<InfoDevice> alarmlist);

        /*
        *功能说明：取消报警消息 <br>
        *input：IMobUser sender 发送者<br>
        *output: <br>
        */
        int OnStopAlarm(IMobUser sender, ArrayList<InfoDevice> alarmlist);

        /*
        *功能说明：接收设备列表结果 <br>
        *input：IMobUser sender 发送者<br>
        *output: <br>
        */
        int OnDeviceList(IMobUser sender, ArrayList<InfoDevice> deviceList);

        /*
        *功能说明：接收设备分组列表结果 <br>
        *input： <br>
            * IMobUser sender 发送者 <br>
            * ArrayList<InfoGroup> 设备分组列表 <br>
        *output: <br>
        */
        int OnGroupList(IMobUser sender, ArrayList<InfoGroup> groupList);

        /*
        *功能说明：收到增量更新通知，需要再次调用 GetList();才能得到最新数据 <br>
        *input：IMobUser sender 发送者 <br>
        *output: <br>
        */
        int OnNewListInfo(IMobUser sender);

        /*
        *功能说明：收到设备实时状态列表 <br>
        *input： <br>
            * IMobUser sender 发送者 <br>
            * ArrayList<InfoDeviceStatus> 设备实时状态列表 <br>
        *output: <br>
        */
        int OnDeviceStatusList(IMobUser sender, ArrayList<InfoDeviceStatus> list);

        /*
        *功能说明：添加设备完成事件 <br>
        *input： <br>
            * IMobUser sender 发送者 <br>
            * int nReason 返回码 <br>
        *output: <br>
        */
        int OnAddDevice(IMobUser sender, int nReason, String username);

        /*
          *功能说明：SDK通道通知 <br>
        *input： <br>
        * IMobUser sender 发送者 <br>
        * int nId 设备ID <br>
        * String resp 返回数据 <br>
        *output: <br>
        */
        int OnSdkTunnel(IMobUser sender, int nId, String resp);

        /*
        *功能说明：删除设备完成事件 <br>
        *input： <br>
        * IMobUser sender 发送者 <br>
        * int nReason 返回码 <br>
        *output: <br>
        */
        int OnDelDevice(IMobUser sender, int nReason);

        /*
        *功能说明：设置设备名称完成事件 <br>
        *input： <br>
        * IMobUser sender 发送者 <br>
        * int nReason 返回码 <br>
        *output: <br>
        */
        int OnSetDeviceName(IMobUser sender, int nReason);

        /*
        *功能说明：接收授权过的用户列表 <br>
        *input： <br>
            * IMobUser sender 发送者 <br>
            * ArrayList<InfoUser> 授权过的用户列表 <br>
        *output: <br>
        */
        int OnGetDeviceUserInfo(IMobUser sender, ArrayList<InfoUser> infoUser);

        /*
        *功能说明：添加设备用户完成事件 <br>
        *input： <br>
            * IMobUser sender 发送者 <br>
            * int nReason 原因 <br>
            * int userid 要授权的用户ID <br>
        *output: <br>
        */
        int OnAddDeviceUser(IMobUser sender, int nReason, int userid);

        /*
        *功能说明：添加设备用户(绑定)完成事件 <br>
        *input： <br>
            * IMobUser sender 发送者 <br>
            * int nReason 原因码 <br>
        *output: <br>
        */
        int OnAddDeviceUser2(IMobUser sender, int nReason);

        /*
        *功能说明：设置完成事件 <br>
        *input： <br>
        * IMobUser sender 发送者 <br>
        *output: <br>
        */
        int OnSetPushInfo(IMobUser sender);

        /*
        *功能说明：错误通知(以下都是基本错误)
            * ServerVersion  服务器版本不一致
            * InternalError  内部错误
            * UnknowError    未知错误
            * OpenSocketError 打开套接字错误(系统错误)
            * ConnectServerError 连接服务器错误(请检查网络连接情况)
            * DisconnectError      连接中断错误
            * HeartbeatError     心跳线程错误
            * ReceiveError       接收数据错误(未找到消息头、内存分配错误、接收数据有错误)
            * AuthenticateError   授权错误(通常是用户名或者密码错误)
            * UserDestoryError    用户被强制销毁(由于版本更新之后无法登陆服务器)
            * DecompressDataError 解压缩数据错误
            * LoginAuthDataOverSize 授权用户数据超上大小
            * HeartbeatReachLimits  达到心跳连接次数
         * IMobUser sender 发送者 <br>
         * int nError 返回码 <br>
        *output: <br>
        */
        int OnUserError(IMobUser sender, int nError);

        /*
        *功能说明：异地登录通知 <br>
        *input： <br>
        * IMobUser sender 发送者 <br>
        * int nType 设备类型：Device_Phone = 0,Device_Computer = 1 <br>
        * String tLoginTime 登录时间<br>
        *output: <br>
        */
        int OnLoginOtherPlace(IMobUser sender, int nType, String tLoginTime);

        /*
        *功能说明：获取下载外链 <br>
        *input： <br>
            * IMobUser sender 发送者 <br>
            * int deviceid 设备ID <br>
            * ArrayList<InfoDownloadUrl> downloadUrls <br>
        *output: <br>
        */
        int OnGetDownloadUrls(IMobUser sender, int deviceid, ArrayList<InfoDownloadUrl> downloadUrls);
    }

    /**
     * Callbacks for one view, each tagged with the IMobView that raised it; nothing in this file
     * relays them. OnConnect reports a status plus connection details, OnConnectInfo the local and
     * remote connection info as a pair, and OnTrafficStatistics the send and receive rates as
     * floats.
     */
    public static interface IMobViewSink {
        /*
        *功能说明：连接成功 <br>
        *input：IMobView sender 发送者 <br>
        *output: <br>
        */
        int OnConnect(IMobView sender, int iStatus, InfoDevConnectSucc info);

        /*
        *功能说明：视频数据 <br>
        *input：IMobView sender 发送者 <br>
        *output: <br>
        */
        int OnVideoData(IMobView sender, InfoMediaData videoData);

        /*
        *功能说明：音频数据 <br>
        *input：IMobView sender 发送者 <br>
        *output: <br>
        */
        int OnAudioData(IMobView sender, InfoMediaData audioData);

        /*
        *功能说明：与设备实现认证成功 <br>
        *input：IMobView sender 发送者 <br>
        *output: <br>
        */
        int OnAuthenticate(IMobView sender, int ErrorCode);

        /*
        *功能说明：播放错误 <br>
        *input：IMobView sender 发送者 <br>
        *output: <br>
        */
        int OnPlayError(IMobView sender, int ErrorCode, String ErrMsg);

        /*
        *功能说明：回放结束 <br>
        *input：IMobView sender 发送者 <br>
        *output: <br>
        */
        int OnPlaybackFinished(IMobView sender);

        /**
         * 功能说明：错误通知(以下都是基本错误
         * 1. InternalError     内部错误
         * 2. UnknowError       未知错误
         * 3. DisconnectError   连接被断开错误（已连接上才断开）
         * 4. HeartbeatError    心跳线程错误
         * 5. ReceiveError      接收数据错误（未找编码头、内存分配错误）
         * 6. DecryptError      解密错误
         * 7. DecompressDataError 解压数据错误
         * 8. HeartbeatReachLimit 心跳连接次数达到上限
         * 9. ConnectP2PError   P2P连接错误
         * 10. ConnectLanError  LAN连接错误
         * 11. ConnectUdpError  UDP连接错误
         * 12. PlayerIsNull     播放器为空
         * 13. WndIsNull        视频容器为空
         * 14. BasicHardError   硬解码错误
         * 15. VideoLost        视频被截断
         */
        int OnViewError(IMobView sender, int ErrorCode);

        /*
        *功能说明：收到设备连接返回信息 <br>
        *input：IMobView sender 发送者 <br>
        *output: <br>
        */
        int OnConnectInfo(IMobView sender, InfoDeviceConnect SelfInfo, InfoDeviceConnect DeviceInfo);

        /*
        *功能说明：流量统计 <br>
        *input：IMobView sender 发送者 <br>
        *output: <br>
        */
        int OnTrafficStatistics(IMobView sender, float fSendRate, float fRecvRate);
    }

    /**
     * Recording lookup narrows in three steps: OnGetDayInfo gives days as yyyyMMdd ints,
     * OnGetHourInfo the hours of one day, and OnGetMinuteInfo the minutes of one hour. Hours and
     * minutes arrive as Byte, which fits 0-23 and 0-59. Volumes in OnGetAudioQuality are shorts,
     * matching DongdongAccount.SetAudioQuality(short). The OnSetupError codes 0x200 to 0x203 are
     * 512 to 515 in decimal, and 0x200 reports a successful search even though it arrives through
     * the error callback.
     */
    public static interface IMobSetupSink {
        /*
        *功能说明：WIFI列表 <br>
        *input： IMobSetup user 发送者<br>
        *input： ArrayList<InfoWifi> wifiList WIFI列表<br>
        *output: <br>
        */
        int OnWifiList(IMobSetup user, ArrayList<InfoWifi> wifiList);

        /*
        *功能说明：读取最近几天的日期 <br>
        *input： IMobSetup user 发送者<br>
            * ArrayList<Integer> 时间列表(yyyyMMdd)<br>
        *output: <br>
        */
        int OnGetDayInfo(IMobSetup user, ArrayList<Integer> dayList);           //读取最近的几天时间信息

        /*
        *功能说明：读取某天对应的小时信息 <br>
        *input： IMobSetup user 发送者<br>
            * int 指定时间(yyyyMMdd)<br>
            * ArrayList<Byte> 有时间数据的时间列表<br>
        *output: <br>
        */
        int OnGetHourInfo(IMobSetup user, int day, ArrayList<Byte> hourList);           //读取某天对应的小时信息

        /*
        *功能说明：读取某天某时对应的分钟信息 <br>
        *input： IMobSetup user 发送者<br>
        *      int day 指定年月日(yyyyMMdd)<br>
            * int hour 指定小时<br>
            * ArrayList byte 有录像文件上传的分钟列表<br>
        *output: <br>
        */
        int OnGetMinuteInfo(IMobSetup user, int day, int hour, ArrayList<Byte> minuteList);  //读取某天某时对应的分钟信息

        /*
        *功能说明：读取设备信息 <br>
        *input： IMobSetup user 发送者<br>
            * InfoDevice device 设备信息<br>
        *output: <br>
        */
        int OnDeviceInfo(IMobSetup user, InfoDevice device);

        /*
        *功能说明：读取亮度,对比度，色度，饱和度等信息 <br>
        *input： IMobSetup user 发送者<br>
            * int nBytes 亮度<br>
            * int nContrast 对比度<br>
            * int nHues 色度<br>
            * int nSaturation 饱和度<br>
        *output: <br>
        */
        int OnGetBCHS(IMobSetup user, int nBytes, int nContrast, int nHues, int nSaturation);

        /*
        *功能说明：读取媒体质量信息 <br>
        *input： IMobSetup user 发送者<br>
            * int iQualityType 编码质量(QualityType_e)<br>
            * int iMediaType 媒体类型(MediaType_e)<br>
        *output: <br>
        */
        int OnGetQuality(IMobSetup user, int iQualityType, int iMediaType);

        /*
        *功能说明：读取音量信息 <br>
        *input： IMobSetup user 发送者<br>
            * short nSpkVolume 喇叭音量<br>
            * short nMicVolume 麦克风音量<br>
        *output: <br>
        */
        int OnGetAudioQuality(IMobSetup user, short nSpkVolume, short nMicVolume);

        /*
        *功能说明：设置AP设置完成 <br>
        *input： IMobSetup user 发送者<br>
            * int nReason 返回码<br>
        *output: <br>
        */
        int OnSetAP(IMobSetup user, int nReason);

        /*
        *功能说明：设置平台WIFI设置完成 <br>
        *input： IMobSetup user 发送者<br>
            * int nReason 返回码<br>
        *output: <br>
        */
        int OnSetPlatformWifi(IMobSetup user, int nReason);

        /*
        *功能说明：忽略平台WIFI设置完成 <br>
        *input： IMobSetup user 发送者<br>
            * int nReason 返回码<br>
        *output: <br>
        */
        int OnForgetPlatformWifi(IMobSetup user, int nReason);

        /*
        *功能说明：错误通知 <br>
            * Success_Search = 0x200,                ///< 搜索成功
            * Error_Search    = 0x201,                ///< 搜索错误
            * Error_OpenRtsp = 0x202,                 ///< 打开RTSP服务错误
            * Error_PlayRtsp = 0x203,                 ///< 播放RTSP流错误
        *input： IMobSetup user 发送者<br>
            * int nErrNo 返回码<br>
        *output: <br>
        */
        int OnSetupError(IMobSetup user, int nErrNo);
    }

    /**
     * Registration callbacks: OnQueryUser, OnSmsAuth and OnSetSecret each report the return code
     * of their own step, while connection, SMS and account-format failures arrive separately in
     * OnRegisterError.
     */
    public static interface IMobRegisterSink {
        /*
        * 功能说明：查询用户状态返回结果 <br>
        *input： IMobRegister user 发送者<br>
            * int nReason 返回码<br>
        *output: <br>
        */
        int OnQueryUser(IMobRegister user, int nReason);

        /*
        *功能说明：注册认证结果 <br>
        *input： IMobRegister user 发送者<br>
            * int nReason 返回码<br>
        *output: <br>
        */
        int OnSmsAuth(IMobRegister user, int nReason);

        /*
        *功能说明：设置密码结果 <br>
        *input： IMobRegister user 发送者<br>
            * int nReason 返回码<br>
        *output: <br>
        */
        int OnSetSecret(IMobRegister user, int nReason);

        /*
        *功能说明：错误通知 <br>
            * ConnectServerError 连接服务器错误
            * InternalError 内部错误
            * UnknowError 未知错误
            * SmsInterfaceError 短信接口错误
            * SmsExpiredError 短信验证码过期
            * SmsWrongError 短信验证码错误
            * UserRegisterError UserNo必须为Email或者Phone
        *input： IMobRegister user 发送者<br>
            * int nErrNo 返回码<br>
        *output: <br>
        */
        int OnRegisterError(IMobRegister user, int nErrNo);
    }
}
