/*
 * Drives the main screen and the settings screen as Robolectric activities, checking tab state,
 * push registration, the double-back exit, the services grid, the version check and update
 * install, cache clearing, the about page, feedback and logout. Each test logs in or stays a guest
 * through the inherited helpers, asks the application to redirect to a screen, then builds that
 * screen from the intent the redirect started, so a redirect must always come before open.
 * Dialogs, toasts and downloads finish asynchronously, so assertions poll for them with await. The
 * update tests compare the installed file byte for byte with what the server hands out, and the
 * logout test asks the server directly whether the old token still works.
 */
package com.example.driver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.driver.AppTestCase;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.FeedBackActivity;
import com.example.driver.activity.LoginActivity;
import com.example.driver.activity.MainActivity;
import com.example.driver.activity.SettingActivity;
import com.example.driver.activity.WebViewActivity;
import com.example.driver.model.UserAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main screen and its tabs, services grid, settings, update, feedback, web page, logout. */
public class MainJobsTest extends AppTestCase {

	/**
	 * Builds the activity from the intent nextStarted returns, so the extras the redirect put on
	 * it reach the screen; setup runs it through create, start and resume.
	 */
	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, nextStarted()).setup().get();
	}

	/** Opens the main screen as login does, or with "menu_id" as recharge success does. */
	private static MainActivity main(String menuId) {
		// A null menu id takes the plain redirect with no extras; any other value is sent as the
		// "menu_id" string extra.
		if (menuId == null) {
			YZApplication.getInstance().redirect(MainActivity.class);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("menu_id", menuId);
			YZApplication.getInstance().redirectAndPrameter(MainActivity.class, bundle);
		}
		return open(MainActivity.class);
	}

	/**
	 * Settings needs a logged-in user, so login runs before the redirect; each call builds a fresh
	 * screen, which lets clearCacheEmptiesTheCacheFolder see a newly computed cache size.
	 */
	private static SettingActivity settings() {
		login();
		YZApplication.getInstance().redirect(SettingActivity.class);
		return open(SettingActivity.class);
	}

	private static AlertDialog awaitDialog(String title) {
		// Waits for a dialog with this exact title, not just any dialog, since an earlier dialog
		// such as the update offer may still be the latest one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		// which is one of the DialogInterface button constants, e.g. BUTTON_POSITIVE.
		click(dialog.getButton(which));
	}

	@Test
	public void mainScreenHasFiveTabsRegistersPushAndExitsOnDoubleBack() {
		login();
		MainActivity main = main(null);
		ViewGroup bar = (ViewGroup) main.findViewById(android.R.id.tabs);
		// Tab labels in index order 0 to 4; only tab 0 starts selected, drawn in 0xff00a3ff, and
		// every other label in 0xff666666.
		String[] labels = { "找货", "运单", "通知", "服务", "我的" };
		for (int i = 0; i < 5; i++) {
			ViewGroup tab = (ViewGroup) bar.getChildAt(i);
			TextView label = (TextView) tab.getChildAt(1);
			assertEquals(labels[i], label.getText().toString());
			assertEquals(i == 0, tab.isSelected());
			assertEquals(i == 0 ? 0xff00a3ff : 0xff666666, label.getCurrentTextColor());
		}
		// Logging in registers push with the alias "1" and the terminal IMEI as its first tag.
		assertEquals("1", JPushInterface.getAlias());
		assertEquals(YZApplication.getInstance().terminalIMEI, JPushInterface.getTags().iterator().next());
		// The main screen offers the update by itself once opened; the test waits for that dialog
		// before sending back keys.
		awaitDialog("版本更新");
		// The first back key only shows the hint toast; a second back in a row finishes the
		// activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", latestToast());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuIdSelectsItsTab() {
		login();
		// Menu id "5" selects the fifth tab (index 4) and shows the fragment tagged "5"; the first
		// tab's fragment, tagged "1", stays attached but hidden.
		MainActivity main = main("5");
		assertTrue(((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(4).isSelected());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("5").isHidden());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isHidden());
	}

	@Test
	public void serviceTapWithoutLoginOpensLogin() {
		// No login here, so the services tab (id "4") is shown to a guest.
		MainActivity main = main("4");
		GridView grid = (GridView) main.findViewById(R.id.menu_gv);
		assertEquals(6, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("加油卡", ((TextView) item.findViewById(R.id.item_tv)).getText().toString());
		// A guest tapping a service is sent to LoginActivity instead of the service.
		click(item.findViewById(R.id.item_tv));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void sameVersionIsReportedLatest() {
		// The server reports version "1.0" with force flag "N", matching the app's own "V1.0", so
		// the check ends in the already-latest toast and no dialog.
		server.serveVersion("1.0", "N");
		SettingActivity setting = settings();
		assertEquals("V1.0", text(setting, R.id.tv_version));
		click(setting.findViewById(R.id.relate_update_soft));
		await(() -> "已是最新版本".equals(latestToast()));
	}

	/** Accepts the offered optional update, checks that the whole package is installed and returns the progress bar. */
	private ProgressBar installUpdate() throws Exception {
		SettingActivity setting = settings();
		click(setting.findViewById(R.id.relate_update_soft));
		AlertDialog offer = awaitDialog("版本更新");
		// The offer must be optional here, so its negative button is visible.
		assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		press(offer, DialogInterface.BUTTON_POSITIVE);
		// Accepting the offer replaces it with the download progress dialog.
		AlertDialog progress = awaitDialog("软件版本更新");
		final Intent[] install = new Intent[1];
		// The download runs in the background, so the test polls for the install intent; the
		// one-element array lets the lambda hand the intent out.
		await(() -> (install[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Fetches the package again and compares every byte with the file the install intent
		// points at, so a truncated or padded download fails.
		byte[] served = new URL(server.url() + "/files/driver.apk").openStream().readAllBytes();
		assertTrue(java.util.Arrays.equals(served, Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));
		return (ProgressBar) progress.findViewById(R.id.progressBar);
	}

	@Test
	public void optionalUpdateDownloadsAndInstalls() throws Exception {
		// Progress 100 means the bytes read reached the package's full size.
		assertEquals(100, installUpdate().getProgress());
	}

	/** A package sent without its length is read to its end before it is installed. */
	@Test
	public void updateOfUnknownLengthIsInstalledWhole() throws Exception {
		// With the length left out, the whole-file comparison inside installUpdate is the check;
		// the progress bar is not asserted.
		server.streamFiles();
		installUpdate();
	}

	@Test
	public void forcedUpdateCannotBeCancelledAndBackExits() {
		// Version "2.0" with force flag "Y" makes the offer mandatory.
		server.serveVersion("2.0", "Y");
		SettingActivity setting = settings();
		click(setting.findViewById(R.id.relate_update_soft));
		AlertDialog offer = awaitDialog("版本更新");
		// A forced offer hides the negative button, and back on the dialog shows the exit hint
		// while the dialog stays open.
		assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", latestToast());
		assertTrue(offer.isShowing());
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		SettingActivity setting = settings();
		click(setting.findViewById(R.id.relate_clear));
		// An empty cache gets this toast and no confirmation dialog.
		assertEquals("缓存已为空，不需再清除", latestToast());
		// A 2048-byte file under temp/pic in the cache folder; 2048 / 1024 = 2 gives the "2.00KB"
		// a fresh settings screen shows.
		File pic = new File(YZApplication.getInstance().getCacheDir(), "/temp/pic/a.jpg");
		pic.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pic)) {
			out.write(new byte[2048]);
		}
		// Rebuilt because the first screen measured the cache while it was empty.
		setting = settings();
		assertEquals("2.00KB", text(setting, R.id.tv_cache));
		click(setting.findViewById(R.id.relate_clear));
		press(awaitDialog("清除缓存"), DialogInterface.BUTTON_POSITIVE);
		await(() -> "缓存清除成功".equals(latestToast()));
		// After clearing, the size reads "0.00B" and the file itself is gone.
		assertEquals("0.00B", text(setting, R.id.tv_cache));
		assertFalse(pic.exists());
	}

	@Test
	public void aboutUsOpensTheWebPage() {
		click(settings().findViewById(R.id.relate_about_us));
		// The click started WebViewActivity; open builds it from that intent to read its title and
		// url extra.
		WebViewActivity web = open(WebViewActivity.class);
		assertEquals("关于我们", text(web, R.id.top_title));
		assertTrue(web.getIntent().getStringExtra("url").endsWith("/aboutUs"));
	}

	@Test
	public void feedbackIsSentAndKept() {
		click(settings().findViewById(R.id.relate_feedback));
		FeedBackActivity feedback = open(FeedBackActivity.class);
		View submit = feedback.findViewById(R.id.submitBtn);
		// Submit is not clickable while the text is empty; typing content enables it.
		assertFalse(submit.isClickable());
		((EditText) feedback.findViewById(R.id.feed_content)).setText("货源太少");
		assertTrue(submit.isClickable());
		click(submit);
		// The screen finishes once the send returns, and the server holds the text as its first
		// feedback.
		await(feedback::isFinishing);
		assertEquals("货源太少", server.feedbacks().get(0));
	}

	@Test
	public void logoutEndsTheSessionOnBothSides() throws Exception {
		SettingActivity setting = settings();
		// Read before logout, because logout clears the stored token.
		String token = UserAPI.getToken(YZApplication.getInstance());
		click(setting.findViewById(R.id.loginoutBtn));
		press(awaitDialog("退出登录"), DialogInterface.BUTTON_POSITIVE);
		// Logout clears the local login, starts the login screen and finishes settings.
		assertFalse(UserAPI.checkLogin(YZApplication.getInstance()));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		// The server side is checked too: a profile request with the old token must get code 401,
		// polled until the logout call has reached the server.
		await(() -> userInfoReply(token).contains("\"code\":401"));
	}

	/** The stand-in's reply to a profile request made with the given token. */
	private String userInfoReply(String token) throws Exception {
		// Posts to the profile endpoint with the token as a header and returns the body as UTF-8
		// text.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/driver/user/userInfo").openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("token", token);
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}
}
