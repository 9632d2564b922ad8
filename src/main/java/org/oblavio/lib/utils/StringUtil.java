/*
 * Checks for empty text and mobile number format, and renders amounts with two decimals.
 */
package org.oblavio.lib.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Text checks and formats.
 */
public class StringUtil {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True for an 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
	 */
	public static boolean isMobileNo(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * The amount with two decimals, rounded half up, without grouping or symbol ("1234.50").
	 */
	public static String formatMoney(double money) {
		// valueOf works from the double's shortest decimal text, so 2.675 becomes 2.68 instead of
		// rounding the binary value down.
		return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
