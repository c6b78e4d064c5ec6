package com.melsatra.shadows;

import com.melsatra.MobileClientLib.LibUIInterface;
import com.melsatra.MobileClientLib.MobClientSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * STAND-IN for LibUIInterface's native method (the intercom core's UI hooks; its library is not in
 * the tree): hands the interface to the core stand-in, MobClientSDK, which calls its java hooks.
 */
@Implements(LibUIInterface.class)
public class ShadowLibUIInterface {

	@RealObject
	private LibUIInterface real;

	@Implementation
	protected void nativeInitUIInterface() {
		MobClientSDK.initUIInterface(real);
	}
}
