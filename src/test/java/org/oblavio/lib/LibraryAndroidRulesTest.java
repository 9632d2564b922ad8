/*
 * Checks two library helpers that need an Android runtime, under Robolectric. The first is
 * JSONRequest: its method, content type, body and headers for the form-parameter and JSON-string
 * constructors. The second is ExitUtil's double-back exit, timed by moving the paused main
 * looper's clock forward.
 */
package org.oblavio.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.android.volley.Request;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblavio.lib.utils.ExitUtil;
import org.oblavio.lib.utils.network.JSONRequest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Library rules that need Android: request bodies, double-back exit. */
@RunWith(RobolectricTestRunner.class)
public class LibraryAndroidRulesTest {

	@Test
	public void formParamsAndJsonBodyAreSentWithTheirContentTypes() throws Exception {
		// The TreeMap fixes the parameter order (name before pageNo), so the encoded body can be
		// compared as one exact string.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("pageNo", "2");
		params.put("name", "张 三");
		Map<String, String> headers = Collections.singletonMap("token", "t1");
		JSONRequest form = new JSONRequest("http://127.0.0.1/x", headers, params, new MainApplication.ResponseCallBack<org.json.JSONObject>());
		assertEquals(Request.Method.POST, form.getMethod());
		assertEquals("application/x-www-form-urlencoded; charset=utf-8", form.getBodyContentType());
		// Values are URL-encoded in UTF-8 with a space as '+', so "张 三" becomes
		// %E5%BC%A0+%E4%B8%89. Every pair ends in '&', the last one included.
		assertEquals("name=%E5%BC%A0+%E4%B8%89&pageNo=2&", new String(form.getBody(), StandardCharsets.UTF_8));
		assertEquals("t1", form.getHeaders().get("token"));

		JSONRequest json = new JSONRequest("http://127.0.0.1/x", "{\"a\":\"中\"}", new MainApplication.ResponseCallBack<org.json.JSONObject>());
		assertEquals(Request.Method.POST, json.getMethod());
		assertEquals("application/json; charset=utf-8", json.getBodyContentType());
		assertArrayEquals("{\"a\":\"中\"}".getBytes(StandardCharsets.UTF_8), json.getBody());
		// The (String) null cast picks the JSON-string constructor. With no body and no callback,
		// the request is a GET instead of a POST.
		assertEquals(Request.Method.GET, new JSONRequest("http://127.0.0.1/x", (String) null, null).getMethod());
	}

	@Test
	public void secondBackWithinTwoSecondsFinishesTheScreens() {
		ExitUtil exit = ExitUtil.getInstance();
		Context app = RuntimeEnvironment.getApplication();
		// The helper is one for the whole run: settle whatever an earlier press left behind.
		exit.exitShowToast(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Activity screen = Robolectric.buildActivity(Activity.class).create().get();
		exit.addInstance(screen);
		// Resetting here means the toast counts below cover only this test's presses.
		ShadowToast.reset();

		exit.exitShowToast(app);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Moving the clock 2100 ms, past the two-second window, makes the next press a first press
		// again. It shows a second hint and does not finish the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		exit.exitShowToast(app);
		assertEquals("after two seconds the hint shows again", 2, ShadowToast.shownToastCount());
		assertFalse(screen.isFinishing());
		// 1000 ms later is inside the window, so this press finishes the screens registered with
		// addInstance. It shows no toast, so the count stays 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		exit.exitShowToast(app);
		assertTrue(screen.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
