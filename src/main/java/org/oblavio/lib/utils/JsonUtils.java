/*
 * Turns JSON text into objects through one shared Gson instance, either by class or by a full
 * generic type.
 */
package org.oblavio.lib.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to objects with Gson; field names are the JSON keys.
 */
public class JsonUtils {
	private static final Gson GSON = new Gson();

	/**
	 * @throws com.google.gson.JsonSyntaxException when json is not valid for the class
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	/**
	 * For generic types such as {@code new TypeToken<ArrayList<X>>(){}.getType()}.
	 */
	public static <T> T fromJson(String json, Type type) {
		// Needed when the target is generic, because a Class cannot carry its type arguments.
		return GSON.fromJson(json, type);
	}
}
