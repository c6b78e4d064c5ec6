/*
 * Runs the intercom account login inside the test application and records what the SDK calls back.
 * A password is stored for a phone number first. Then DongdongAccount logs in with that password
 * or a wrong one, and the main looper is idled so the posted callbacks arrive. The callbacks are
 * compared as text.
 */
package com.melsatra.DongSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnoza.data.GViewerXApplication;
import com.melsatra.MobileClientLib.InfoUser;
import com.melsatra.MobileClientLib.MobClientSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DongdongAccountTest {

	/**
	 * Shared by the recorder and the assertions; each entry reads "method:argument".
	 */
	private final List<String> calls = new ArrayList<String>();

	/** An account callback that writes down each call it gets with its first argument. */
	private DongCallback.DongAccountCallback recorder() {
		// A dynamic proxy implements every callback method without naming them, and each call
		// returns the Integer 0.
		return (DongCallback.DongAccountCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DongCallback.DongAccountCallback.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						Object arg = args == null ? null : args[0];
						// An InfoUser argument is recorded by its UserName, anything else by its
						// string form, for example OnAuthenticate:13700000000 or OnConnect:null.
						calls.add(m.getName() + ":" + (arg instanceof InfoUser ? ((InfoUser) arg).UserName : arg));
						return 0;
					}
				});
	}

	/** The password the phone's password screens store with the intercom cloud, as they store it. */
	private void storeAccount(String phone, String password) {
		// The account name is the phone number prefixed with "dd", as in dd13700000000.
		new DongRegisterBase(null).SetSecret("dd" + phone, password, phone);
	}

	@Test
	public void theApplicationStartsTheIntercomSdk() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GViewerXApplication);
		// The SDK must already be configured with the host the application gives it at start-up.
		assertEquals("sdk-server.example", MobClientSDK.server());
	}

	@Test
	public void loginWithTheStoredPasswordAuthenticatesTheUser() {
		storeAccount("13700000000", "secret1");
		new DongdongAccount(recorder()).login("13700000000", "secret1");
		// Callbacks are posted to the main looper, so they arrive only once it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.toString(), calls.contains("OnAuthenticate:13700000000"));
	}

	@Test
	public void loginWithAWrongPasswordFails() {
		storeAccount("13700000000", "secret1");
		new DongdongAccount(recorder()).login("13700000000", "secret2");
		shadowOf(Looper.getMainLooper()).idle();
		// A wrong password must give exactly two calls in this order: a connect call with no
		// argument, then a user error carrying the SDK's authenticate error code.
		assertEquals("[OnConnect:null, OnUserError:" + MobClientSDK.AuthenticateError + "]", calls.toString());
	}
}
