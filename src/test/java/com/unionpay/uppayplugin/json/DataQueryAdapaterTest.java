/*
 * Starts a local HTTP server and checks that DataQueryAdapater posts its send data as a
 * URL-encoded form. It also checks that the reply reaches the listener on the main looper,
 * together with the request id and a status.
 */
package com.unionpay.uppayplugin.json;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataQueryAdapaterTest {

	/**
	 * posted holds the method and body the server saw, and answer holds the listener's request id,
	 * status and body. Arrays let the lambdas store results that the test asserts afterwards.
	 */
	private final String[] posted = new String[2];
	private final Object[] answer = new Object[3];

	@Test
	public void orderFieldsArePostedAsAFormAndTheReplyReachesTheListenerOnTheMainThread() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress for the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/UPMP/Purchase/CreateOrder", exchange -> {
			posted[0] = exchange.getRequestMethod();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
			posted[1] = body.toString("UTF-8");
			byte[] reply = "{\"tn\":\"201612160001\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			DataQueryAdapater data = new DataQueryAdapater();
			// A null value is left out of the form, so userid never appears in the posted body.
			data.addSendData("userid", null);
			data.addSendData("amount", 100);
			data.addSendData("des", "充值 & 缴费");
			data.sendHttpRequest(0x65, "http://127.0.0.1:" + server.getAddress().getPort() + "/UPMP/Purchase/CreateOrder",
					(reqid, status, body) -> {
						answer[0] = reqid;
						answer[1] = status;
						// If the listener runs off the main looper, the body is replaced by a
						// marker, which makes the last assertion fail.
						answer[2] = Looper.myLooper() == Looper.getMainLooper() ? body : "off the main thread";
					}, RuntimeEnvironment.getApplication());
			// Polls up to 250 times at 20 ms (about 5 s), idling the main looper so a posted
			// callback can run; answer[0] stays null until it does.
			for (int i = 0; i < 250 && answer[0] == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.stop(0);
		}
		assertEquals("POST", posted[0]);
		// Fields keep their order; the space becomes +, the & becomes %26, and the other
		// characters appear as percent-encoded UTF-8 bytes.
		assertEquals("amount=100&des=%E5%85%85%E5%80%BC+%26+%E7%BC%B4%E8%B4%B9", posted[1]);
		assertEquals(0x65, answer[0]);
		// The listener receives status 1 for this 200 reply, and the request id 0x65 comes back
		// unchanged.
		assertEquals(1, answer[1]);
		assertEquals("{\"tn\":\"201612160001\"}", answer[2]);
	}
}
