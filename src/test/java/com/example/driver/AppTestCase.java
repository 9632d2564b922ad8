package com.example.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.driver.model.UserAPI;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/**
 * Base of the job tests: a fresh backend stand-in for each test, the app's server setting and the
 * upload address pointed at it, and waiting for replies by idling the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** The seeded driver account of stubs/seed.json. */
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";

	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start(0);
		Config.SERVER = server.url();
		System.setProperty("qiniu.upload.url", server.url() + "/qiniu/upload");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	protected static void await(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 1000; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("condition not reached in time");
	}

	/** Idles the main looper for 300 ms, long enough for any reply still out on loopback to arrive. */
	protected static void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs the seeded driver in through the real login call and waits for the stored token. */
	protected static void login() {
		final YZApplication app = YZApplication.getInstance();
		new UserAPI(app).login(PHONE, PASSWORD, new YZApplication.YZResponseCallBack() {
			public void onResponse(org.json.JSONObject response) {
				try {
					UserAPI api = new UserAPI(app);
					api.saveToken(response.getJSONObject("data").getString("accessToken"));
					api.saveUserId(response.getJSONObject("data").getString("userId"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		await(() -> UserAPI.checkLogin(app));
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Restarts the backend with a changed copy of the seed; the old login is dropped. */
	protected void reseed(Consumer<JsonObject> change) throws Exception {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		change.accept(seed);
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		System.setProperty("stubserver.seed", file.toString());
		server = BackendServer.start(0);
		System.clearProperty("stubserver.seed");
		Config.SERVER = server.url();
		System.setProperty("qiniu.upload.url", server.url() + "/qiniu/upload");
		UserAPI.clearLogin(YZApplication.getInstance());
	}

	/** The last activity the app started since the previous call, or null. */
	protected static Intent lastStarted() {
		Intent last = null;
		for (Intent next = nextStarted(); next != null; next = nextStarted()) {
			last = next;
		}
		return last;
	}

	/** Scrolls the list to its end as a user would, which asks for the next page. */
	protected static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		listener.onScroll(list, 0, list.getCount(), list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The list's rows, headers and footers left out. */
	protected static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
