/*
 * Runs VersionUpgrade and two async HTTP clients, the sddemo one and the microbutler one, under
 * Robolectric against a StandInServer opened on a free port for each test. Tests that need an APK
 * first upload one through the sddemo client, so the server's apkFile table holds known bytes for
 * the version check and the downloads to fetch back. Some tests also start a plain JDK HttpServer
 * (packer) that serves compressed bodies, stalls halfway through an answer, or records an upload.
 * Client callbacks arrive on other threads and are handed back through latches and one-element
 * arrays. Work posted to the main looper only runs when a test idles the looper while it polls.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.galrezo.gardenservice.server.StandInServer;
import com.sd.sddemo.ui.MainActivity;
import com.sd.sddemo.util.http.HttpException;
import com.sd.sddemo.util.http.HttpResponseHandlerBase.RequestStatusEnum;
import com.sd.sddemo.util.http.SoleAsyncHttpClient;
import com.sd.sddemo.util.http.responseListener.DownloadListeningInterface;
import com.sd.sddemo.util.http.responseListener.ResponseListeningInterface;
import com.sd.sddemo.util.http.responseListener.UploadListeningInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/** VersionUpgrade and the sddemo and microbutler HTTP clients against the stand-in's download server (apk/). */
@RunWith(RobolectricTestRunner.class)
public class VersionUpgradeTest {
	private StandInServer server;
	private String base;
	private Activity activity;
	/**
	 * Index 0 gets the package name and index 1 the download URL that unUpgrade receives. Both
	 * stay null when the check takes the dialog path instead.
	 */
	private final String[] told = new String[2];
	/**
	 * Filled by packed(); the gzip and deflate tests compare each saved file against it, so a file
	 * that was not decompressed fails.
	 */
	private final byte[] plain = new byte[100000];
	/**
	 * Only tests that need a custom response create this, and tearDown stops it.
	 */
	private HttpServer packer;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(new File(StandInServer.DEFAULT_SEED));
		// start(0) takes any free port and returns it. The trailing slash lets relative paths such
		// as "apk/version.json?" be appended directly.
		base = "http://127.0.0.1:" + server.start(0) + "/";
		// A set-up MainActivity supplies both the activity and the application context that
		// VersionUpgrade and its dialogs need.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
		// The null check is needed because most tests never create packer.
		if (packer != null) packer.stop(0);
	}

	/** Serves plain packed with the encoding, its packed size as the length; returns the URL. */
	private String packed(final String encoding) throws Exception {
		// i / 100 makes runs of 100 equal values, for example index 250 gives 2, and the byte cast
		// wraps every 25600 bytes, so the data packs into a body well under 100000 bytes.
		for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i / 100);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// try-with-resources closes the stream before toByteArray runs; closing is what writes the
		// gzip trailer or flushes the last deflate block, and without it the body would be cut
		// short.
		try (OutputStream zip = encoding.equals("gzip") ? new GZIPOutputStream(out) : new DeflaterOutputStream(out)) {
			zip.write(plain);
		}
		final byte[] body = out.toByteArray();
		packer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		packer.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-Encoding", encoding);
			// Content-Length is the packed size, not 100000, so a client has to read body.length
			// bytes and then decode them.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		packer.start();
		// The "/" context matches every path, so "/a.apk" only gives the URL a file-like name.
		return "http://127.0.0.1:" + packer.getAddress().getPort() + "/a.apk";
	}

	/** Uploads size random bytes as apk/GardenService.apk through the client; returns them. */
	private byte[] upload(int size) throws Exception {
		byte[] bytes = new byte[size];
		// Seeding with size makes the bytes the same on every run for a given size.
		new Random(size).nextBytes(bytes);
		upload(base + "apk/GardenService.apk", null, bytes);
		return bytes;
	}

	/** Uploads a file of these bytes, with sendData, to url through the client. */
	private void upload(String url, String sendData, byte[] bytes) throws Exception {
		File file = File.createTempFile("upload", ".apk");
		Files.write(file.toPath(), bytes);
		final CountDownLatch done = new CountDownLatch(1);
		final int[] code = new int[1];
		// sendData is whatever the caller passes, null for the APK upload. The listener stores the
		// finish code and releases the latch, and the test fails if nothing arrives within 10 s or
		// the code is not OK.
		SoleAsyncHttpClient.getInstance().uploadFileRequset(5, url, sendData, file.getPath(),
				new UploadListeningInterface() {
					public void startUpload(int messageId) {}
					public void uploadProgress(long byteSent, long totalBytes, int messageId) {}
					public void uploadFinish(int c, byte[] result, int messageId, String finishMsg) {
						code[0] = c;
						done.countDown();
					}
				});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(HttpException.OK, code[0]);
	}

	/**
	 * Points VersionUpgrade at the server's version.json and records unUpgrade calls in told.
	 * unInstalled calls are ignored.
	 */
	private VersionUpgrade check(int appId) {
		VersionUpgrade upgrade = new VersionUpgrade(activity, activity.getApplicationContext(), activity.getPackageName(), base + "apk/version.json?");
		upgrade.setListener(new UpgradeListening() {
			public void unUpgrade(String packageName, String downloadUrl, Context context, Context appContext) {
				told[0] = packageName;
				told[1] = downloadUrl;
			}
			public void unInstalled(String packageName, String downloadUrl, Context context, Context appContext) {}
		});
		upgrade.startCheck(appId);
		return upgrade;
	}

	/** Idles the main looper until the condition holds (background work posts to it). */
	private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 50 ms, about 10 s. The assert after the loop fails the test if the
		// condition never held.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// The upload has to come first so the download has something to fetch. The assert checks
		// the server stored exactly the uploaded bytes.
		byte[] apk = upload(100000);
		assertArrayEquals(apk, (byte[]) server.data.find("apkFile", "name", "GardenService.apk").get("bytes"));

		// With appId 3 the check ends in an upgrade dialog that mentions "1.1"; the next test
		// shows that appId 2 leads to unUpgrade instead.
		check(3);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().contains("1.1"));
		// The positive button starts the download. Once the file is saved, an ACTION_VIEW intent
		// for it is started.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File saved = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/GardenService.apk"), saved);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// The offer path never calls unUpgrade, so told stays null.
		assertNull(told[0]);
	}

	@Test
	public void sameVersionIsNotOffered() throws Exception {
		// No upload is needed here: unUpgrade receives the package name and the APK URL without
		// downloading anything.
		check(2);
		waitFor(() -> told[0] != null);
		assertEquals(activity.getPackageName(), told[0]);
		assertEquals(base + "apk/GardenService.apk", told[1]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pausedDownloadHoldsUntilCancelled() throws Exception {
		// Uploads 200000 bytes so the download is still under way when the first progress callback
		// pauses it.
		upload(200000);
		File dir = new File(Environment.getExternalStorageDirectory(), "cancel");
		final AtomicInteger progress = new AtomicInteger();
		final int[] code = new int[1];
		final CountDownLatch done = new CountDownLatch(1);
		SoleAsyncHttpClient.getInstance().downloadFileRequset(9, base + "apk/GardenService.apk", dir.getPath(), "a.apk",
				new DownloadListeningInterface() {
					public void downloadStart(int messageId) {}
					public void downloadProgress(int messageId, long read, long total) {
						// Only the first callback with data pauses the request, but every callback
						// increments progress. The later assert that progress is 1 therefore shows
						// that no further progress arrived while paused.
						if (read > 0 && progress.getAndIncrement() == 0) {
							SoleAsyncHttpClient.getInstance().doChangeRequestStatus(9, RequestStatusEnum.REQUEST_PAUSE);
						}
					}
					public void downloadFinish(int c, int messageId, String finishMsg) {
						code[0] = c;
						done.countDown();
					}
				});
		// The paused download must neither finish nor report anything within 1 s.
		assertFalse(done.await(1, TimeUnit.SECONDS));
		assertEquals(1, progress.get());
		System.gc(); // the client must still hold the task it pauses and cancels
		// Cancels by the same message id, 9. The test expects USER_CANCEL and no partial file left
		// behind.
		SoleAsyncHttpClient.getInstance().doChangeRequestStatus(9, RequestStatusEnum.REQUEST_CANCEL);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(HttpException.USER_CANCEL, code[0]);
		assertFalse(new File(dir, "a.apk").exists());
	}

	@Test
	public void microbutlerPausedDownloadEndsWhenCancelled() throws Exception {
		upload(200000);
		File dir = new File(Environment.getExternalStorageDirectory(), "cancel");
		final com.dallalin.microbutler.net.http.SoleAsyncHttpClient client = com.dallalin.microbutler.net.http.SoleAsyncHttpClient.getInstance();
		final int[] code = new int[1];
		final CountDownLatch ended = new CountDownLatch(1);
		client.downloadFileRequset(9, base + "apk/GardenService.apk", dir.getPath(), "b.apk",
				new com.dallalin.microbutler.net.http.responseListener.DownloadListeningInterface() {
					public void downloadProgress(int process, int total, int responseCode, int messageId) {
						// code[0] == 0 limits the pause to the first callback with data; the
						// stored responseCode is expected to equal REQUEST. After that, any code
						// above REQUEST counts as the ending, and ended.getCount() lets only one
						// count through.
						if (process > 0 && code[0] == 0) {
							code[0] = responseCode;
							client.doChangeRequestStatus(9, com.dallalin.microbutler.net.http.HttpResponseHandlerBase.PAUSE_REQUEST);
						} else if (responseCode > com.dallalin.microbutler.net.http.HttpResponseHandlerBase.REQUEST && ended.getCount() > 0) {
							code[0] = responseCode;
							ended.countDown();
						}
					}
				});
		assertFalse(ended.await(1, TimeUnit.SECONDS));
		// Shows that the only callback before the pause carried REQUEST.
		assertEquals(com.dallalin.microbutler.net.http.HttpResponseHandlerBase.REQUEST, code[0]);
		System.gc(); // the client must still hold the task it pauses and cancels
		client.doChangeRequestStatus(9, com.dallalin.microbutler.net.http.HttpResponseHandlerBase.CANCEL_REQUEST);
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		assertEquals(com.dallalin.microbutler.net.http.HttpResponseHandlerBase.CANCEL_REQUEST, code[0]);
		assertFalse(new File(dir, "b.apk").exists());
	}

	@Test
	public void cancellingAPausedDownloadByIdEndsItInBothClients() throws Exception {
		upload(200000);
		File dir = new File(Environment.getExternalStorageDirectory(), "cancel");
		// These are new client instances, not the singletons, so both can use id 9 without
		// clashing; they are shut down at the end of the test.
		final com.dallalin.microbutler.net.http.AsyncHttpClient micro = new com.dallalin.microbutler.net.http.AsyncHttpClient();
		final com.sd.sddemo.util.http.AsyncHttpClient sd = new com.sd.sddemo.util.http.AsyncHttpClient();
		final int[] code = new int[2];
		final CountDownLatch ended = new CountDownLatch(2);
		micro.doGetDownloadFile(9, base + "apk/GardenService.apk", dir.getPath(), "c.apk",
				new com.dallalin.microbutler.net.http.responseListener.DownloadListeningInterface() {
					public void downloadProgress(int process, int total, int responseCode, int messageId) {
						// code[0] goes from 0 to REQUEST when the download pauses. It then takes
						// the ending code only while it still holds REQUEST, so the latch counts
						// this client once.
						if (process > 0 && code[0] == 0) {
							code[0] = responseCode;
							micro.doChangeRequestStatus(9, com.dallalin.microbutler.net.http.HttpResponseHandlerBase.PAUSE_REQUEST);
						} else if (responseCode > com.dallalin.microbutler.net.http.HttpResponseHandlerBase.REQUEST
								&& code[0] == com.dallalin.microbutler.net.http.HttpResponseHandlerBase.REQUEST) {
							code[0] = responseCode;
							ended.countDown();
						}
					}
				});
		sd.doGetDownloadFile(new com.sd.sddemo.util.http.RequestParam(9, base + "apk/GardenService.apk"), dir.getPath(), "d.apk",
				new DownloadListeningInterface() {
					public void downloadStart(int messageId) {}
					public void downloadProgress(int messageId, long read, long total) {
						if (read > 0 && code[1] == 0) {
							// -1 marks the sd download as paused, so it is paused only once;
							// downloadFinish later overwrites it with the real code.
							code[1] = -1;
							sd.doChangeRequestStatus(9, RequestStatusEnum.REQUEST_PAUSE);
						}
					}
					public void downloadFinish(int c, int messageId, String finishMsg) {
						code[1] = c;
						ended.countDown();
					}
				});
		assertFalse(ended.await(1, TimeUnit.SECONDS));
		// cancelRequests(9, false) on each client must end its paused download with a cancel code
		// and remove the file it was writing.
		micro.cancelRequests(9, false);
		sd.cancelRequests(9, false);
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		assertEquals(com.dallalin.microbutler.net.http.HttpResponseHandlerBase.CANCEL_REQUEST, code[0]);
		assertEquals(HttpException.USER_CANCEL, code[1]);
		assertFalse(new File(dir, "c.apk").exists());
		assertFalse(new File(dir, "d.apk").exists());
		micro.shutdownNow();
		sd.shutdownNow();
	}

	@Test
	public void aRequestCancelledWhileItsAnswerIsReadEndsCancelled() throws Exception {
		final CountDownLatch begun = new CountDownLatch(1);
		final CountDownLatch cancelled = new CountDownLatch(1);
		packer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		packer.createContext("/", ex -> {
			// Declares a 2-byte body and sends only '{', flushed, so the client is partway through
			// reading when begun is released. The handler then blocks until the test has
			// cancelled, and finally completes the body.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write('{');
			ex.getResponseBody().flush();
			begun.countDown();
			try {
				// The wait is bounded to 10 s so the handler thread cannot hang if the test fails
				// before counting down.
				cancelled.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.getResponseBody().write('}');
			ex.close();
		});
		packer.start();
		final int[] code = new int[1];
		final CountDownLatch done = new CountDownLatch(1);
		SoleAsyncHttpClient.getInstance().sendHttpRequest(12, "http://127.0.0.1:" + packer.getAddress().getPort() + "/", null,
				new ResponseListeningInterface() {
					public void sendStartMessage(int messageId) {}
					public void sendFinishMessage(int c, byte[] result, int messageId, String finishMsg) {
						code[0] = c;
						done.countDown();
					}
				});
		assertTrue(begun.await(10, TimeUnit.SECONDS));
		SoleAsyncHttpClient.getInstance().doChangeRequestStatus(12, RequestStatusEnum.REQUEST_CANCEL);
		cancelled.countDown();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The body does arrive complete, yet the cancel made while it was being read must still
		// decide the result.
		assertEquals(HttpException.USER_CANCEL, code[0]);
	}

	@Test
	public void anUploadSendsItsFormDataAheadOfTheFile() throws Exception {
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		packer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		packer.createContext("/", ex -> {
			received.write(ex.getRequestBody().readAllBytes());
			// -1 means the response has no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		packer.start();
		upload("http://127.0.0.1:" + packer.getAddress().getPort() + "/", "name=a.txt&", "报修照片".getBytes("UTF-8"));
		// The assert expects the server to receive sendData followed directly by the file bytes,
		// with nothing between or around them.
		assertEquals("name=a.txt&报修照片", received.toString("UTF-8"));
	}

	@Test
	public void gzippedDownloadIsSavedWhole() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "packed");
		final int[] code = new int[1];
		final CountDownLatch done = new CountDownLatch(1);
		SoleAsyncHttpClient.getInstance().downloadFileRequset(11, packed("gzip"), dir.getPath(), "a.apk",
				new DownloadListeningInterface() {
					public void downloadStart(int messageId) {}
					public void downloadProgress(int messageId, long read, long total) {}
					public void downloadFinish(int c, int messageId, String finishMsg) {
						code[0] = c;
						done.countDown();
					}
				});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(HttpException.OK, code[0]);
		// Matching plain shows the client saved the decoded bytes, not the gzip body it received.
		assertArrayEquals(plain, Files.readAllBytes(new File(dir, "a.apk").toPath()));
	}

	@Test
	public void microbutlerDeflatedDownloadIsSavedWhole() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "packed");
		final int[] code = new int[1];
		final CountDownLatch done = new CountDownLatch(1);
		com.dallalin.microbutler.net.http.SoleAsyncHttpClient.getInstance().downloadFileRequset(11, packed("deflate"), dir.getPath(), "b.apk",
				new com.dallalin.microbutler.net.http.responseListener.DownloadListeningInterface() {
					public void downloadProgress(int process, int total, int responseCode, int messageId) {
						// Any code above REQUEST means the download ended; only the first one is
						// recorded.
						if (responseCode > com.dallalin.microbutler.net.http.HttpResponseHandlerBase.REQUEST && done.getCount() > 0) {
							code[0] = responseCode;
							done.countDown();
						}
					}
				});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// REQUEST_FINISH together with the byte comparison shows the deflate body was decoded in
		// full.
		assertEquals(com.dallalin.microbutler.net.http.HttpResponseHandlerBase.REQUEST_FINISH, code[0]);
		assertArrayEquals(plain, Files.readAllBytes(new File(dir, "b.apk").toPath()));
	}
}
