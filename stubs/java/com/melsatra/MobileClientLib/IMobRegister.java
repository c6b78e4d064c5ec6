package com.melsatra.MobileClientLib;

/**
 * STAND-IN for the intercom SDK's native registration handle: sets an account's password on the
 * cloud stand-in (MobClientSDK), registering the account when it is new, and answers its sink.
 */
public class IMobRegister
{
    MobClientSink.IMobRegisterSink mSink;

    public IMobRegister(MobClientSink.IMobRegisterSink sink) {
        mSink = sink;
    }

    public int SetSecret(String userNo, String password, String alias) {
        if (MobClientSDK.setSecret(userNo, password, alias) != 0) {
            mSink.OnRegisterError(this, MobClientSDK.RegisterConnectServerError);
            return -1;
        }
        mSink.OnSetSecret(this, 0);
        return 0;
    }
}
