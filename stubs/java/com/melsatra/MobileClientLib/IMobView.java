package com.melsatra.MobileClientLib;

/**
 * STAND-IN for the intercom SDK's native view handle (the connection to one device's camera,
 * speaker and microphone). It connects through the core stand-in (MobClientSDK) to a device the
 * user's account may view and, while video is asked for, sends the device's picture to its sink
 * as a frame; no codec, no audio.
 */
public class IMobView
{
    static final int STREAM_VIDEO = 2;
    static final int WIDTH = 320, HEIGHT = 240;

    IMobUser mUser;
    MobClientSink.IMobViewSink mSink;
    MobClientSDK.Device mDevice = null;
    int mStreams = 0;

    public IMobView(IMobUser user, MobClientSink.IMobViewSink sink) {
        mUser = user;
        mSink = sink;
    }

    public int Connect(int deviceId) {
        if (mSink == null)
            return -1;
        mDevice = MobClientSDK.connect(mUser.mHandle, deviceId);
        if (mDevice == null) {
            mSink.OnViewError(this, MobClientSDK.ConnectP2PError);
            return -1;
        }
        mSink.OnConnect(this, 0, new InfoDevConnectSucc());
        mSink.OnAuthenticate(this, 0);
        return 0;
    }

    /** Starts the streams of the mask (1 sound, 2 video, 4 microphone). */
    public int Play(int mask) {
        if (mDevice == null || mSink == null)
            return -1;
        mStreams |= mask;
        if ((mask & STREAM_VIDEO) != 0) {
            int[] pixels = new int[WIDTH * HEIGHT];
            int colour = 0xFF000000 | (mDevice.serial.hashCode() & 0x7F7F7F);
            for (int i = 0; i < pixels.length; i++)
                pixels[i] = colour;
            mSink.OnVideoData(this, new InfoMediaData(WIDTH, HEIGHT, pixels));
        }
        return 0;
    }

    public int Stop(int mask) {
        if (mDevice == null)
            return -1;
        mStreams &= ~mask;
        return 0;
    }

    public void Disconnect() {
        if (mDevice != null)
            mDevice.views--;
        mDevice = null;
        mStreams = 0;
    }

    public void destroy() {
        Disconnect();
        mSink = null;
    }
}
