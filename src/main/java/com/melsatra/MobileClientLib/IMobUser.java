/*
 * Wraps one native user session, identified by an integer handle, so Java code can send account
 * and device requests. Each request method passes the handle and its arguments straight to a
 * native call and returns that call's integer code. The class also implements the user callback
 * interface itself. Each callback is forwarded unchanged to the sink given in the constructor or
 * by SetSink. destroy releases the handle, and finalize calls it again as a fallback.
 */
package com.melsatra.MobileClientLib;

import java.util.ArrayList;

public class IMobUser implements MobClientSink.IMobUserSink {
    /**
     * Native handle. 0 means no session is held, either because creation returned 0 or because
     * destroy has already released it.
     */
    int mHandle = 0;
    /**
     * Receiver of forwarded callbacks. It may be null; in that case every callback returns -1 and
     * does nothing else.
     */
    MobClientSink.IMobUserSink mSink = null;
    /**
     * One cache object is created with the user and reused by every GetListCache call.
     */
    IMobListCache mListCache = new IMobListCache();

    public IMobUser(MobClientSink.IMobUserSink sink) {
        mSink = sink;
        // The handle is created here, so each constructed object owns one native user until
        // destroy runs.
        mHandle = nativeCreateUser();

    }

    /**
     * Frees the native user if the owner never called destroy. If destroy already ran, the handle
     * is 0 and this does nothing.
     */
    @Override
    protected void finalize() {
        destroy();
    }

    /**
     * destroy can be called more than once. The first call frees the handle and later calls find 0
     * and return at once.
     */
    public void destroy() {
        if (mHandle != 0) {
            nativeDestroyUser(mHandle);
            // Clearing the handle stops finalize or a repeated destroy from freeing the same
            // native user twice.
            mHandle = 0;
        }
    }

    /**
     * Replaces the callback target. Callbacks that run after this go to the new sink, and passing
     * null turns forwarding off so callbacks return -1.
     */
    public void SetSink(MobClientSink.IMobUserSink sink) {
        mSink = sink;
    }

    public int GetList()
    {
        return nativeGetList(mHandle);
    }

    /**
     * Fetches a fresh cache handle from native code on every call and rebinds the shared cache to
     * it. The same IMobListCache instance is always returned, so references kept from earlier
     * calls also see the new handle.
     */
    public IMobListCache GetListCache()
    {
        int nHandle = nativeGetListCache(mHandle);
        mListCache.SetHandle(nHandle);
        return mListCache;
    }

    /**
     * The push details are unpacked into four plain values for the native call. A null tPush
     * therefore throws NullPointerException before any request is sent.
     */
    public int Login(String serverip, int serverport, String AliasName, String Password,int nType, InfoPush tPush)
    {
        return nativeLogin(mHandle, serverip, serverport, AliasName, Password, nType, tPush.dwUserID, tPush.OS, tPush.Language, tPush.Token);
    }

    public int SdkTunnel(int deviceid, String data,int len)
    {
        return nativeSdkTunnel(mHandle, deviceid, data, len);
    }

    public int GetDownloadUrls(int deviceid)
    {
        return nativeGetDownloadUrls(mHandle, deviceid);
    }

    /**
     * Unpacks InfoPush the same way as Login, so a null tPush fails in the same place.
     */
    public int SetPushInfo(int nType, InfoPush tPush)
    {
        return nativeSetPushInfo(mHandle, nType, tPush.dwUserID, tPush.OS, tPush.Language, tPush.Token);
    }

    public int AddDevice(String devname, String sn, String room)
    {
        return nativeAddDevice(mHandle, devname, sn, room);
    }

    public int SetDeviceName(int deviceid, String name)
    {
        return nativeSetDeviceName(mHandle, deviceid, name);
    }

    public int GetDeviceUserInfo(int deviceid)
    {
        return nativeGetDeviceUserInfo(mHandle, deviceid);
    }

    public int AddDeviceUser(String userno, int deviceid)
    {
        return nativeAddDeviceUser(mHandle, userno, deviceid);
    }

    public int AddDeviceUser2(String devname, int deviceid, String room)
    {
        return nativeAddDeviceUser2(mHandle, devname, deviceid, room);
    }

    public int DelDevice(int userid, int deviceid)
    {
        return nativeDelDevice(mHandle, userid, deviceid);
    }

    public int LanExploreLogin(int deviceid, String username, String password)
    {
        return nativeLanExploreLogin(mHandle, deviceid, username, password);
    }

    public int LanExploreStart()
    {
        return nativeLanExploreStart(mHandle);
    }

    public int LanExploreStop()
    {
        return nativeLanExploreStop(mHandle);
    }

    public int LanExploreFlush()
    {
        return nativeLanExploreFlush(mHandle);
    }

    /**
     * Every callback below follows one pattern. With no sink it returns -1; otherwise it returns
     * whatever the sink returns for the same sender and arguments.
     */
    @Override
    public int OnConnect(IMobUser sender)
    {
        if (mSink == null)
            return -1;
        return mSink.OnConnect(sender);
    }

    @Override
    public int OnAuthenticate(IMobUser sender, InfoUser user)
    {
        if (mSink == null)
            return -1;
        return mSink.OnAuthenticate(sender, user);
    }

    @Override
    public int OnAlarm(IMobUser sender, ArrayList<InfoDevice> devlist)
    {
        if (mSink == null)
            return -1;
        return mSink.OnAlarm(sender, devlist);
    }

    @Override
    public int OnStopAlarm(IMobUser sender, ArrayList<InfoDevice> devlist)
    {
        if (mSink == null)
            return -1;
        return mSink.OnStopAlarm(sender, devlist);
    }

    @Override
    public int OnDeviceList(IMobUser sender, ArrayList<InfoDevice> devlist)
    {
        if (mSink == null)
            return -1;
        return mSink.OnDeviceList(sender, devlist);
    }

    @Override
    public int OnGroupList(IMobUser sender, ArrayList<InfoGroup> devlist) {
        if (mSink == null)
            return -1;
        return mSink.OnGroupList(sender, devlist);
    }

    @Override
    public int OnNewListInfo(IMobUser sender) {
        if (mSink == null)
            return -1;
        return mSink.OnNewListInfo(sender);
    }

    @Override
    public int OnDeviceStatusList(IMobUser sender, ArrayList<InfoDeviceStatus> statuslist)
    {
        if (mSink == null)
            return -1;
        return mSink.OnDeviceStatusList(sender, statuslist);
    }

    @Override
    public int OnAddDevice(IMobUser sender, int nStatusCode, String strMsg)
    {
        if (mSink == null)
            return -1;
        return mSink.OnAddDevice(sender, nStatusCode, strMsg);
    }

    @Override
    public int OnSdkTunnel(IMobUser sender, int deviceid, String data)
    {
        if (mSink == null)
            return -1;
        return mSink.OnSdkTunnel(sender, deviceid, data);
    }

    @Override
    public int OnDelDevice(IMobUser sender, int nStatusCode)
    {
        if (mSink == null)
            return -1;
        return mSink.OnDelDevice(sender, nStatusCode);
    }

    @Override
    public int OnSetDeviceName(IMobUser sender, int nStatusCode)
    {
        if (mSink == null)
            return -1;
        return mSink.OnSetDeviceName(sender, nStatusCode);
    }

    @Override
    public int OnGetDeviceUserInfo(IMobUser sender, ArrayList<InfoUser> userlist)
    {
        if (mSink == null)
            return -1;
        return mSink.OnGetDeviceUserInfo(sender, userlist);
    }

    @Override
    public int OnAddDeviceUser(IMobUser sender, int nStatusCode, int userid)
    {
        if (mSink == null)
            return -1;
        return mSink.OnAddDeviceUser(sender, nStatusCode, userid);
    }

    @Override
    public int OnAddDeviceUser2(IMobUser sender, int nStatusCode)
    {
        if (mSink == null)
            return -1;
        return mSink.OnAddDeviceUser2(sender, nStatusCode);
    }

    @Override
    public int OnSetPushInfo(IMobUser sender)
    {
        if (mSink == null)
            return -1;
        return mSink.OnSetPushInfo(sender);
    }

    @Override
    public int OnUserError(IMobUser sender, int nError)
    {
        if (mSink == null)
            return -1;
        return mSink.OnUserError(sender, nError);
    }

    @Override
    public int OnLoginOtherPlace(IMobUser sender, int nDeviceType, String tTime)
    {
        if (mSink == null)
            return -1;
        return mSink.OnLoginOtherPlace(sender, nDeviceType, tTime);
    }

    @Override
    public int OnGetDownloadUrls(IMobUser sender,int deviceid, ArrayList<InfoDownloadUrl> downloadUrls)
    {
        if (mSink == null)
            return -1;
        return mSink.OnGetDownloadUrls(sender, deviceid, downloadUrls);
    }

    /**
     * Native counterparts of the methods above. Every one except nativeCreateUser takes the handle
     * as its first argument.
     */
    private native int nativeCreateUser();

    private native int nativeDestroyUser(int handle);

    private native int nativeGetList(int handle);

    private native int nativeGetListCache(int handle);

    private native int nativeLogin(int handle, String serverip, int serverport, String AliasName, String Password,int nType, int dwUserID, int OS, int Language, String Token);

    private native int nativeSdkTunnel(int handle, int deviceid, String data,int len);

    private native int nativeGetDownloadUrls(int handle,int deviceid);

    private native int nativeSetPushInfo(int handle, int nType, int dwUserID, int OS, int Language, String Token);

    private native int nativeAddDevice(int handle, String devname, String sn, String room);

    private native int nativeSetDeviceName(int handle, int deviceid, String name);

    private native int nativeGetDeviceUserInfo(int handle, int deviceid);

    private native int nativeAddDeviceUser(int handle, String userno, int deviceid);

    private native int nativeAddDeviceUser2(int handle, String devname, int deviceid, String room);

    private native int nativeDelDevice(int handle, int userid, int deviceid);

    private native int nativeLanExploreLogin(int handle, int deviceid, String username, String password);

    private native int nativeLanExploreStart(int handle);

    private native int nativeLanExploreStop(int handle);

    private native int nativeLanExploreFlush(int handle);

}
