/*
 * Application subclass whose onCreate sets up the image loader, push, the device id and the track
 * helper, in that order, so all of them are ready once any activity starts. Screens reach it
 * through getInstance or getApplication, open web pages through redirectWeb, and build their
 * network callbacks on YZResponseCallBack.
 */
package com.example.driver;

import android.content.Intent;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;

import com.example.driver.activity.WebViewActivity;
import com.example.driver.tools.InitTrackUtils;
import com.example.driver.tools.PhoneUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.oblavio.lib.MainApplication;
import org.oblavio.lib.utils.LogUtil;
import org.oblavio.lib.utils.StringUtil;

/**
 * The driver app's Application. It sets up image loading, push and the location tracker once per
 * process, and keeps the device id used as the push tag.
 */
public class YZApplication extends MainApplication {
	private static final String TAG = "YZApplication";

	// 设备标识, 作为推送标签
	public String terminalIMEI;
	// 轨迹采集
	public InitTrackUtils mInitTrackUtils;

	/**
	 * The same single instance MainApplication keeps, typed as the app's own class.
	 */
	public static YZApplication getInstance() {
		// The cast succeeds only while this class is the application that MainApplication stored.
		return (YZApplication) MainApplication.getInstance();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 推送
		JPushInterface.init(this);
		// Stays null until onCreate reaches this line.
		terminalIMEI = readTerminalIMEI();
		// 轨迹
		mInitTrackUtils = new InitTrackUtils(this);
	}

	/**
	 * 打开网页
	 *
	 * @param title 标题
	 * @param url   地址
	 */
	public void redirectWeb(String title, String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		// Started from the application context, so it needs a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * The IMEI when the device hands it out. Since Android 10 getDeviceId throws for ordinary
	 * apps, so the device's ANDROID_ID stands in: it stays the same for this app on this device.
	 */
	private String readTerminalIMEI() {
		String imei = null;
		try {
			// getImei may throw; a SecurityException, for example, is a RuntimeException and is
			// caught here.
			imei = PhoneUtils.getImei(this);
		} catch (RuntimeException e) {
			LogUtil.i(TAG, "no IMEI: " + e.getMessage());
		}
		// An empty or missing IMEI falls back to ANDROID_ID, so the push tag is set whenever the
		// platform returns one.
		if (StringUtil.isEmpty(imei)) {
			imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * The callback every screen subclasses. It adds nothing to MainApplication.ResponseCallBack:
	 * anonymous subclasses call their screen's methods by their plain names, so a member declared
	 * here would hide them.
	 */
	public static class YZResponseCallBack extends MainApplication.ResponseCallBack<JSONObject> {
	}
}
