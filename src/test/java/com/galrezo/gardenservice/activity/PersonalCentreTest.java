/*
 * Drives the personal-centre screens under Robolectric: profile, family and wallet permission,
 * cars, favourites, addresses and the phone change. They run against the server rule inherited
 * from PersonalTestBase, together with its context, logIn, until and assertRows helpers. Each test
 * opens an activity and uses until to wait for its asynchronous load. It then acts on views or
 * dialogs and checks both the screen and the rows the server now holds. ListView rows are created
 * with populateItems before getChildAt reads them.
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalin.ibulter.R;
import com.galrezo.gardenservice.SharedPrefecnces.GardenPreferences;
import com.galrezo.gardenservice.model.Address;
import com.galrezo.gardenservice.model.Commodity;
import com.galrezo.gardenservice.model.Shop;
import com.galrezo.gardenservice.model.User;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest extends PersonalTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void profileCountersAndRightsShowWhatTheServerHolds() throws Exception {
		final PeraonalCenterActivity centre = Robolectric.buildActivity(PeraonalCenterActivity.class,
				new Intent(context, PeraonalCenterActivity.class)).setup().get();
		// isAcc turning true marks the load for user 1 as finished, so the texts are checked only
		// after it.
		until(() -> GardenPreferences.getIsAcc(context));
		View root = centre.getWindow().getDecorView();
		assertEquals("张先生", text(root, R.id.text_name));
		assertEquals("西溪花园1幢1单元101室", text(root, R.id.text_address));
		assertEquals("500", text(root, R.id.text_deposits));
		assertEquals("36", text(root, R.id.text_point));
		assertEquals("0", text(root, R.id.text_number));
		// the owner of the house: family management opens
		assertTrue(GardenPreferences.getIsowner(context));
		centre.findViewById(R.id.layout_family).performClick();
		assertEquals(FamilyMemberActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

		// a resident who is not the owner nor allowed the wallet is turned away
		logIn("13800000101", "111111");
		// Calling onResume directly reloads the profile as uid 101. The wait needs both flags
		// cleared and the new name shown, so it cannot pass on the previous user's values.
		centre.onResume();
		until(() -> !GardenPreferences.getIsAcc(context) && !GardenPreferences.getIsowner(context)
				&& "王小明".equals(text(root, R.id.text_name)));
		centre.findViewById(R.id.layout_family).performClick();
		// Refused: nothing is started and a toast explains why.
		assertNull(shadowOf(centre).getNextStartedActivity());
		assertEquals("您不是户主，无法进行家人管理", ShadowToast.getTextOfLatestToast());

		// until the profile is filled in, every row only asks for it
		GardenPreferences.setIsFillInfo(context, false);
		centre.findViewById(R.id.layout_car).performClick();
		assertNull(shadowOf(centre).getNextStartedActivity());
		assertEquals("是否现在填写你的详细信息",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
	}

	@Test
	public void modifyTheNicknameAndTheAvatar() throws Exception {
		final PeraonalCenterActivity centre = Robolectric.buildActivity(PeraonalCenterActivity.class).setup().get();
		until(() -> "张先生".equals(text(centre.getWindow().getDecorView(), R.id.text_name)));
		// ModifyActivity is built from the intent the centre started, so it receives that intent's
		// extras.
		centre.findViewById(R.id.btn_modify).performClick();
		final ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		EditText name = modify.findViewById(R.id.edit_name);
		assertEquals("张先生", name.getText().toString());
		name.setText("张三");
		modify.findViewById(R.id.btn_photo).performClick();
		// The path is relative to the working directory; receiveResult answers the picker with
		// RESULT_OK and this file's Uri.
		File picture = new File("stubs/server/pic/shop2.png");
		shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		modify.findViewById(R.id.title_button_right).performClick();
		// Finishing is awaited before the server is read; by then it must hold the new nickname
		// and an attachment whose fileUrl became the profile image.
		until(modify::isFinishing);
		Map<String, Object> user = backend.server.data.find("user", "uid", 1);
		assertEquals("张三", user.get("nickname"));
		Map<String, Object> upload = backend.server.data.table("attachment").get(0);
		assertEquals(upload.get("fileUrl"), user.get("profileImage"));
		// The stored bytes must equal the file's bytes, so the picture was uploaded unchanged.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), (byte[]) upload.get("bytes"));
		// back in the personal centre the avatar is that picture (one colour), not the placeholder
		centre.onResume();
		ImageView avatar = centre.findViewById(R.id.img_photo);
		// Passes only once a decoded bitmap replaces the placeholder and its first pixel has the
		// expected colour.
		until(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == 0xff8060d0);
	}

	@Test
	public void changeThePhoneNumberThenLogInAgain() throws Exception {
		final PeraonalCenterActivity centre = Robolectric.buildActivity(PeraonalCenterActivity.class).setup().get();
		centre.findViewById(R.id.layout_phone).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.edit1)).setText("13911112222");
		phone.findViewById(R.id.dialog_confirm).performClick();
		// Comparing with the confirmed dialog object keeps the wait from passing on that dialog;
		// the code dialog must be a new one that is showing.
		until(() -> ShadowDialog.getLatestDialog() != phone && ShadowDialog.getLatestDialog().isShowing());
		Dialog code = ShadowDialog.getLatestDialog();
		((EditText) code.findViewById(R.id.edit1))
				.setText((String) backend.server.data.find("smsCode", "phoneNumber", "13911112222").get("authcode"));
		code.findViewById(R.id.dialog_confirm).performClick();
		until(() -> ShadowDialog.getLatestDialog() != code && ShadowDialog.getLatestDialog().isShowing());
		Dialog success = ShadowDialog.getLatestDialog();
		assertEquals("验证成功(点击确认后使用新号码重新登录)", text(success.getWindow().getDecorView(), R.id.dialog_success_text));
		success.findViewById(R.id.dialog_confirm).performClick();

		// Confirming the success dialog logs out: it starts Login_Activity and clears the login
		// flag.
		assertEquals(Login_Activity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		assertFalse(GardenPreferences.Is_login(context));
		// The old number now fails with code -1002, while the same password logs in under the new
		// number with code 0.
		assertEquals(-1002, logIn("13800000001", "123456").getCode());
		assertEquals(0, logIn("13911112222", "123456").getCode());
	}

	@Test
	public void addAFamilyMemberThenAllowTheWallet() throws Exception {
		FamilyMemberActivity family = Robolectric.buildActivity(FamilyMemberActivity.class).setup().get();
		final ListView members = family.findViewById(R.id.list_family_member);
		final ListView wallet = family.findViewById(R.id.list_family_wallet);
		// Two member rows; row 1 is not yet family, so its button offers to add.
		until(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
		shadowOf(members).populateItems();
		View row = members.getChildAt(1);
		assertEquals("王小明", text(row, R.id.member_name));
		assertEquals("13800000101", text(row, R.id.member_phone));
		assertEquals("添加家人", text(row, R.id.btn_add));
		assertEquals(1, wallet.getAdapter().getCount());

		row.findViewById(R.id.btn_add).performClick();
		// Adding a member also adds a wallet row, and the member's button switches to cancelling.
		until(() -> wallet.getAdapter().getCount() == 2);
		shadowOf(members).populateItems();
		assertEquals("取消家人资格", text(members.getChildAt(1), R.id.btn_add));
		shadowOf(wallet).populateItems();
		assertEquals("允许使用", text(wallet.getChildAt(1), R.id.btn_add));
		wallet.getChildAt(1).findViewById(R.id.btn_add).performClick();
		// Allowing the wallet sets isPaymentAllowed on member 101 on the server. The rows are
		// repopulated on each poll so the button text is read from the current adapter data.
		until(() -> Boolean.TRUE.equals(backend.server.data.find("member", "memberId", 101).get("isPaymentAllowed")));
		until(() -> {
			shadowOf(wallet).populateItems();
			return "不允许使用".equals(text(wallet.getChildAt(1), R.id.btn_add));
		});
		// the member may now pay from the wallet
		logIn("13800000101", "111111");
		// Run as member 101, the task must now set isAcc true.
		new com.galrezo.gardenservice.adapter.PayOwnerTask(context).execute();
		until(() -> GardenPreferences.getIsAcc(context));
	}

	@Test
	public void offlineTheAddCarButtonDoesNothing() throws Exception {
		// With the server stopped, the load fails with the network-error toast.
		backend.server.stop();
		CarManagerActivity cars = Robolectric.buildActivity(CarManagerActivity.class).setup().get();
		until(() -> "网络错误,请检查网络配置".equals(ShadowToast.getTextOfLatestToast()));
		cars.findViewById(R.id.btn_add).performClick();
		// The layout stays empty: nothing was loaded and the add button adds no row.
		assertEquals(0, ((LinearLayout) cars.findViewById(R.id.layout_car)).getChildCount());
	}

	@Test
	public void addEditAndDeleteCars() throws Exception {
		CarManagerActivity cars = Robolectric.buildActivity(CarManagerActivity.class).setup().get();
		final LinearLayout rows = cars.findViewById(R.id.layout_car);
		// The stored car sits at index 0 and row 1 is where a new plate is typed.
		until(() -> rows.getChildCount() == 2);
		assertEquals("浙A12345", text(rows.getChildAt(0), R.id.edit_car));

		// the plate rule: a lower-case letter is refused and nothing is sent
		((EditText) rows.getChildAt(1).findViewById(R.id.edit_car)).setText("浙b12345");
		cars.findViewById(R.id.btn_add).performClick();
		assertEquals("车牌号格式不对！请认真填写！(字母必须大写)", ShadowToast.getTextOfLatestToast());
		// The table still holds only its one stored car.
		assertRows(1, backend.server.data.table("car"));

		((EditText) rows.getChildAt(1).findViewById(R.id.edit_car)).setText("浙B54321");
		cars.findViewById(R.id.btn_add).performClick();
		// A third row appears with the new plate at index 1, after the existing car.
		until(() -> rows.getChildCount() == 3);
		assertEquals("浙B54321", text(rows.getChildAt(1), R.id.edit_car));

		((EditText) rows.getChildAt(1).findViewById(R.id.edit_car)).setText("浙B99999");
		rows.getChildAt(1).findViewById(R.id.btn_modify).performClick();
		// The edited plate reaching the server shows that the row's modify button sent it.
		until(() -> backend.server.data.find("car", "carNumber", "浙B99999") != null);

		rows.getChildAt(0).findViewById(R.id.btn_del).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming deletes row 0, the original car, so the table holds one row and the edited
		// car moves to index 0.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> rows.getChildCount() == 2);
		assertRows(1, backend.server.data.table("car"));
		assertEquals("浙B99999", text(rows.getChildAt(0), R.id.edit_car));
	}

	@Test
	public void favouritesOpenTheirItem() throws Exception {
		FavActivity favs = Robolectric.buildActivity(FavActivity.class).setup().get();
		final ListView list = favs.findViewById(R.id.list_fav);
		until(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		// Item 0 opens a shop and item 2 a commodity, each with its id as a long extra keyed by
		// the model class name.
		assertEquals(3, list.getCount());
		assertEquals("洁净洗衣", text(list.getChildAt(0), R.id.fav_name));

		shadowOf(list).performItemClick(0);
		Intent shop = shadowOf(favs).getNextStartedActivity();
		assertEquals(NearByStoreDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(3002L, shop.getLongExtra(Shop.class.getName(), 0));
		shadowOf(list).performItemClick(2);
		Intent commodity = shadowOf(favs).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), commodity.getComponent().getClassName());
		assertEquals(2L, commodity.getLongExtra(Commodity.class.getName(), 0));
	}

	@Test
	public void longPressAFavouriteThenDeleteIt() throws Exception {
		// List.remove(int) drops the third favourite row by index, leaving two, so the list waits
		// for a count of 2.
		backend.server.data.table("favorite").remove(2);
		PeraonalCenterActivity centre = Robolectric.buildActivity(PeraonalCenterActivity.class).setup().get();
		centre.findViewById(R.id.layout_fav).performClick();
		FavActivity favs = Robolectric.buildActivity(FavActivity.class, shadowOf(centre).getNextStartedActivity())
				.setup().get();
		final ListView list = favs.findViewById(R.id.list_fav);
		until(() -> list.getAdapter() != null && list.getCount() == 2);
		shadowOf(list).populateItems();
		// A long press shows the title-bar delete button.
		list.getChildAt(0).performLongClick();
		TextView delete = favs.findViewById(R.id.title_button_right);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		// Deleting row 0 leaves one item, and the server table shrinks to one row.
		until(() -> list.getCount() == 1);
		shadowOf(list).populateItems();
		assertEquals("物业合同常见问题", text(list.getChildAt(0), R.id.fav_name));
		assertRows(1, backend.server.data.table("favorite"));
	}

	@Test
	public void theFirstVisitStoresThePublicAddressWhichCanThenBeChanged() throws Exception {
		logIn("13800000002", "654321");
		// the profile the personal centre hands on
		User user = new Gson().fromJson("{\"publicAddress\":\"西溪花园2幢1单元301室\"}", User.class);
		final ReceiveAddressActivity receive = Robolectric.buildActivity(ReceiveAddressActivity.class,
				new Intent(context, ReceiveAddressActivity.class).putExtra("user", user)).setup().get();
		// The activity creates an address row for uid 2 from the publicAddress of the passed User;
		// the test waits for that row.
		until(() -> backend.server.data.find("address", "uid", 2) != null);
		assertEquals("西溪花园2幢1单元301室", backend.server.data.find("address", "uid", 2).get("addressDetail"));
		// once the list is loaded again, "change" edits the stored address
		until(() -> receive.addresses != null && receive.addresses.size() == 1);
		receive.findViewById(R.id.btn_change).performClick();
		// The intent carries addressId as a string, hence the "" + concatenation.
		assertEquals("" + backend.server.data.find("address", "uid", 2).get("addressId"),
				shadowOf(receive).getNextStartedActivity().getStringExtra("addressId"));
	}

	@Test
	public void addAnAddressThenChooseIt() throws Exception {
		// An empty User: the address shown first comes from the server for user 1, not from this
		// object.
		User user = new User();
		ReceiveAddressActivity receive = Robolectric.buildActivity(ReceiveAddressActivity.class,
				new Intent(context, ReceiveAddressActivity.class).putExtra("user", user)).setup().get();
		final EditText first = receive.findViewById(R.id.default_address);
		until(() -> first.getText().length() > 0);
		assertEquals("杭州西溪花园1幢1单元101室", first.getText().toString());

		receive.findViewById(R.id.btn_add).performClick();
		final AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
				shadowOf(receive).getNextStartedActivity()).setup().get();
		// arrows has four entries and labels five; arrow i fills labels[i], while the house level
		// is opened separately because it shows a drop-down.
		int[] arrows = { R.id.arrow_city, R.id.arrow_xiaoqu, R.id.arrow_building, R.id.arrow_unit };
		final int[] labels = { R.id.text_city, R.id.text_xiaoqu, R.id.text_building, R.id.text_unit, R.id.text_house };
		for (int i = 0; i < arrows.length; i++) {
			add.findViewById(arrows[i]).performClick();
			// i changes on each pass, so it is copied into level, which the lambda can capture
			// because it is effectively final.
			final int level = i;
			until(() -> ((TextView) add.findViewById(labels[level])).length() > 0);
		}
		add.findViewById(R.id.arrow_house).performClick();
		until(() -> ((TextView) add.findViewById(R.id.text_house)).length() > 0);
		// the second house of the unit, picked from the drop-down
		ListView dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		// Index 1 is the unit's second house.
		shadowOf(dropdown).performItemClick(1);
		assertEquals("102室", ((TextView) add.findViewById(R.id.text_house)).getText().toString());
		add.findViewById(R.id.btn_confirm).performClick();
		until(add::isFinishing);
		// Two rows: the original address and the one just added.
		assertRows(2, backend.server.data.table("address"));

		ChoiceAddressActivity choice = Robolectric.buildActivity(ChoiceAddressActivity.class).setup().get();
		final ListView list = choice.findViewById(R.id.chioce_address_listview);
		// The list must reach three entries once two addresses are stored.
		until(() -> list.getCount() == 3);
		shadowOf(list).performItemClick(1);
		choice.findViewById(R.id.title_button_right).performClick();
		// The chosen address comes back with result code 9999 as a serializable extra, and it must
		// match the added server row at index 1.
		assertEquals(9999, shadowOf(choice).getResultCode());
		Address chosen = (Address) shadowOf(choice).getResultIntent().getSerializableExtra(Address.class.getName());
		Map<String, Object> added = backend.server.data.table("address").get(1);
		assertEquals(added.get("addressId"), chosen.getAddressId());
		assertEquals("杭州西溪花园1幢1单元102室", chosen.getAddressDetail());
	}
}
