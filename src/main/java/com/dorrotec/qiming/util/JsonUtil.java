/*
 * Parses JSON into the given class, using a new Gson for each call.
 */
package com.dorrotec.qiming.util;

import com.google.gson.Gson;

public class JsonUtil {
	public static <T> T fromJson(String json, Class<T> classOfT) {
		return new Gson().fromJson(json, classOfT);
	}
}
