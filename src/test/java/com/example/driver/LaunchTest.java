package com.example.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.example.driver.activity.GetAppStartPageActivity;
import com.example.driver.activity.LoginActivity;
import com.example.driver.activity.LogoActivity;
import com.example.driver.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README's start command runs it: the launcher, the start page and the
 * screen the app lands on, each written as a PNG to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestCase {

	/** Runs LogoActivity through the start page and returns the screen the app lands on. */
	private Activity launch(String name) throws Exception {
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		screenshot(logo, name + "-1-logo");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		Intent start = nextStarted();
		assertEquals(GetAppStartPageActivity.class.getName(), start.getComponent().getClassName());

		final Activity startPage = Robolectric.buildActivity(GetAppStartPageActivity.class, start).setup().get();
		// The ad picture is in, or the page has routed on without one.
		await(() -> startPage.isFinishing() || ((ImageView) startPage.findViewById(R.id.iv_advertising)).getDrawable() != null);
		screenshot(startPage, name + "-2-start-page");
		final Intent[] landed = new Intent[1];
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			landed[0] = nextStarted();
			return landed[0] != null;
		});
		Class<?> target = Class.forName(landed[0].getComponent().getClassName());
		Activity screen = Robolectric.buildActivity((Class<? extends Activity>) target, landed[0]).setup().get();
		screenshot(screen, name + "-3-" + target.getSimpleName());
		return screen;
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void withoutTokenTheAppLandsOnLogin() throws Exception {
		assertEquals(LoginActivity.class, launch("logged-out").getClass());
	}

	@Test
	public void withTokenTheAppLandsOnMainWithFiveTabs() throws Exception {
		login();
		MainActivity main = (MainActivity) launch("logged-in");
		for (String tag : new String[] { "1", "2", "3", "4", "5" }) {
			assertNotNull(main.getSupportFragmentManager().findFragmentByTag(tag));
		}
	}

	/** How many screens the app opens in the next six seconds. */
	private static int screensOpened() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		int opened = 0;
		while (nextStarted() != null) {
			opened++;
		}
		return opened;
	}

	/** Leaving during the countdown and coming back runs one countdown: the next screen opens once. */
	@Test
	public void startPageLeftAndResumedRoutesOnOnce() {
		ActivityController<GetAppStartPageActivity> page = Robolectric.buildActivity(GetAppStartPageActivity.class).setup();
		await(() -> text(page.get(), R.id.tv_second).endsWith("秒"));
		page.pause().resume();
		assertEquals(1, screensOpened());
	}

	/** Without a network the page routes on at once and asks for no ad. */
	@Test
	public void startPageWithoutNetworkRoutesOnOnce() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.buildActivity(GetAppStartPageActivity.class).setup();
		settle();
		assertEquals(1, screensOpened());
	}

	@Test
	public void withServerDownTheAppStillRoutesOn() throws Exception {
		server.stop();
		assertEquals(LoginActivity.class, launch("server-down").getClass());
	}
}
