/*
 * Callers supply one per result type to convert a reply's data element.
 */
package com.selvanix.core.auth;

import com.google.gson.JsonElement;

/** Turns the data of a reply into an object. */
public interface ResponseParser<T> {
	T parse(JsonElement jsonTree);
}
