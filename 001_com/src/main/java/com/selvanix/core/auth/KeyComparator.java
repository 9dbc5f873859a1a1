/*
 * Plain String.compareTo, so names sort by UTF-16 code unit and uppercase comes before lowercase.
 */
package com.selvanix.core.auth;

import java.util.Comparator;

/** The order of the parameters in a request's signature: by name. */
public class KeyComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		return a.compareTo(b);
	}
}
