package com.melsatra.MobileClientLib;

/**
 * STAND-IN for the intercom SDK's native setup handle over a connected view: starts and stops the
 * view's streams, opens the door lock and keeps the device's picture and volume settings on the
 * core stand-in's device; answers go to its sink.
 */
public class IMobSetup
{
    IMobView mView;
    MobClientSink.IMobSetupSink mSink;

    public IMobSetup(IMobView view, MobClientSink.IMobSetupSink sink) {
        mView = view;
        mSink = sink;
    }

    private MobClientSDK.Device device() {
        return mSink == null ? null : mView.mDevice;
    }

    public int RealtimePlay(int mask) {
        return device() == null ? -1 : mView.Play(mask);
    }

    public int Stop(int mask) {
        return device() == null ? -1 : mView.Stop(mask);
    }

    /** Opens the connected device's door lock. */
    public int DOControl() {
        MobClientSDK.Device d = device();
        if (d == null)
            return -1;
        d.unlocks++;
        return 0;
    }

    public int SetBCHS(int brightness) {
        MobClientSDK.Device d = device();
        if (d == null)
            return -1;
        d.brightness = brightness;
        return 0;
    }

    public int GetBCHS() {
        MobClientSDK.Device d = device();
        if (d == null)
            return -1;
        mSink.OnGetBCHS(this, d.brightness, 50, 50, 50);
        return 0;
    }

    public int SetQuality(int quality) {
        MobClientSDK.Device d = device();
        if (d == null)
            return -1;
        d.quality = quality;
        return 0;
    }

    public int GetQuality() {
        MobClientSDK.Device d = device();
        if (d == null)
            return -1;
        mSink.OnGetQuality(this, d.quality, 0);
        return 0;
    }

    public int SetAudioQuality(short spkVolume) {
        MobClientSDK.Device d = device();
        if (d == null)
            return -1;
        d.spkVolume = spkVolume;
        return 0;
    }

    public int GetAudioQuality() {
        MobClientSDK.Device d = device();
        if (d == null)
            return -1;
        mSink.OnGetAudioQuality(this, d.spkVolume, d.micVolume);
        return 0;
    }

    public void destroy() {
        mSink = null;
    }
}
