package com.melsatra.MobileClientLib;

import java.util.ArrayList;

/**
 * STAND-IN for the intercom SDK's native list-cache handle: reads, from the core stand-in
 * (MobClientSDK), the last device list or LAN scan the user's session received.
 */
public class IMobListCache
{
    int mHandle = 0;

    public void SetHandle(int handle) {
        mHandle = handle;
    }

    /**
     * nGroupID and nParentID 0 take every device; bOnlineOnly keeps the online ones.
     */
    public ArrayList<InfoDevice> GetDeviceList(int nGroupID, int nParentID, boolean bOnlineOnly) {
        return MobClientSDK.listCache(mHandle, bOnlineOnly);
    }
}
