package com.sd.sddemo.ui.ipcamer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vstc2.nativecaller.NativeCaller;

/**
 * 摄像机库的回调入口：创建时向库登记自己，库的消息转给当前登记的IpcamClientInterface
 */
public class BridgeService extends Service {

	private static IpcamClientInterface ipcamClientInterface;

	public static void setIpcamClientInterface(IpcamClientInterface clientInterface) {
		ipcamClientInterface = clientInterface;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NativeCaller.PPPPSetCallbackContext(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 库回调：type 0 为连接状态，param 为状态值(0 连接中 … 2 在线 … 8 密码错误)
	 */
	public void PPPPMsgNotify(String did, int type, int param) {
		IpcamClientInterface clientInterface = ipcamClientInterface;
		if (clientInterface != null) {
			clientInterface.BSMsgNotifyData(did, type, param);
		}
	}

	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3);

		void CameraStatus(String did, int status);
	}
}
