/*
 * A checked exception whose message is always "authorization expired".
 */
package com.selvanix.core.exceptions;

/** The session is gone: the user has to log in again. */
public class AuthExpiredException extends Exception {
	public AuthExpiredException() {
		super("authorization expired");
	}
}
