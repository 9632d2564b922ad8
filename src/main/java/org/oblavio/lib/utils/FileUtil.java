/*
 * Finds named folders inside the app's cache directory and reports their total size as text,
 * summing file lengths recursively before scaling to a unit.
 */
package org.oblavio.lib.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Files under the app's cache folder.
 */
public class FileUtil {

	/**
	 * The folder dir (such as "/temp/") inside the app's cache folder. It may not exist yet.
	 */
	public static File getCacheDir(Context context, String dir) {
		return new File(context.getCacheDir(), dir);
	}

	/**
	 * The size of everything in the cache folder dir, as "0.00B", "12.50KB", "3.20MB" or "1.05GB".
	 */
	public static String getCacheSize(Context context, String dir) {
		return formatSize(sizeOf(getCacheDir(context, dir)));
	}

	private static long sizeOf(File file) {
		// A missing path is neither a file nor listable, so it adds 0.
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static String formatSize(long bytes) {
		String[] units = { "B", "KB", "MB", "GB" };
		double size = bytes;
		int unit = 0;
		// Example: 1536 bytes divides once to 1.5 and prints 1.50KB. GB is the last unit, so
		// larger sizes stay in GB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
	}
}
