/*
 * Drives RepairActivity through Robolectric against the Backend rule's server. Each test logs user
 * 13800000001 in, opens the screen for site 2001, and checks both the widgets and the rows the
 * server stores in its attachment, serviceFeedback and callRequest tables. Bimp's static lists are
 * shared with the activity, so they are emptied before every test. Photos are real JPEG files
 * written to the paths named by the camera intent or the media provider, and waitFor alternates
 * sleeps with looper idles so results from background decoding and uploading reach the main
 * thread.
 */
package com.galrezo.gardenservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallalin.ibulter.R;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.http.ResultSerializableFactory;
import com.galrezo.gardenservice.http.WebServiceManager;
import com.galrezo.gardenservice.model.Site;
import com.galrezo.gardenservice.model.User;
import com.galrezo.gardenservice.photo.Bimp;
import com.galrezo.gardenservice.photo.FileUtils;
import com.galrezo.gardenservice.server.Backend;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Consultation, repair and complaint with photos against the stand-in backend (user 1). */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {
	@Rule
	public final Backend backend = new Backend();
	/**
	 * The application can be read at field initialisation because the Robolectric runner sets up
	 * the environment before it creates the test instance.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		List<BasicNameValuePair> login = new ArrayList<BasicNameValuePair>();
		login.add(new BasicNameValuePair("phoneNumber", "13800000001"));
		login.add(new BasicNameValuePair("password", "123456"));
		login.add(new BasicNameValuePair("deviceId", "1"));
		User user = (User) new ResultSerializableFactory().getObject(
				WebServiceManager.getInstance().doPost("user/login.json", login), new User());
		GardenPreferences.setUid(context, user.getUid());
		GardenPreferences.setToken(context, user.getToken());
		// Bimp's static state outlives a test; without this reset, photos chosen in an earlier
		// test would add cells to the grid and extra files to the upload.
		Bimp.bmp.clear();
		Bimp.selectedPaths.clear();
		Bimp.decodedCount = 0;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before the first sleep, so a condition already met costs
		// nothing; otherwise there are up to 400 rounds of 20 ms (about eight seconds), and the
		// final assertTrue reports a timeout.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private ActivityController<RepairActivity> open() {
		Site site = new Site();
		// The site id 2001 is the value the call-me test later expects as the callRequest row's
		// shopId.
		site.setSiteId(2001L);
		site.setSiteName("西溪花园服务站");
		site.setSignature("有事找小站");
		// setup() runs create, start and resume, so the screen is fully shown when open returns.
		return Robolectric.buildActivity(RepairActivity.class,
				new Intent(context, RepairActivity.class).putExtra("site", site)).setup();
	}

	private static File photo(File file, int colour) throws Exception {
		file.getParentFile().mkdirs();
		// A 40×30 bitmap filled with one colour and compressed as JPEG at quality 90 gives a
		// small, non-empty file the screen can decode.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Opens the picture source popup and taps one of its buttons. */
	private static void choose(int button) {
		// Only the most recently shown popup is used, so photo_icon or the grid's add cell must be
		// clicked just before this.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
	}

	@Test
	public void aRepairWithACameraPhotoAndAPickedPhotoReachesTheServer() throws Exception {
		ActivityController<RepairActivity> controller = open();
		RepairActivity repair = controller.get();
		ViewGroup grid = repair.findViewById(R.id.noScrollgridview);
		assertEquals("西溪花园服务站", ((TextView) repair.findViewById(R.id.hdtz_titletext)).getText().toString());
		// Choosing repair reveals the public/private radio group; after private is picked, the
		// stored feedback's type is expected to be 2.
		repair.findViewById(R.id.btn_repair).performClick();
		assertEquals(View.VISIBLE, repair.findViewById(R.id.radiobtn).getVisibility());
		repair.findViewById(R.id.radio_private).performClick();

		// the camera: the system's capture intent writes the picture where the screen asked
		repair.findViewById(R.id.photo_icon).performClick();
		choose(R.id.btn_take_photo);
		Intent capture = shadowOf(repair).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The activity is paused and stopped while the camera would be in front, and the picture
		// is written only then, before the restart and delivery of the result.
		controller.pause().stop();
		photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff3060c0);
		controller.restart();
		// The result carries no data Intent, so the screen has to read the picture from the
		// EXTRA_OUTPUT path it chose itself.
		shadowOf(repair).receiveResult(capture, Activity.RESULT_OK, null);
		controller.resume();
		// Two grid children means the camera photo plus the trailing add cell.
		waitFor(() -> grid.getChildCount() == 2);

		// the gallery, from the grid's add cell
		grid.getChildAt(1).performClick();
		choose(R.id.btn_pick_photo);
		Intent pick = shadowOf(repair).getNextStartedActivity();
		// The picker learns which screen opened it from the "from" extra.
		assertEquals("repair", pick.getStringExtra("from"));
		// a picture in the gallery (the media provider names its file)
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "lamp.jpg");
		// Inserting a row lets the media provider assign its DATA path; the JPEG is then written
		// to that path so the picker finds a real file.
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		Cursor row = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		row.moveToFirst();
		photo(new File(row.getString(0)), 0xffc06030);
		row.close();
		controller.pause().stop();
		Activity picker = Robolectric.buildActivity(PickPicActivity.class, pick).setup().get();
		GridView pictures = picker.findViewById(R.id.gridview);
		// Selecting the first picture and confirming with bt hands the choice back; after
		// resuming, the repair grid holds two photos and the add cell.
		pictures.performItemClick(null, 0, 0);
		picker.findViewById(R.id.bt).performClick();
		controller.restart().resume();
		waitFor(() -> grid.getChildCount() == 3);

		((TextView) repair.findViewById(R.id.edit_detail)).setText("楼道灯坏了");
		repair.findViewById(R.id.btn_send).performClick();
		// The success toast marks the end of the whole send, covering both photo uploads and the
		// feedback post.
		waitFor(() -> "信息发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(repair.isFinishing());
		// A successful send also empties the shared selection list, so the next screen starts
		// without photos.
		assertTrue(Bimp.selectedPaths.isEmpty());

		// Each uploaded photo becomes one attachment row, owned by uid 1 and holding non-empty
		// bytes.
		List<Map<String, Object>> files = backend.server.data.table("attachment");
		assertEquals(2, files.size());
		for (Map<String, Object> file : files) {
			assertEquals(1L, file.get("uid"));
			assertTrue(((byte[]) file.get("bytes")).length > 0);
		}
		Map<String, Object> sent = backend.server.data.table("serviceFeedback").get(0);
		assertEquals("repair", sent.get("kind"));
		assertEquals(2L, sent.get("type"));
		assertEquals("楼道灯坏了", sent.get("content"));
		// picList must hold the two attachments' fileUrls in the order the attachment rows were
		// stored.
		assertEquals(Arrays.asList(files.get(0).get("fileUrl"), files.get(1).get("fileUrl")), sent.get("picList"));
	}

	@Test
	public void sendingWithoutTextAsksForIt() {
		RepairActivity repair = open().get();
		// With the detail text empty, nothing is posted, the screen stays open, and the
		// serviceFeedback table stays empty.
		repair.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写反馈信息", ShadowToast.getTextOfLatestToast());
		assertFalse(repair.isFinishing());
		assertTrue(backend.server.data.table("serviceFeedback").isEmpty());
	}

	@Test
	public void aDraftIsKeptOnBackAndDroppedOnConfirm() throws Exception {
		// A path already in Bimp.selectedPaths before the screen opens is decoded on start, giving
		// one photo plus the add cell.
		Bimp.selectedPaths.add(photo(new File(context.getCacheDir(), "gallery/door.jpg"), 0xff30c060).getPath());
		RepairActivity repair = open().get();
		ViewGroup grid = repair.findViewById(R.id.noScrollgridview);
		waitFor(() -> grid.getChildCount() == 2);
		// The screen keeps a copy under FileUtils.SDPATH named from the file's base name with a
		// JPEG extension; for example, door.jpg is copied as door.JPEG.
		File copy = new File(FileUtils.SDPATH + "door.JPEG");
		assertTrue(copy.exists());
		((TextView) repair.findViewById(R.id.edit_detail)).setText("门禁坏了");
		grid.getChildAt(0).performClick();
		Intent preview = shadowOf(repair).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), preview.getComponent().getClassName());
		// Tapping photo 0 opens PhotoActivity with that index in the ID extra.
		assertEquals(0, preview.getIntExtra("ID", -1));

		// Back with a draft asks before leaving; dialog_back only dismisses the question and keeps
		// the text and photos.
		repair.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否放弃此次编辑?", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		ask.findViewById(R.id.dialog_back).performClick();
		assertFalse(ask.isShowing());
		assertFalse(repair.isFinishing());
		assertEquals("门禁坏了", ((TextView) repair.findViewById(R.id.edit_detail)).getText().toString());

		// The title's back button shows the same dialog again; confirming finishes the screen,
		// empties both Bimp lists and deletes the saved copy.
		repair.findViewById(R.id.title_button_back).performClick();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.dialog_confirm).performClick();
		assertTrue(repair.isFinishing());
		assertTrue(Bimp.selectedPaths.isEmpty() && Bimp.bmp.isEmpty());
		assertFalse(copy.exists());
	}

	@Test
	public void theCallMeButtonAsksTheServerToCallTheSite() throws Exception {
		RepairActivity repair = open().get();
		repair.findViewById(R.id.btn_phone).performClick();
		// The call request is posted in the background, so the test waits for the row; its shopId
		// is the site id set in open, and its uid is the logged-in user's.
		waitFor(() -> !backend.server.data.table("callRequest").isEmpty());
		assertEquals(2001L, backend.server.data.table("callRequest").get(0).get("shopId"));
		assertEquals(1L, backend.server.data.table("callRequest").get(0).get("uid"));
	}
}
