/*
 * Turns a JSON tree into T with one Gson shared by all parsers, using either the Class or the
 * generic Type given to the constructor.
 */
package com.selvanix.api.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selvanix.core.auth.ResponseParser;
import com.selvanix.core.util.JsonUtil;

import java.lang.reflect.Type;

public class GsonParser<T> implements ResponseParser<T> {
	static Gson gson = JsonUtil.createGson();
	Class<T> clazz;
	Type type;


	public GsonParser(Class<T> clazz){
		this.clazz = clazz;
	}

	public GsonParser(Type type){
		this.type = type;
	}

	@Override
	public T parse(JsonElement jsonTree) {
		T ret = null;
		try {
			// The static Gson is shared by every parser instance, so calls are serialised on it.
			// clazz wins when it is set. A parse error, or neither field being set, yields null.
			synchronized (gson) {
				if(clazz != null)
					ret = gson.fromJson(jsonTree, clazz);
				else if (type != null)
					ret = gson.fromJson(jsonTree, type);
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
