/*
 * Walks the notice tab, the my tab, the personal centre and the password change through a real
 * main screen, reading lists and labels off the built views. The main screen's controller is kept
 * in a field so tests can pause and resume it and watch the tabs fetch again. Screens started from
 * a tab are found by calling lastStarted once before a click and again after it, then building the
 * activity from that second result. Native graphics mode lets the address test draw the province
 * wheel into a bitmap and the avatar tests write and crop a real PNG. reseed changes the server's
 * data before a test opens any screen.
 */
package com.example.driver.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.tools.Preference;
import com.example.driver.AppTestCase;
import com.example.driver.Config;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.MainActivity;
import com.example.driver.activity.PersonalCenterActivity;
import com.example.driver.activity.SetPasswordActivity;
import com.example.driver.model.UserAPI;
import com.example.driver.model.entity.UserInfoEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.oblavio.lib.utils.PictureActivityUtil;
import org.oblavio.lib.utils.imagecrop.CropImageActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/** The notice tab, the my tab, the personal centre and the password change. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabsTest extends AppTestCase {

	/**
	 * Set by tab; calling pause().resume() on it makes the tabs reload their data.
	 */
	private ActivityController<MainActivity> main;

	/** Logs in and opens the main screen; returns the view of the tab with this tag. */
	private View tab(String tag) {
		login();
		// Built without an intent, so the first tab is selected; the requested fragment is read
		// right after setup, so its view must already exist.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Fragment fragment = main.get().getSupportFragmentManager().findFragmentByTag(tag);
		return fragment.getView();
	}

	private static String target(Intent intent) {
		// An explicit intent is named by its short class name such as ".activity.WebViewActivity";
		// an implicit one such as the dial intent by its action.
		return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
	}

	private static ListView noticeList(View tab) {
		// The pull-to-refresh wrapper holds the ListView that owns the adapter.
		return ((org.oblavio.lib.widget.pulltorefresh.PullToRefreshListView) tab.findViewById(R.id.list)).getRefreshableView();
	}

	private static String row(ListView list, int position, int id) {
		// Adapter positions count header views first, so position 0 here is the first data row;
		// "+img" is added when the row's picture is visible, e.g. "平台运费结算规则调整通知+img".
		View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(id)).getText() + (row.findViewById(R.id.img).getVisibility() == View.VISIBLE ? "+img" : "");
	}

	private static String footer(ListView list) {
		// The last adapter item is the load-more footer; its second child carries the status text
		// such as "没有数据啦".
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) ((ViewGroup) footer).getChildAt(1)).getText().toString();
	}

	private static String shown(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private View myTab() {
		final View tab = tab("5");
		// The name appears only once the profile request returns, so later reads see loaded data.
		await(() -> "张建国".equals(shown(tab, R.id.head_name)));
		return tab;
	}

	/** Opens the personal centre from the my tab and waits for its upload token. */
	private PersonalCenterActivity openCentre() {
		View tab = myTab();
		// Called once before the click so the call after it returns the intent the avatar click
		// started.
		lastStarted();
		click(tab.findViewById(R.id.iv_avatar));
		final PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class, lastStarted()).setup().get();
		// The centre fetches an upload token into preferences; avatar uploads need it, so callers
		// get the centre only after it is stored.
		await(() -> Preference.getString(centre.getApplication(), "token") != null);
		return centre;
	}

	/** Picks a picture from the gallery, crops it on the crop screen and hands the crop back. */
	private static void pickAvatar(PersonalCenterActivity centre) throws Exception {
		click(centre.findViewById(R.id.my_headPhoto));
		// Item 1 of the chooser is the gallery pick; the intent it starts is answered below with a
		// file URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(centre).getNextStartedActivityForResult();
		File photo = new File(centre.getCacheDir(), "photo.png");
		// A 300 by 200 red PNG written to the cache folder gives the cropper a real image to load.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(centre).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Returning the picked picture makes the centre start the crop screen for a result with
		// REQUEST_CODE_CROP.
		ShadowActivity.IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(PictureActivityUtil.REQUEST_CODE_CROP, crop.requestCode);
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
		// The second child of the second child of the content root is the button that saves the
		// crop; its result code and intent are passed back to the centre as if the crop screen had
		// returned.
		click(((ViewGroup) root.getChildAt(1)).getChildAt(1));
		shadowOf(centre).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/** Opens the address popup, picks the wheels' first region when asked, types the detail and confirms. */
	private static Dialog address(PersonalCenterActivity centre, boolean region, String detail) {
		click(centre.findViewById(R.id.address_ll));
		// Kept so the region picker, opened over it, can be told apart and the detail can still be
		// typed here.
		final Dialog popup = ShadowDialog.getLatestDialog();
		if (region) {
			click(popup.findViewById(R.id.select_province_ll));
			// Waits for a newer dialog that has an OK button, which is the region picker.
			await(() -> ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
			// The province wheel draws its current row's name: dark text pixels in its middle fifth.
			View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.province);
			// Laid out 240 px wide with an unspecified height (spec 0) so it can be drawn off
			// screen.
			wheel.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), 0);
			wheel.layout(0, 0, 240, wheel.getMeasuredHeight());
			Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
			wheel.draw(new Canvas(drawn));
			int text = 0;
			// Scans rows from 2/5 to 3/5 of the height, e.g. rows 80 to 119 of a 200 px wheel,
			// counting pixels that are not transparent and have red below 0x80; one or more proves
			// the wheel already holds a region before OK is pressed.
			for (int y = drawn.getHeight() * 2 / 5; y < drawn.getHeight() * 3 / 5; y++) {
				for (int x = 0; x < drawn.getWidth(); x++) {
					text += Color.alpha(drawn.getPixel(x, y)) > 0 && Color.red(drawn.getPixel(x, y)) < 0x80 ? 1 : 0;
				}
			}
			assertTrue(text > 0);
			click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
		}
		((EditText) popup.findViewById(R.id.detailed_content)).setText(detail);
		click(popup.findViewById(R.id.sureBtn));
		return popup;
	}

	private SetPasswordActivity openPasswordChange(String password, String again) {
		View tab = myTab();
		lastStarted();
		click(tab.findViewById(R.id.account_relate));
		SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class, lastStarted()).setup().get();
		((EditText) screen.findViewById(R.id.password_et)).setText(password);
		((EditText) screen.findViewById(R.id.sure_password_et)).setText(again);
		click(screen.findViewById(R.id.saveBtn));
		return screen;
	}

	private static int loginCode(String password) {
		// -1 marks no reply yet; the callback stores the server's code, where 0 is a successful
		// login.
		final int[] code = { -1 };
		new UserAPI(YZApplication.getInstance()).login(PHONE, password, new YZApplication.YZResponseCallBack() {
			public void onResponse(JSONObject response) {
				code[0] = response.optInt("code");
			}
		});
		await(() -> code[0] != -1);
		return code[0];
	}

	@Test
	public void noticeTabListsNoticesAndOpensTheirPage() {
		final ListView list = noticeList(tab("3"));
		// The seeded data holds three notices.
		await(() -> rows(list) == 3);
		assertEquals("平台运费结算规则调整通知+img", row(list, 0, R.id.title_tv));
		assertEquals("春节期间运力保障公告", row(list, 1, R.id.title_tv));
		assertTrue(row(list, 1, R.id.time_tv).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("春节期间请提前规划线路，注意行车安全。", row(list, 1, R.id.content_tv));

		lastStarted();
		// The detail link on the first data row opens the web page for notice id 1.
		click(list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.detail_tv));
		Intent web = lastStarted();
		assertEquals(".activity.WebViewActivity", target(web));
		assertTrue(web.getStringExtra("url").endsWith("noticeInfo?noticeId=1"));
	}

	@Test
	public void noticesPageOnScrollAndAResumeStartsAgainFromPageOne() throws Exception {
		// Adds nine copies of the second notice with ids 4 to 12, giving 12 notices in all.
		reseed(seed -> {
			JsonArray notices = seed.getAsJsonArray("notices");
			for (int i = 4; i <= 12; i++) {
				JsonObject notice = notices.get(1).getAsJsonObject().deepCopy();
				notice.addProperty("id", "" + i);
				notice.addProperty("createdAgo", 1000000 + i);
				notices.add(notice);
			}
		});
		final ListView list = noticeList(tab("3"));
		// Pages hold ten rows: 12 notices load as 10, then 2 more after a scroll, then the footer
		// reports no more data with the count unchanged.
		await(() -> rows(list) == 10);
		scrollToEnd(list);
		await(() -> rows(list) == 12);
		scrollToEnd(list);
		await(() -> "没有数据啦".equals(footer(list)));
		assertEquals(12, rows(list));

		// Resuming the main screen reloads the notices from page one, so the list drops back to
		// ten rows.
		main.pause().resume();
		await(() -> rows(list) == 10);
	}

	@Test
	public void myTabShowsTheUserAndOpensEachRow() {
		View tab = myTab();
		// The phone is masked in the middle, the balance keeps two decimals and the seeded user is
		// not verified; the profile is also saved locally.
		assertEquals("138****0000 余额:1200.50 未认证", shown(tab, R.id.head_tel) + " " + shown(tab, R.id.balance) + " "
				+ shown(tab, R.id.authentication));
		assertTrue(UserAPI.getUserInfo(YZApplication.getInstance()).contains("张建国"));
		StringBuilder opened = new StringBuilder();
		// Each row's click is reduced to its target, last URL segment, user name, Authen and Type
		// extras and data URI, joined by spaces, so all eight rows are checked in one assertion.
		for (int id : new int[] { R.id.iv_avatar, R.id.authentication, R.id.balance_relate, R.id.score_relate,
				R.id.statistics_relate, R.id.account_relate, R.id.setting_relate, R.id.customer_service_relate }) {
			lastStarted();
			click(tab.findViewById(id));
			Intent intent = lastStarted();
			Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
			String url = extras.getString("url");
			UserInfoEntity user = (UserInfoEntity) extras.getSerializable("UserInfo");
			// substring from the last '/' keeps e.g. "/myScore?userId=10".
			opened.append(target(intent)).append(url == null ? "" : url.substring(url.lastIndexOf('/')))
					.append(user == null ? "" : user.getName()).append(extras.getString("Authen", ""))
					.append(extras.getInt("Type", 0)).append(intent.getData() == null ? "" : intent.getData()).append(' ');
		}
		// The password row passes Type 2, and the customer service row dials "tel:400-000-0000"
		// through an implicit intent.
		assertEquals(".activity.PersonalCenterActivity张建国0 .activity.DriverAuthenticationActivityN0 .activity.MyWalletActivity0 "
				+ ".activity.WebViewActivity/myScore?userId=10 .activity.WebViewActivity/statistics?userId=10 "
				+ ".activity.SetPasswordActivity2 .activity.SettingActivity0 android.intent.action.DIAL0tel:400-000-0000 ",
				opened.toString());
	}

	@Test
	public void authenticationLabelFollowsTheServerState() throws Exception {
		// Authen "Y" shows "已认证" and "RUN" shows "认证中"; a fresh main screen is built after each
		// reseed.
		reseed(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("authen", "Y"));
		final View verified = tab("5");
		await(() -> "已认证".equals(shown(verified, R.id.authentication)));
		reseed(seed -> seed.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("authen", "RUN"));
		final View running = tab("5");
		await(() -> "认证中".equals(shown(running, R.id.authentication)));
	}

	@Test
	public void personalCentreUploadsTheAvatarAndSavesTheAddress() throws Exception {
		PersonalCenterActivity centre = openCentre();
		assertEquals("张建国 138****0000 广东省广州市天河区天河路100号", text(centre, R.id.name_tv) + " " + text(centre, R.id.phone_tv)
				+ " " + text(centre, R.id.address));
		pickAvatar(centre);
		// The finished upload leaves a key starting with "user_custom_avatar_" as the user's
		// picture on the server.
		await(() -> server.userPic(PHONE).startsWith("user_custom_avatar_"));

		// With region and detail both set the popup closes; the screen shows "北京市" twice while the
		// stored address has it once.
		assertFalse(address(centre, true, "酒仙桥路8号").isShowing());
		assertEquals("北京市北京市朝阳区酒仙桥路8号", text(centre, R.id.address));
		await(() -> "北京市朝阳区酒仙桥路8号".equals(server.userAddress(PHONE)));

		// After a resume the profile is fetched again, and its picture URL is the server's files
		// path plus the new key.
		main.pause().resume();
		await(() -> UserAPI.parseUserInfoEntity(UserAPI.getUserInfo(YZApplication.getInstance())).getPic()
				.equals(server.url() + "/files/" + server.userPic(PHONE)));
	}

	@Test
	public void aFailedUploadKeepsTheOldAvatar() throws Exception {
		PersonalCenterActivity centre = openCentre();
		// Set before the pick so the upload goes to a path that fails.
		System.setProperty("qiniu.upload.url", server.url() + "/qiniu/missing");
		pickAvatar(centre);
		// Waits until no thread named "qiniu-upload" remains, then runs queued main-looper work so
		// any callback from the failed upload has already run.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> "qiniu-upload".equals(thread.getName())));
		shadowOf(Looper.getMainLooper()).idle();
		// Saving the address sends the profile again; the picture must still be the seeded
		// "avatar_driver.png".
		address(centre, true, "酒仙桥路8号");
		await(() -> server.userAddress(PHONE).endsWith("酒仙桥路8号"));
		assertEquals("avatar_driver.png", server.userPic(PHONE));
	}

	@Test
	public void addressConfirmNeedsBothTheRegionAndTheDetail() {
		PersonalCenterActivity centre = openCentre();
		// No region keeps the popup open, an empty detail keeps it open too, and the shown address
		// stays unchanged.
		assertTrue(address(centre, false, "酒仙桥路8号").isShowing());
		assertTrue(address(centre, true, "").isShowing());
		assertEquals("广东省广州市天河区天河路100号", text(centre, R.id.address));
	}

	@Test
	public void changedPasswordLogsIn() {
		final SetPasswordActivity screen = openPasswordChange("654321", "654321");
		await(screen::isFinishing);
		// Code 0 means the new password is accepted by the server.
		assertEquals(0, loginCode("654321"));
	}
}
