/*
 * Gives a new Gson with default settings on every call.
 */
package com.selvanix.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {
	public static Gson createGson() {
		return new GsonBuilder().create();
	}
}
