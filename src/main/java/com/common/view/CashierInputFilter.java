/*
 * Checks each edit by building the text as it would read afterwards and matching it against MONEY.
 */
package com.common.view;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Money input: digits with at most one decimal point and two decimals, no leading zeros before
 * other digits. A point typed first becomes "0.". Deleting is always allowed.
 */
public class CashierInputFilter implements InputFilter {
	private static final Pattern MONEY = Pattern.compile("(0|[1-9]\\d*)?(\\.\\d{0,2})?");

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (start == end) {
			return null;
		}
		String inserted = source.subSequence(start, end).toString();
		String result = dest.subSequence(0, dstart) + inserted + dest.subSequence(dend, dest.length());
		// The pattern also accepts text that starts with a point, so that case is rejected here.
		// Example: "12.3" plus "4" passes, while "12.34" plus "5" returns "" and drops the typed
		// digit.
		if (MONEY.matcher(result).matches() && !result.startsWith(".")) {
			return null;
		}
		if (".".equals(inserted) && dstart == 0 && MONEY.matcher("0" + result).matches()) {
			return "0.";
		}
		return "";
	}
}
