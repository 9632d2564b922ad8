/*
 * Reads the version name of the running app's own package from the package manager.
 */
package org.oblavio.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version information of the installed app.
 */
public class AppUpdateUtil {

	/**
	 * The versionName of this app, or "" when the package cannot be read.
	 */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A package without a versionName also gives "", so callers never get null.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
