/*
 * Matches the whole text against a printable-ASCII pattern, and null short-circuits to false.
 */
package com.selvanix.core.util;

public class StringUtil {
	/** True for a non-empty text of ASCII letters, digits, spaces and punctuation only. */
	public static boolean isAllEnglish(String str) {
		return str != null && str.matches("[\\x20-\\x7E]+");
	}
}
