/*
 * Formats epoch milliseconds with a pattern, and describes a time in epoch seconds relative to now
 * in Chinese units.
 */
package org.oblavio.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formats.
 */
public class TimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String getTime2String(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * How long ago a time in epoch seconds was: "刚刚", "5分钟前", "3小时前", "2天前"; from 30 days on,
	 * and for future times, the date "yyyy-MM-dd".
	 */
	public static String converTime(long seconds) {
		long millis = seconds * 1000L;
		long ago = System.currentTimeMillis() - millis;
		// Checked first, so a time ahead of the device clock never shows a negative age.
		if (ago < 0 || ago >= 30 * DAY) {
			return getTime2String(millis, "yyyy-MM-dd");
		} else if (ago < MINUTE) {
			return "刚刚";
		} else if (ago < HOUR) {
			return ago / MINUTE + "分钟前";
		} else if (ago < DAY) {
			// Division truncates, so 119 minutes ago gives 1小时前.
			return ago / HOUR + "小时前";
		}
		return ago / DAY + "天前";
	}
}
