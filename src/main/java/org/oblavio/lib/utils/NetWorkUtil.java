/*
 * Reports whether the active network is connected. A missing connectivity service, or no active
 * network at all, counts as offline.
 */
package org.oblavio.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetWorkUtil {

	/**
	 * True when a network is connected.
	 */
	public static boolean checkNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
