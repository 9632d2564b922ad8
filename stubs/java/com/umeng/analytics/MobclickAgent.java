// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent): page statistics report nowhere.
package com.umeng.analytics;

import android.content.Context;

/**
 * Page statistics: the calls the app makes, with nothing to report them to.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
