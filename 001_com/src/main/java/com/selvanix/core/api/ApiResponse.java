/*
 * Holds one music API reply; failed replies are built locally with state -1 and no data, and any
 * state but 0 counts as failure.
 */
package com.selvanix.core.api;

import com.google.gson.JsonElement;

/** A reply of the music API: state (0 for success), message and data. */
public class ApiResponse {
	public static final int STATE_FAILED = -1;

	private int state;
	private String message;
	private JsonElement data;

	public static ApiResponse getFailedResponse(String message) {
		ApiResponse response = new ApiResponse();
		response.state = STATE_FAILED;
		response.message = message;
		return response;
	}

	/**
	 * An exception with no message gives a reply whose message is null.
	 */
	public static ApiResponse getFailedResponse(Exception e) {
		return getFailedResponse(e.getMessage());
	}

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	public JsonElement getData() {
		return data;
	}

	public boolean isSuccess() {
		return state == 0;
	}

	public boolean isResponseValid() {
		return isSuccess();
	}
}
