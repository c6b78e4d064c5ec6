/*
 * Wraps one SDK video view. initDeviceConfig stores the SurfaceView and connects by device id, and
 * the SDK then calls this sink back. OnVideoData turns each frame into a Bitmap, paints it on the
 * surface and keeps it for getBitmap. The frame field also marks whether a frame has arrived; it
 * is cleared on connect and on stop. The sound, microphone and recording flags are only set and
 * cleared in this class. Posted runnables recheck the sink, since SetSink can change it between
 * post and run.
 */
package com.melsatra.DongSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melsatra.MobileClientLib.IMobView;
import com.melsatra.MobileClientLib.InfoDevConnectSucc;
import com.melsatra.MobileClientLib.InfoDeviceConnect;
import com.melsatra.MobileClientLib.InfoMediaData;
import com.melsatra.MobileClientLib.MobClientSink;

/**
 * The video view of one device: drives the SDK's IMobView handle for the account's user, draws the
 * frames it receives into the SurfaceView, and relays the view's callbacks to the
 * DongDeviceCallback on the main thread. With a null sink, every callback returns -1.
 */
public class DongDevice implements MobClientSink.IMobViewSink {

	private DongCallback.DongDeviceCallback mSink = null;
	protected IMobView mView = null;
	private SurfaceView surface = null;
	private Bitmap frame = null;
	private boolean soundOn = false;
	private boolean micOn = false;
	private boolean recording = false;
	/**
	 * Built with the main looper explicitly, so this object can be constructed on any thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DongDevice(DongAccount account, DongCallback.DongDeviceCallback sink)
	{
		mSink = sink;
		// Needs account.mUser to be set; the view runs under that account's user handle.
		mView = new IMobView(account.mUser.mUser, this);
	}

	public void SetSink(DongCallback.DongDeviceCallback sink)
	{
		mSink = sink;
	}

	/**
	 * Connects to the device; OnConnect and OnAuthenticate follow, frames come once RealtimePlay
	 * asks for video.
	 */
	public void initDeviceConfig(Context context, SurfaceView suf, DeviceInfo device)
	{
		surface = suf;
		// Clearing the frame makes the next one count as the first frame of this connection.
		frame = null;
		mView.Connect(device.dwDeviceID);
	}

	public void stopDevice()
	{
		mView.Disconnect();
		// Cleared after disconnect, so getBitmap returns null until new video arrives.
		frame = null;
	}

	public void releaseTheEchoCancellation()
	{
		micOn = false;
	}

	public void destroy()
	{
		mView.destroy();
	}

	/**
	 * The last frame received, or null before the first one.
	 */
	public Bitmap getBitmap(boolean copy)
	{
		// copy=true returns a new immutable ARGB_8888 bitmap that the caller can keep while later
		// frames replace the field. With no frame yet, both branches return null.
		if (copy && frame != null)
			return frame.copy(Bitmap.Config.ARGB_8888, false);
		return frame;
	}

	public void openRecord()
	{
		recording = true;
	}

	public void closeRecord()
	{
		recording = false;
	}

	public void openPhoneSound()
	{
		soundOn = true;
	}

	public void closePhoneSound()
	{
		soundOn = false;
	}

	public void openPhoneMic()
	{
		micOn = true;
	}

	public void closePhoneMic()
	{
		micOn = false;
	}

	@Override
	public int OnConnect(IMobView sender, final int iStatus, InfoDevConnectSucc info) {
		if (mSink == null)
			return -1;
		handler.post(new Runnable() {
			public void run() {
				// Rechecked because SetSink(null) may run before the posted runnable does.
				if (mSink != null)
					mSink.OnConnect(iStatus);
			}
		});
		return 0;
	}

	/**
	 * Keeps the frame and draws it; the first frame of a play is reported as OnVideoSucc.
	 */
	@Override
	public int OnVideoData(IMobView sender, InfoMediaData videoData) {
		// Read before frame is overwritten; this is the only place the first frame is detected.
		final boolean first = frame == null;
		// pData must hold at least nWidth*nHeight ints. For example, 640x480 needs 307200 values,
		// or createBitmap throws.
		frame = Bitmap.createBitmap(videoData.pData, videoData.nWidth, videoData.nHeight, Bitmap.Config.ARGB_8888);
		if (surface != null) {
			SurfaceHolder holder = surface.getHolder();
			// lockCanvas returns null while the surface isn't ready; the frame is then stored but
			// not drawn.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				// A null source rect with the surface frame as destination stretches the whole
				// picture to the surface size.
				canvas.drawBitmap(frame, null, holder.getSurfaceFrame(), null);
				holder.unlockCanvasAndPost(canvas);
			}
		}
		// Drawing happens before this check, so video still shows when there is no sink.
		if (mSink == null)
			return -1;
		if (first) {
			handler.post(new Runnable() {
				public void run() {
					if (mSink != null)
						mSink.OnVideoSucc();
				}
			});
		}
		return 0;
	}

	@Override
	public int OnAudioData(IMobView sender, InfoMediaData audioData) {
		// Audio frames are acknowledged with 0 and dropped.
		return 0;
	}

	@Override
	public int OnAuthenticate(IMobView sender, final int ErrorCode) {
		if (mSink == null)
			return -1;
		handler.post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnAuthenticate(ErrorCode);
			}
		});
		return 0;
	}

	@Override
	public int OnPlayError(IMobView sender, final int ErrorCode, final String ErrMsg) {
		if (mSink == null)
			return -1;
		handler.post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnPlayError(ErrorCode, ErrMsg);
			}
		});
		return 0;
	}

	@Override
	public int OnPlaybackFinished(IMobView sender) {
		return 0;
	}

	@Override
	public int OnViewError(IMobView sender, final int ErrorCode) {
		if (mSink == null)
			return -1;
		handler.post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnViewError(ErrorCode);
			}
		});
		return 0;
	}

	@Override
	public int OnConnectInfo(IMobView sender, InfoDeviceConnect SelfInfo, InfoDeviceConnect DeviceInfo) {
		return 0;
	}

	@Override
	public int OnTrafficStatistics(IMobView sender, final float fSendRate, final float fRecvRate) {
		if (mSink == null)
			return -1;
		handler.post(new Runnable() {
			public void run() {
				if (mSink != null)
					mSink.OnTrafficStatistics(fSendRate, fRecvRate);
			}
		});
		return 0;
	}
}
