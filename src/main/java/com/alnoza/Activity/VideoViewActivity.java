/*
 * Plays live video from the camera that the application currently holds and offers toggle buttons
 * for video, phone speaker and microphone. onResume registers this activity for account and
 * device-setting callbacks, reads the camera, and through videoPlay creates a GetTSAsyncTask whose
 * constructor registers the device callback and starts playback on the SurfaceView. onPause,
 * onDestroy and the stop button end playback through stopVideo. Four booleans record which
 * features are on, and they drive both the SDK calls and the button colours. The microphone can be
 * opened only while sound is on, and turning sound off closes the microphone first.
 */
package com.alnoza.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatra.DongSDK.DeviceInfo;
import com.melsatra.DongSDK.DongCallback;
import com.melsatra.MobileClientLib.InfoDownloadUrl;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.InfoWifi;
import com.alnoza.data.GViewerXApplication;
import com.alnoza.data.MessageState;
import com.alnoza.data.WarnDialog;
import com.dallalin.ibulter.R;

import java.util.ArrayList;

/**
 * 视频实时监控Activity。
 * 
 */
public class VideoViewActivity extends Activity implements DongCallback.DongAccountCallback,DongCallback.DongDeviceSettingCallback{
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance, so
	 * destroying an older instance cannot clear a newer one.
	 */
	public static VideoViewActivity theVideoViewActivityInstance = null;

	private DeviceInfo playDevice = null;

	TextView myspk = null, myvideo = null,mystop = null, myaudio = null;

	private SurfaceView mImageView = null;
	private GetTSAsyncTask getTSTask = null;
	/**
	 * True from videoPlay until stopVideo; it guards onPause, onDestroy and the stop button so
	 * they call stopVideo only while playback is running.
	 */
	private boolean isDeviceOn = false;
	private boolean isVideoOn = false;
	private boolean isSoundOn = false;
	private boolean isMicroOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoview_activity);
		theVideoViewActivityInstance = this;
        myspk = (TextView) findViewById(R.id.spk);  //MIC第二个按钮
        myvideo = (TextView) findViewById(R.id.myvideo);//视频图片的按钮
        mystop = (TextView) findViewById(R.id.stop);  //返回按钮
        myaudio = (TextView) findViewById(R.id.audio);  //扬声器的按钮
		mImageView = (SurfaceView) findViewById(R.id.videoSurfaceView);
		// Keeps the display awake while this window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myspk.setOnClickListener(new View.OnClickListener(){   //麦克风按钮
              @Override
              public void onClick(View arg0) {
				// The microphone depends on sound being on; while sound is off, this button only
				// shows a toast.
				if (!isSoundOn) { //扬声器没有被打开后，请先打开扬声器        
					Toast.makeText(VideoViewActivity.this, "请先打开语音按钮！", Toast.LENGTH_LONG)	.show();
				} else {
					if (!isMicroOn) {  //如果麦克风没有打开就将其打开
						// Opening runs openMic before realtimePlay(4), and closing runs stop(4)
						// before closeMic, so the phone mic is open for the whole time the stream
						// uses it.
						openMic();
						GViewerXApplication.mUser.realtimePlay(4);
						myspk.setBackgroundResource(com.example.sddemo.R.color.blue);
						isMicroOn = true;
					} else {
						GViewerXApplication.mUser.stop(4);
						closeMic();
						isMicroOn = false;
						myspk.setBackgroundResource(R.color.grey);
					}
				}
			}
		});
		myaudio.setOnClickListener(new View.OnClickListener() {   //扬声器按钮

					@Override
					public void onClick(View arg0) {
						if (!isSoundOn) {     //扬声器没有被打开就打开扬声器
							openSound();
							GViewerXApplication.mUser.realtimePlay(1);
							myaudio.setBackgroundResource(com.example.sddemo.R.color.blue);
							isSoundOn = true;
						} else {    
							if (isMicroOn) { //如果麦克风打开着，先关闭麦克风
								// performClick runs the mic handler synchronously; because
								// isSoundOn is still true, it takes the closing branch. That is
								// why sound is closed only after this call.
								myspk.performClick();
							}
							closeSound();    
							GViewerXApplication.mUser.stop(1);
							myaudio.setBackgroundResource(R.color.grey);
							isSoundOn = false;
						}
					}
				});
		myvideo.setOnClickListener(new View.OnClickListener() { //视频图片按钮

					@Override
					public void onClick(View arg0) {
						// Uses code 2, the same code that playDevice sends when playback starts,
						// so this button starts in the on state.
						if (!isVideoOn) {      //视频没有被打开默认会将其打开
							
							GViewerXApplication.mUser.realtimePlay(2);
							myvideo.setBackgroundResource(com.example.sddemo.R.color.blue);
							isVideoOn = true;
						} else {
							GViewerXApplication.mUser.stop(2);
							myvideo.setBackgroundResource(R.color.grey);
							isVideoOn = false;
						}
					}
				});
		mystop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The picture is requested before stopVideo, while the stream is still
						// running, and the activity then finishes.
						GViewerXApplication.mUser.takePicture("Viewer");
						if(isDeviceOn)
							stopVideo();
						finish();
					}
				});
	}
	
	/**
	 * Returns the camera read in the most recent onResume; this is null before the first resume or
	 * when the application has no camera.
	 */
	public DeviceInfo getDevice()    //获得设备
	{
		return playDevice;
	}

	@Override
	protected void onResume() {
		super.onResume();
		GViewerXApplication.mUser.registerDongAccountCallbackListener(this);
		GViewerXApplication.mUser.registerDongDeviceSettingCallbackListener(this);//添加监听
		// This may be null, in which case videoPlay only shows a toast and nothing starts.
		playDevice = ((GViewerXApplication) getApplication()).getCamera();   //通过appliaction 得到当前的设备
		// Runs on every resume. It re-reads the camera, and each run builds a new GetTSAsyncTask
		// that replaces the registered device callback and starts the device again.
		videoPlay();
	}

	@Override
	protected void onPause() {
		// 离开页面（如按Home键）时停止播放，回来时onResume重新播放
		if(isDeviceOn)
			stopVideo();
		super.onPause();
	}
	private void videoPlay() {
		if (playDevice == null) {
			Toast.makeText(this,
					getString(R.string.PLEASE_FIRST_SELECT_CAMERA),
					Toast.LENGTH_SHORT).show();
		} else {
			// Constructing the task has side effects: it registers the device callback and starts
			// the device on mImageView. isDeviceOn is set only after that.
			getTSTask = new GetTSAsyncTask();   //注册设备回调并开始播放设备
			isDeviceOn = true;
			playDevice();    //播放当前设备
		}
	}
    /**
     * Leaves playback with video on and speaker and mic off, which matches the flags that
     * stopVideo resets.
     */
    public  void playDevice(){
		myvideo.setBackgroundResource(com.example.sddemo.R.color.blue);	
		isVideoOn = true;	
		GViewerXApplication.mUser.realtimePlay(2);    //播放视频
	}
	

	/**
	 * The buttons are always greyed, but phone sound and mic are closed only when their flags say
	 * they are open, so each is closed once.
	 */
	private void stopVideo() {
		myspk.setBackgroundResource(R.color.grey);
		myvideo.setBackgroundResource(R.color.grey);
		myaudio.setBackgroundResource(R.color.grey);
		if(isSoundOn)
			closeSound();
		if(isMicroOn)
			closeMic();
		// getTSTask is assigned only in videoPlay and never set back to null, so after the first
		// playback this branch runs on every call, resetting all four flags and stopping the
		// device.
		if (getTSTask != null) {
			isDeviceOn = false;
			isSoundOn = false;
			isMicroOn = false;
			isVideoOn = false;
			if(GViewerXApplication.mUser != null)
				GViewerXApplication.mUser.stopDeice();
		}
	}
	
	public void openSound(){
	
    	GViewerXApplication.mUser.openPhoneSound();
	}
	
	public void closeSound(){
    	GViewerXApplication.mUser.closePhoneSound();
	}
	
	public void openMic(){
		
    	GViewerXApplication.mUser.openPhoneMic();
	}
	
	public void closeMic(){
    	GViewerXApplication.mUser.closePhoneMic();
	}
	
	@Override
	protected void onDestroy() {
		// Sets the application's play type to PLATFORM whenever this screen is destroyed, whether
		// or not playback ran.
		GViewerXApplication.play_type = MessageState.PlayType.PLATFORM;
		if(isDeviceOn)
			stopVideo();
		if (theVideoViewActivityInstance == this)
			theVideoViewActivityInstance = null;
		super.onDestroy();
	}

	/**
	 * Despite its name, this runs no background thread; it is a device-callback object whose
	 * constructor registers itself and starts playback.
	 */
	private class GetTSAsyncTask implements DongCallback.DongDeviceCallback {

		public GetTSAsyncTask() {
			super();
			// Registering before startPlayDevice lets the earliest device events reach this
			// listener.
			GViewerXApplication.mUser.registerDongDeviceCallbackListener(this);
			GViewerXApplication.mUser.startPlayDevice(VideoViewActivity.this, mImageView, playDevice);
		}
		

		@Override
		public int OnConnect(int nType) {
			return 0;
		}
		@Override
		public int OnAuthenticate(int nType) {
			// Once the device authenticates, these requests ask for its audio quality, BCHS and
			// video quality; the activity, registered as device-setting listener, receives the
			// answers in OnGetAudioQuality, OnGetBCHS and OnGetQuality and only prints them.
			GViewerXApplication.mUser.GetAudioQuality();
			GViewerXApplication.mUser.GetBCHS();
			GViewerXApplication.mUser.GetQuality();
			return 0;
		}
		@Override
		public int OnVideoSucc(){
			return 0;
		}
		@Override
		public int OnViewError(int nErrNo) {
			// stopVideo runs here only while video is flagged on; the error dialog is shown in
			// every case with the SDK's error number.
			if(isVideoOn)
				stopVideo();
			WarnDialog.showDialog(VideoViewActivity.this, null, nErrNo);
			return 0;
		}
		
		@Override
		public int OnTrafficStatistics(float fUpload, float fDownload) {
			System.out.println("上行和下行流量------------"+fUpload+"     "+fDownload);
			return 0;
		}

		@Override
		public int OnPlayError(int nErrNo, String strSerial) {
			System.out.println("播放错误码------------"+nErrNo+"    "+strSerial);
			return 0;
		}

	}
	
	/**
	 * Every account callback in this activity is a no-op that returns 0.
	 */
	@Override
	public int OnConnect() {
		return 0;
	}

	@Override
	public int OnAuthenticate(InfoUser tInfo) {
		return 0;
	}

	@Override
	public int OnNewListInfo() {
		return 0;
	}

	@Override
	public int OnCall(ArrayList<DeviceInfo> list) {
		return 0;
	}

	@Override
	public int OnAddDevice(int nReason, String strDevInfo) {
		return 0;
	}

	@Override
	public int OnDelDevice(int nReason) {
		return 0;
	}

	@Override
	public int OnSetDeviceName(int nReason) {
		return 0;
	}

	@Override
	public int OnGetDeviceUserInfo(ArrayList<InfoUser> list) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser(int nReason, int dwUserID) {
		return 0;
	}

	@Override
	public int OnLoginOtherPlace(String strReason) {
		return 0;
	}

	@Override
	public int OnSdkTunnel(int deviceId, String strReason) {
		return 0;
	}

	@Override
	public int OnGetDownloadUrls(int deviceId, ArrayList<InfoDownloadUrl> list) {
		return 0;
	}

	@Override
	public int OnUserError(int nErrNo) {
		return 0;
	}
	
	/**
	 * Device-setting callbacks other than the three getters also do nothing here.
	 */
	@Override
	public int OnSetupError(int nErrNo) {
		return 0;
	}

	@Override
	public int OnWifiList(ArrayList<InfoWifi> list) {
		return 0;
	}

	@Override
	public int OnSetPlatformWifi(int nReason) {
		return 0;
	}

	@Override
	public int OnForgetPlatformWifi(int nReason) {
		return 0;
	}

	@Override
	public int OnSetAP(int nReason) {
		return 0;
	}

	@Override
	public int OnGetQuality(int quality) {
		System.out.println("----------------获取视频品质  "+quality);
		return 0;
	}

	@Override
	public int OnGetBCHS(int nValue) {
		System.out.println("----------------获取视频亮度  "+nValue);
		return 0;
	}

	@Override
	public int OnGetAudioQuality(short wValue) {
		System.out.println("----------------获取设备音频大小  "+wValue);
		return 0;
	}

	

	@Override
	public int OnStopAlarm(ArrayList<DeviceInfo> list) {
		return 0;
	}

	@Override
	public int OnAddDeviceUser2(int nReason) {
		return 0;
	}

}
