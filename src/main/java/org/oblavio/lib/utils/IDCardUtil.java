/*
 * Validates a resident ID number in stages: format, province prefix, birth date and check
 * character. It returns false at the first stage that fails.
 */
package org.oblavio.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Checks 18-digit PRC resident ID card numbers (GB 11643).
 */
public class IDCardUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";
	private static final List<String> PROVINCE_CODES = Arrays.asList(
			"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
			"41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
			"65", "71", "81", "82");

	/**
	 * True for 17 digits plus a check character (digit or X) whose province code, birth date and
	 * check character are valid.
	 */
	public static boolean verify(String idCard) {
		if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		if (!PROVINCE_CODES.contains(idCard.substring(0, 2))) {
			return false;
		}
		// Non-lenient parsing rejects dates that do not exist, such as day 30 of month 02, instead
		// of rolling them over into the next month.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		format.setLenient(false);
		try {
			Date birthday = format.parse(idCard.substring(6, 14));
			if (birthday.after(new Date()) || Integer.parseInt(idCard.substring(6, 10)) < 1900) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		// Each of the first 17 digits is multiplied by its weight. The sum modulo 11 picks the
		// expected character; for example, a remainder of 2 selects X.
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
		}
		// Comparing in upper case lets a lowercase x pass.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}
}
