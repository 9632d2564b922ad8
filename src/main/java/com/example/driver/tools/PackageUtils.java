/*
 * Reads the app's version name through AppUpdateUtil, using the application singleton as the
 * context.
 */
package com.example.driver.tools;

import com.example.driver.YZApplication;

import org.oblavio.lib.utils.AppUpdateUtil;

public final class PackageUtils {
	/**
	 * 获取当前应用的版本名称
	 *
	 * @return versionName, null when the package info cannot be read
	 */
	public static String getVersionName() {
		String name = AppUpdateUtil.getAppVersionName(YZApplication.getInstance());
		// An empty name is returned as null, so callers test for null only.
		return name.isEmpty() ? null : name;
	}
}
