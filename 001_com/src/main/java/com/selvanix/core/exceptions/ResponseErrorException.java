/*
 * A checked exception that passes the caller's message through unchanged.
 */
package com.selvanix.core.exceptions;

/** The music API answered with an error status. */
public class ResponseErrorException extends Exception {
	public ResponseErrorException(String message) {
		super(message);
	}
}
