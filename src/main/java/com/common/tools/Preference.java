/*
 * Static helpers that open a private SharedPreferences file on every call and read or write one
 * string; the forms without a file name work on a single default file.
 */
package com.common.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values kept in named SharedPreferences files. The calls without a file name use the
 * default file.
 */
public class Preference {
	private static final String DEFAULT_FILE = "default_preference";

	public static void putString(String file, Context context, String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * The stored value, or null when the key is absent.
	 */
	public static String getString(String file, Context context, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		putString(DEFAULT_FILE, context, key, value);
	}

	public static String getString(Context context, String key) {
		return getString(DEFAULT_FILE, context, key);
	}

	/**
	 * Removes every value of the file.
	 */
	public static void clear(String file, Context context) {
		// Only the keys in this file are removed; other files are untouched.
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.clear().apply();
	}
}
