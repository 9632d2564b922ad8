/*
 * Forwards an activity's resume and pause events to MobclickAgent, so the analytics service can
 * record page visits.
 */
package org.oblavio.lib.utils;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Page statistics hooks of the analytics service.
 */
public class UMengUtil {

	public static void uMengOnResume(Activity activity) {
		MobclickAgent.onResume(activity);
	}

	public static void uMengOnPause(Activity activity) {
		MobclickAgent.onPause(activity);
	}
}
