/*
 * Drives the account screens end to end under Robolectric: each test builds real activities, types
 * into their fields, taps buttons and follows the intents they start, then waits on toasts or
 * started screens. The helpers chain into flows: loginScreen feeds passwordLogin and verifyScreen,
 * verifyPhone gets a code through requestCode and submits it, and setPassword finishes the
 * register or forgot-password path from the intent the verify screen starts. Started intents are
 * taken one at a time through nextStarted, so each test reads them in the order the app starts
 * them. Login state is checked through UserAPI against the application instance.
 */
package com.example.driver.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.example.driver.AppTestCase;
import com.example.driver.R;
import com.example.driver.YZApplication;
import com.example.driver.activity.LoginActivity;
import com.example.driver.activity.MainActivity;
import com.example.driver.activity.RegisterOrForgotPasswordActivity;
import com.example.driver.activity.SetPasswordActivity;
import com.example.driver.model.UserAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Password and SMS-code login, registration, forgot password, back on the login screen. */
public class AccountJobsTest extends AppTestCase {

	/**
	 * Casts the found view to EditText, so the id must name an EditText on that screen. setText
	 * fires the field's text watchers, which is how the button clickability checks below see the
	 * input.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume, so its views and listeners
		// exist before the test touches them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static LoginActivity loginScreen() {
		return open(LoginActivity.class, new Intent(YZApplication.getInstance(), LoginActivity.class));
	}

	/** Logs in with the password through the login screen; the opened screen's intent, or null after the toast. */
	private static Intent passwordLogin(String phone, String password) {
		LoginActivity login = loginScreen();
		type(login, R.id.phone_et, phone);
		type(login, R.id.password_et, password);
		// The toast count is taken before the tap so only a toast from this attempt can end the
		// wait; an earlier attempt's toast would otherwise end it at once.
		int toasts = ShadowToast.shownToastCount();
		click(login.findViewById(R.id.loginBtn));
		// A one-element array lets the lambda, which may only capture effectively final locals,
		// hand back the intent it took.
		final Intent[] started = new Intent[1];
		// The wait ends on a started screen (success) or a new toast (rejection, where started[0]
		// stays null and null is returned). Every poll calls nextStarted, so the first started
		// intent is used up here.
		await(() -> (started[0] = nextStarted()) != null || ShadowToast.shownToastCount() > toasts);
		return started[0];
	}

	/** Taps "获取验证码" and waits for the sent toast; the code the stand-in sent. */
	private String requestCode(Activity screen, String phone) {
		type(screen, R.id.phone_et, phone);
		click(screen.findViewById(R.id.getcode_btn));
		// The sent toast is the sign the request went through; the code is then read from the
		// server's record for that phone, not from the screen.
		await(() -> "验证码已发送到你的手机".equals(latestToast()));
		return server.lastSmsCode(phone);
	}

	/** Enters phone and code on the register/forgot screen opened from the login screen's link. */
	private Activity verifyPhone(int linkId, String phone) {
		Activity verify = verifyScreen(linkId);
		String code = requestCode(verify, phone);
		type(verify, R.id.phone_et, phone);
		type(verify, R.id.verifycode_et, code);
		click(verify.findViewById(R.id.saveBtn));
		return verify;
	}

	private static Activity verifyScreen(int linkId) {
		click(loginScreen().findViewById(linkId));
		// The screen is built from the very intent the login link started, so it gets whatever
		// extras that link set and opens in the matching mode.
		return open(RegisterOrForgotPasswordActivity.class, nextStarted());
	}

	/** Types the password twice on SetPasswordActivity and saves. */
	private static SetPasswordActivity setPassword(Intent intent, String password, String again) {
		SetPasswordActivity set = open(SetPasswordActivity.class, intent);
		type(set, R.id.password_et, password);
		type(set, R.id.sure_password_et, again);
		click(set.findViewById(R.id.saveBtn));
		return set;
	}

	/**
	 * Waits for the next started intent of any target; callers check its component themselves.
	 */
	private static Intent awaitStarted() {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	@Test
	public void passwordLoginStoresTheSessionAndOpensMain() {
		Intent main = passwordLogin(PHONE, PASSWORD);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(UserAPI.checkLogin(YZApplication.getInstance()));
		// The stored user id must be "1" for the default PHONE account.
		assertEquals("1", UserAPI.getUserId(YZApplication.getInstance()));
	}

	@Test
	public void smsCodeLoginOpensMain() {
		LoginActivity login = loginScreen();
		click(login.findViewById(R.id.login_type_tv));
		String code = requestCode(login, PHONE);
		// Right after sending, the code button is disabled and its label starts with 重新获取(, so it
		// can't be tapped again at once.
		assertFalse(login.findViewById(R.id.getcode_btn).isEnabled());
		assertTrue(text(login, R.id.getcode_btn).startsWith("重新获取("));
		type(login, R.id.verifycode_et, code);
		click(login.findViewById(R.id.loginBtn));
		assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertTrue(UserAPI.checkLogin(YZApplication.getInstance()));
	}

	@Test
	public void registeredAccountLogsIn() {
		// A number other than PHONE, so the register path starts from an account with no password
		// yet.
		Activity verify = verifyPhone(R.id.registerBtn, "13900000001");
		Intent next = awaitStarted();
		// Type 0 marks the register path on SetPasswordActivity; forgotPasswordReplacesThePassword
		// expects 1 for the forgot path.
		assertEquals(0, next.getIntExtra("Type", -1));
		assertTrue(verify.isFinishing());
		SetPasswordActivity set = setPassword(next, "abc123", "abc123");
		// Waiting for the password screen to finish makes sure the password was saved before it is
		// used to log in.
		await(set::isFinishing);
		assertEquals(MainActivity.class.getName(), passwordLogin("13900000001", "abc123").getComponent().getClassName());
	}

	@Test
	public void forgotPasswordReplacesThePassword() {
		verifyPhone(R.id.forget_password, PHONE);
		Intent next = awaitStarted();
		assertEquals(1, next.getIntExtra("Type", -1));
		SetPasswordActivity set = setPassword(next, "654321", "654321");
		await(set::isFinishing);
		// The old password must now fail with the wrong-credentials toast, and null shows no
		// screen was opened.
		assertNull(passwordLogin(PHONE, PASSWORD));
		assertEquals("手机号或密码错误", latestToast());
		assertEquals(MainActivity.class.getName(), passwordLogin(PHONE, "654321").getComponent().getClassName());
	}

	@Test
	public void backOnLoginAsksOnceThenExits() {
		LoginActivity login = loginScreen();
		// The first back press only shows the warning toast and keeps the screen; the second press
		// finishes it.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", latestToast());
		assertFalse(login.isFinishing());
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginButtonNeedsPhoneAndThePasswordOrCode() {
		LoginActivity login = loginScreen();
		View button = login.findViewById(R.id.loginBtn);
		// The login button is gated through clickability, so the checks read isClickable rather
		// than isEnabled.
		assertFalse(button.isClickable());
		type(login, R.id.phone_et, PHONE);
		assertFalse(button.isClickable());
		type(login, R.id.password_et, PASSWORD);
		assertTrue(button.isClickable());
		// Switching to code login relabels the switch and makes the button need a code; the
		// password already typed no longer counts.
		click(login.findViewById(R.id.login_type_tv));
		assertEquals("用密码登录", text(login, R.id.login_type_tv));
		assertFalse(button.isClickable());
		type(login, R.id.verifycode_et, "123456");
		assertTrue(button.isClickable());
	}

	@Test
	public void loginRejectsBadPhoneWrongPasswordAndEmptyCode() {
		// A five-digit phone fails the format check with its own toast; null because a toast, not
		// a screen, ended the wait.
		assertNull(passwordLogin("12345", PASSWORD));
		assertEquals("请检查手机号是否输入正确", latestToast());
		assertNull(passwordLogin(PHONE, "wrong"));
		assertEquals("手机号或密码错误", latestToast());
		assertFalse(UserAPI.checkLogin(YZApplication.getInstance()));
		LoginActivity login = loginScreen();
		click(login.findViewById(R.id.login_type_tv));
		type(login, R.id.phone_et, PHONE);
		// The empty-code toast is checked without a wait, so it must come from the screen itself
		// before any request.
		click(login.findViewById(R.id.loginBtn));
		assertEquals("请输入验证码", latestToast());
	}

	@Test
	public void codeButtonStaysUsableWhenSendingFails() {
		LoginActivity login = loginScreen();
		click(login.findViewById(R.id.login_type_tv));
		// With the server stopped the code request fails; the button must come back enabled with
		// its first label instead of staying in the sent state.
		server.stop();
		type(login, R.id.phone_et, PHONE);
		click(login.findViewById(R.id.getcode_btn));
		// The progress dialog closing marks the end of the failed request.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(login.findViewById(R.id.getcode_btn).isEnabled());
		assertEquals("获取验证码", text(login, R.id.getcode_btn));
	}

	@Test
	public void phoneCheckRefusesEmptyAndWrongCodes() {
		Activity verify = verifyScreen(R.id.forget_password);
		View next = verify.findViewById(R.id.saveBtn);
		assertFalse(next.isClickable());
		type(verify, R.id.phone_et, PHONE);
		assertFalse(next.isClickable());
		// With only a phone typed, the tap gives the empty-code toast.
		click(next);
		assertEquals("请输入验证码", latestToast());
		// Types a code sure to differ from the one sent: 000000, or 111111 when 000000 happens to
		// be the sent code.
		type(verify, R.id.verifycode_et, "000000".equals(requestCode(verify, PHONE)) ? "111111" : "000000");
		click(verify.findViewById(R.id.saveBtn));
		await(() -> "验证码错误".equals(latestToast()));
		assertFalse(verify.isFinishing());
		// After a wrong code the verify screen stays and no next screen is started.
		assertNull(nextStarted());
	}

	@Test
	public void passwordsMustBeTypedTwiceAlike() {
		Bundle bundle = new Bundle();
		bundle.putString("Phone", "13900000002");
		bundle.putInt("Type", 0);
		// Opens SetPasswordActivity as the app does, through the application redirect with Phone
		// and Type in a bundle, then builds it from the intent that call started.
		YZApplication.getInstance().redirectAndPrameter(SetPasswordActivity.class, bundle);
		SetPasswordActivity set = open(SetPasswordActivity.class, nextStarted());
		assertFalse(set.findViewById(R.id.saveBtn).isClickable());
		type(set, R.id.password_et, "abc123");
		type(set, R.id.sure_password_et, "abc124");
		click(set.findViewById(R.id.saveBtn));
		// Differing entries, abc123 and abc124, give the mismatch toast and keep the screen open.
		assertEquals("两次密码不一致", latestToast());
		assertFalse(set.isFinishing());
	}
}
