/*
 * Hashes text into a 32-character hex MD5 string.
 */
package com.selvanix.core.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {
	/** The MD5 of the UTF-8 text, in lower-case hex. */
	public static String md5(String content) throws NoSuchAlgorithmException {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff turns the signed byte into 0 to 255, and %02x pads it to two digits, so 10
			// becomes "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
