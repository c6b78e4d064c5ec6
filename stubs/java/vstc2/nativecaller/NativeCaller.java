/*
 * Stand-in for the VSTC2 IP-camera library (vstc2.nativecaller.NativeCaller, a native P2P library no
 * registry serves). It plays one camera on the network, DID "VSTC000001" with password "888888".
 * StartPPPP reports the connection statuses to the callback context that BridgeService registered,
 * by method name as the native library does, from a thread of its own: 0 (connecting), 1 (initialing),
 * then 2 (online) for the right password, 8 (wrong password) for another one, 5 (invalid id) for any
 * other DID.
 */
package vstc2.nativecaller;

import java.lang.reflect.Method;

public class NativeCaller {

	public static final String DID = "VSTC000001";
	public static final String PASSWORD = "888888";

	private static volatile Object callbackContext;

	public static void PPPPSetCallbackContext(Object context) {
		callbackContext = context;
	}

	public static int Init() {
		return 0;
	}

	public static int StartPPPP(final String did, String user, final String pwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				notifyStatus(did, 0);
				notifyStatus(did, 1);
				notifyStatus(did, !DID.equals(did) ? 5 : PASSWORD.equals(pwd) ? 2 : 8);
			}
		}).start();
		return 0;
	}

	public static int PPPPGetSystemParams(String did, int paramType) {
		return 0;
	}

	public static int StopPPPP(String did) {
		return 0;
	}

	private static void notifyStatus(String did, int status) {
		Object context = callbackContext;
		if (context == null) {
			return;
		}
		try {
			Method method = context.getClass().getMethod("PPPPMsgNotify", String.class, int.class, int.class);
			method.invoke(context, did, 0, status);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
