// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent): records the page last resumed and last paused.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page statistics: each call records the page (the context's class name) instead of reporting it.
 */
public class MobclickAgent {

	private static String sLastResumedPage;
	private static String sLastPausedPage;

	public static void onResume(Context context) {
		sLastResumedPage = context.getClass().getSimpleName();
	}

	public static void onPause(Context context) {
		sLastPausedPage = context.getClass().getSimpleName();
	}

	public static String getLastResumedPage() {
		return sLastResumedPage;
	}

	public static String getLastPausedPage() {
		return sLastPausedPage;
	}
}
