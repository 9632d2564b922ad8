/*
 * Text masking helper.
 */
package com.common.tools;

/**
 * Small text helpers.
 */
public class MyUtils {

	/**
	 * Hides the middle four digits of an 11-digit phone number: 13812345678 becomes 138****5678.
	 * Other text is returned as it is.
	 */
	public static String replacePhone(String phone) {
		if (phone == null) {
			return null;
		}
		// The anchors require exactly 11 digits in all; "12345" or a number with spaces comes back
		// unchanged.
		return phone.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
	}
}
