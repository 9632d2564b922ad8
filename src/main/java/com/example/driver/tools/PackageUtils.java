package com.example.driver.tools;

import android.content.Context;
import android.content.pm.PackageManager;

import com.example.driver.YZApplication;

public final class PackageUtils {
	/**
	 * 获取当前应用的版本名称
	 *
	 * @return versionName, null when the package info cannot be read
	 */
	public static String getVersionName() {
		Context context = YZApplication.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
