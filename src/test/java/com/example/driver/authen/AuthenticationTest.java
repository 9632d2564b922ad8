/*
 * Exercises the driver and car authentication screens under Robolectric with native graphics, so
 * real bitmaps can be written and decoded. Screens are opened through
 * YZApplication.redirectAndPrameter with an "Authen" value and built from the intent that call
 * starts. A photo goes in by tapping a slot button, choosing an item in the alert dialog and
 * feeding an image file back as the activity result. Each upload's outcome is read from Preference
 * under the slot's key, which the tests wait on, and server.authen(PHONE) shows whether a
 * submission reached the server.
 */
package com.example.driver.authen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.common.tools.Preference;
import com.example.driver.AppTestCase;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.CarInfoAuthenticationActivity;
import com.example.driver.activity.DriverAuthenticationActivity;
import com.example.driver.activity.MainActivity;
import com.example.driver.model.AuthenticationAPI;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.oblavio.lib.utils.PictureActivityUtil;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Driver and car authentication from the my tab, with photos picked, compressed and uploaded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthenticationTest extends AppTestCase {
	/**
	 * ID_NO and the number in badIdNumberIsRejectedWithItsToastAndNothingIsSent share their first
	 * 17 characters and differ only in the last one, so the screen's check must cover that final
	 * character.
	 */
	private static final String ID_NO = "11010519491231002X";
	/**
	 * Preference keys the driver photo uploads fill, in the same order as DRIVER_BUTTONS; tests
	 * index both arrays with one i, so reordering one means reordering the other.
	 */
	private static final String[] DRIVER_KEYS = { "mIdCardFrontKey", "mIdCardBackPhotoKey", "mIdLicenseKey",
			"mQualificationCertificateKey", "mRoadTransportBusinessLicenseKey" };
	private static final int[] DRIVER_BUTTONS = { R.id.card_positive_phone, R.id.reverse_positive_phone, R.id.license_phone,
			R.id.qualification_certificate_phone, R.id.road_transport_business_license_phone };

	/** Whether the app has started the screen (other started intents, such as the picker's, are passed over). */
	private static boolean started(Class<?> screen, Intent[] into) {
		// Takes started intents until one targets the screen. Intents for other targets are used
		// up and lost; a null component, as an implicit intent has, is skipped.
		for (Intent next = nextStarted(); next != null; next = nextStarted()) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
				into[0] = next;
				return true;
			}
		}
		// False once the queue runs dry; callers poll again inside await.
		return false;
	}

	/** Opens a screen the way the app does, with "Authen" in the application bundle. */
	private static <T extends Activity> T open(Class<T> screen, String authen) {
		Bundle bundle = new Bundle();
		bundle.putString("Authen", authen);
		YZApplication.getInstance().redirectAndPrameter(screen, bundle);
		// redirectAndPrameter starts the screen with the bundle, and nextStarted picks up that
		// intent so the activity sees the same extras the app would pass.
		return Robolectric.buildActivity(screen, nextStarted()).setup().get();
	}

	private static String pref(String key) {
		// Null means the key has not been written, which is what the upload waits test against.
		return Preference.getString(RuntimeEnvironment.getApplication(), key);
	}

	/** Taps a photo button, chooses the album and hands back a real image file as the picker would. */
	private static void pickPhoto(Activity activity, int button, String key) throws Exception {
		handPhoto(activity, button, null);
		// Ends once the slot's key is written, that is once the upload's answer has been stored.
		await(() -> pref(key) != null);
	}

	/** The same pick, without waiting for the upload; with a controller, the screen is recreated while the picker is open. */
	private static void handPhoto(Activity activity, int button, ActivityController<? extends Activity> recreated) throws Exception {
		// Nothing is tapped until a "token" preference has been written.
		await(() -> pref("token") != null);
		click(activity.findViewById(button));
		// Item 1 of the source dialog is the album; the car test uses item 0 for the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The request the screen started is read from its shadow and must carry the gallery
		// request code, which receiveResult echoes back so the screen routes the result to its
		// gallery handling.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PictureActivityUtil.REQUEST_CODE_GALLERY, request.requestCode);
		// The same file in the app's files directory is rewritten on every pick.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		writeImage(file);
		if (recreated != null) {
			// recreate() yields a new activity instance and the result goes to it, so the tapped
			// slot must survive recreation to land in the right place.
			activity = recreated.recreate().get();
		}
		// The result intent carries the file's Uri as its data, as an album pick does.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static boolean uploading() {
		// True only while the latest dialog is a showing ProgressDialog with the upload message;
		// any other dialog, or a dismissed one, gives false.
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
				&& "上传图片中,请耐心等待...".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

		private static void writeImage(File file) throws Exception {
		// A small solid-blue 64x48 PNG at quality 100 is enough for the screen to decode and
		// compress; native graphics mode gives it real pixels.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Picks item position in the bottom grid popup the tap opened and confirms it. */
	private static void choose(Activity activity, int opener, int grid, int position) {
		final Dialog[] popup = new Dialog[1];
		// The grid may still be empty when the popup first opens; an empty popup is dismissed and
		// the tap retried until the grid has items.
		await(() -> {
			click(activity.findViewById(opener));
			popup[0] = ShadowDialog.getLatestDialog();
			if (((AdapterView<?>) popup[0].findViewById(grid)).getCount() > 0) {
				return true;
			}
			popup[0].dismiss();
			return false;
		});
		((AdapterView<?>) popup[0].findViewById(grid)).performItemClick(null, position, position);
		click(popup[0].findViewById(R.id.sureBtn));
	}

	@Test
	public void driverAuthenticatesFromTheMyTabAndGoesOnToTheCar() throws Exception {
		login();
		Bundle tab = new Bundle();
		// menu_id 5 opens MainActivity on the my tab, whose fragment tag "5" the car test checks.
		tab.putString("menu_id", "5");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(tab);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		final Intent[] next = new Intent[1];
		// The tap repeats inside await until a start of DriverAuthenticationActivity is found;
		// each poll also drains any other started intents.
		await(() -> {
			click(main.findViewById(R.id.authentication));
			return started(DriverAuthenticationActivity.class, next);
		});
		DriverAuthenticationActivity screen = Robolectric.buildActivity(DriverAuthenticationActivity.class, next[0]).setup().get();
		type(screen, R.id.authentication_name, "张建国");
		type(screen, R.id.authentication_card, ID_NO);
		for (int i = 0; i < DRIVER_KEYS.length; i++) {
			// Each pick waits for its key before the next, so uploads run one at a time.
			pickPhoto(screen, DRIVER_BUTTONS[i], DRIVER_KEYS[i]);
		}
		click(screen.findViewById(R.id.saveBtn));
		// The server's record for PHONE turning RUN confirms the submission; the app then goes on
		// to the car screen.
		await(() -> "RUN".equals(server.authen(PHONE)));
		await(() -> started(CarInfoAuthenticationActivity.class, next));
	}

	@Test
	public void carAuthenticationSubmitsAndReturnsToTheMyTab() throws Exception {
		login();
		// "N" opens the car screen empty, ready for a first entry.
		CarInfoAuthenticationActivity screen = open(CarInfoAuthenticationActivity.class, "N");
		type(screen, R.id.vehicle_number, "粤A12345");
		click(screen.findViewById(R.id.yellow_label));
		// Positions 1 and 2 pick 平板车 and 9.6米 from the loaded lists, as the asserts below show.
		choose(screen, R.id.models_ll, R.id.models, 1);
		choose(screen, R.id.commander_ll, R.id.commander, 2);
		assertEquals("平板车", text(screen, R.id.models));
		assertEquals("9.6米", text(screen, R.id.commander));
		pickPhoto(screen, R.id.driving_license_phone, "mDrivingLicenseKey");
		pickPhoto(screen, R.id.car_positive_phone, "mCarPositiveKey");
		pickPhoto(screen, R.id.car_side_phone, "mCarSideKey");
		// The last photo comes from the camera: the photo is written where the camera was told to.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// With the permission granted, the camera item (0) can start a capture.
		click(screen.findViewById(R.id.car_back_phone));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PictureActivityUtil.REQUEST_CODE_CAMERA, camera.requestCode);
		// The image is written at CAPTURE_IMAGE_TARGET_PATH before the result arrives, and the
		// result has no data intent, so the screen has to read that path.
		writeImage(new File(PictureActivityUtil.CAPTURE_IMAGE_TARGET_PATH));
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		await(() -> pref("mCarBackKey") != null);

		assertTrue(screen.findViewById(R.id.saveBtn).isClickable());
		click(screen.findViewById(R.id.saveBtn));
		final Intent[] main = new Intent[1];
		await(() -> started(MainActivity.class, main));
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
		// Fragment tag "5" not hidden means the my tab is the one in front.
		assertFalse("the my tab is shown", home.getSupportFragmentManager().findFragmentByTag("5").isHidden());
		assertEquals("RUN", server.authen(PHONE));

		// The submitted car is what the screen loads next time.
		CarInfoAuthenticationActivity again = open(CarInfoAuthenticationActivity.class, "RUN");
		// Waiting on the plate number shows the saved record has loaded before the other fields
		// are checked.
		await(() -> "粤A12345".equals(text(again, R.id.vehicle_number)));
		assertEquals("平板车", text(again, R.id.models));
		assertEquals("9.6米", text(again, R.id.commander));
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.yellow_label)).isChecked());
		// Saved again as loaded, without reopening the popups: the shown model and length are sent.
		settle();
		click(again.findViewById(R.id.saveBtn));
		await(() -> started(MainActivity.class, main));
	}

	/** Another photo button tapped while an upload is out: the key still goes to the photo's own slot. */
	@Test
	public void uploadKeepsItsSlotWhenAnotherPhotoButtonIsTapped() throws Exception {
		login();
		// One screen of each kind, each checked with its first two photo slots.
		Activity[] screens = { open(DriverAuthenticationActivity.class, "N"), open(CarInfoAuthenticationActivity.class, "N") };
		int[][] buttons = { { DRIVER_BUTTONS[0], DRIVER_BUTTONS[1] }, { R.id.driving_license_phone, R.id.car_positive_phone } };
		String[][] keys = { { DRIVER_KEYS[0], DRIVER_KEYS[1] }, { "mDrivingLicenseKey", "mCarPositiveKey" } };
		for (int i = 0; i < screens.length; i++) {
			final String[] slot = keys[i];
			handPhoto(screens[i], buttons[i][0], null);
			// One main-thread task at a time, so the tap comes before the upload's answer is handled.
			for (int wait = 0; wait < 1000 && !uploading(); wait++) {
				if (shadowOf(Looper.getMainLooper()).isIdle()) {
					Thread.sleep(10);
				} else {
					shadowOf(Looper.getMainLooper()).runOneTask();
				}
			}
			assertTrue(uploading());
			// The second slot's button is tapped while the first upload's dialog is showing.
			screens[i].findViewById(buttons[i][1]).performClick();
			// Whichever key appears first ends the wait; the second slot must stay empty, so the
			// answer went to the first slot.
			await(() -> pref(slot[0]) != null || pref(slot[1]) != null);
			assertNull(pref(slot[1]));
		}
	}

	/** The screen recreated while the album is open: the picked photo still goes to the tapped slot. */
	@Test
	public void photoPickedAcrossARecreatedScreenKeepsItsSlot() throws Exception {
		login();
		Bundle bundle = new Bundle();
		bundle.putString("Authen", "N");
		YZApplication.getInstance().redirectAndPrameter(DriverAuthenticationActivity.class, bundle);
		ActivityController<DriverAuthenticationActivity> screen = Robolectric.buildActivity(DriverAuthenticationActivity.class, nextStarted()).setup();
		// The controller is passed so the screen is recreated between the tap and the result.
		handPhoto(screen.get(), DRIVER_BUTTONS[2], screen);
		await(() -> pref(DRIVER_KEYS[2]) != null);
		// Slot 0 stays empty: after recreation the result did not fall back to the first slot.
		assertNull(pref(DRIVER_KEYS[0]));
	}

	@Test
	public void badIdNumberIsRejectedWithItsToastAndNothingIsSent() throws Exception {
		login();
		DriverAuthenticationActivity screen = open(DriverAuthenticationActivity.class, "RUN");
		// With RUN and no saved record, the screen first shows its no-info toast.
		await(() -> "暂无司机认证信息".equals(latestToast()));
		type(screen, R.id.authentication_name, "张建国");
		// Same as ID_NO except the final character, which is 1: rejected before any request, so no
		// screen starts and the server's record stays N.
		type(screen, R.id.authentication_card, "110105194912310021");
		click(screen.findViewById(R.id.saveBtn));
		assertEquals("请检查身份证是否输入正确", latestToast());
		assertNull(nextStarted());
		assertEquals("N", server.authen(PHONE));
	}

	@Test
	public void saveStaysDisabledUntilNameNumberAndAllFivePhotos() throws Exception {
		login();
		DriverAuthenticationActivity screen = open(DriverAuthenticationActivity.class, "N");
		View save = screen.findViewById(R.id.saveBtn);
		assertFalse(save.isClickable());
		type(screen, R.id.authentication_name, "张建国");
		type(screen, R.id.authentication_card, ID_NO);
		// Four of the five photos, leaving the last slot empty.
		for (int i = 0; i < 4; i++) {
			pickPhoto(screen, DRIVER_BUTTONS[i], DRIVER_KEYS[i]);
		}
		assertFalse("one photo still missing", save.isClickable());
		pickPhoto(screen, DRIVER_BUTTONS[4], DRIVER_KEYS[4]);
		assertTrue(save.isClickable());
		// Clearing the name disables save again, so every field is checked on each change.
		type(screen, R.id.authentication_name, "");
		assertFalse(save.isClickable());
	}

	@Test
	public void verifiedRecordIsShownReadOnly() throws Exception {
		login();
		final boolean[] saved = new boolean[1];
		// Saves a driver record straight through AuthenticationAPI with plain file names, so the
		// "Y" screen has something to load.
		new AuthenticationAPI(YZApplication.getInstance()).shipperCompanyInfoAuthen("张建国", ID_NO, "a.jpg", "b.jpg", "c.jpg",
				"d.jpg", "e.jpg", new YZApplication.YZResponseCallBack() {
					public void onResponse(org.json.JSONObject response) {
						saved[0] = true;
					}
				});
		await(() -> saved[0]);
		DriverAuthenticationActivity screen = open(DriverAuthenticationActivity.class, "Y");
		// Waiting on the ID number shows the record has loaded before the read-only checks.
		await(() -> ID_NO.equals(text(screen, R.id.authentication_card)));
		assertEquals("张建国", text(screen, R.id.authentication_name));
		// In the "Y" state save is gone, the name can't take focus and no photo button is
		// clickable.
		assertEquals(View.GONE, screen.findViewById(R.id.saveBtn).getVisibility());
		assertFalse(screen.findViewById(R.id.authentication_name).isFocusable());
		for (int button : DRIVER_BUTTONS) {
			assertFalse(screen.findViewById(button).isClickable());
		}
	}

	@Test
	public void popupReopensWithTheChoiceHandedBack() throws Exception {
		login();
		CarInfoAuthenticationActivity screen = open(CarInfoAuthenticationActivity.class, "N");
		// Position 2 gives 高栏车, as the next assert shows.
		choose(screen, R.id.models_ll, R.id.models, 2);
		assertEquals("高栏车", text(screen, R.id.models));
		click(screen.findViewById(R.id.models_ll));
		Dialog popup = ShadowDialog.getLatestDialog();
		View sure = popup.findViewById(R.id.sureBtn);
		// An enabled sureBtn on reopening shows the earlier choice came back selected.
		assertTrue("the earlier choice is handed back", sure.isEnabled());
	}
}
