/*
 * Static helpers that read the device id from the telephony service and the active network type
 * from the connectivity service.
 */
package com.example.driver.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class PhoneUtils {
	/**
	 * 获取DeviceId
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("MissingPermission")
	public static String getImei(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The lint check is suppressed, so the caller must hold the phone-state permission at
		// runtime.
		return mTelephonyMgr.getDeviceId();
	}

	/**
	 * 获取网络类型，无网络时返回-1
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = con.getActiveNetworkInfo();
		// Returns -1 when there is no active network; otherwise it returns a ConnectivityManager
		// type constant such as TYPE_WIFI.
		return networkInfo == null ? -1 : networkInfo.getType();
	}
}
