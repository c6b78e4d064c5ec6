package com.melsatra.shadows;

import com.melsatra.MobileClientLib.IMobUser;
import com.melsatra.MobileClientLib.MobClientSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * STAND-IN for the native methods of IMobUser (the intercom core's user object; its library is not
 * in the tree): each one goes to the core stand-in, MobClientSDK, which answers through this
 * IMobUser's sink relays.
 */
@Implements(IMobUser.class)
public class ShadowIMobUser {

	@RealObject
	private IMobUser real;

	@Implementation
	protected int nativeCreateUser() {
		return MobClientSDK.createUser(real);
	}

	@Implementation
	protected int nativeDestroyUser(int handle) {
		return MobClientSDK.destroyUser(handle);
	}

	@Implementation
	protected int nativeGetList(int handle) {
		return MobClientSDK.getList(handle);
	}

	/** The list cache of a user is kept under the user's own handle. */
	@Implementation
	protected int nativeGetListCache(int handle) {
		return handle;
	}

	@Implementation
	protected int nativeLogin(int handle, String serverip, int serverport, String AliasName, String Password,
			int nType, int dwUserID, int OS, int Language, String Token) {
		return MobClientSDK.login(handle, AliasName, Password);
	}

	@Implementation
	protected int nativeSetPushInfo(int handle, int nType, int dwUserID, int OS, int Language, String Token) {
		return MobClientSDK.setPushInfo(handle);
	}

	@Implementation
	protected int nativeAddDevice(int handle, String devname, String sn, String room) {
		return MobClientSDK.addDevice(handle, devname, sn);
	}

	@Implementation
	protected int nativeSetDeviceName(int handle, int deviceid, String name) {
		return MobClientSDK.setDeviceName(handle, deviceid, name);
	}

	@Implementation
	protected int nativeGetDeviceUserInfo(int handle, int deviceid) {
		return MobClientSDK.getDeviceUserInfo(handle, deviceid);
	}

	@Implementation
	protected int nativeAddDeviceUser(int handle, String userno, int deviceid) {
		return MobClientSDK.addDeviceUser(handle, userno, deviceid);
	}

	@Implementation
	protected int nativeDelDevice(int handle, int userid, int deviceid) {
		return MobClientSDK.delDevice(handle, userid, deviceid);
	}

	@Implementation
	protected int nativeLanExploreStart(int handle) {
		return MobClientSDK.lanExploreStart(handle);
	}

	@Implementation
	protected int nativeLanExploreStop(int handle) {
		return MobClientSDK.lanExploreStop(handle);
	}
}
