/*
 * Holds one mutable static host string, read and changed process-wide.
 */
package com.selvanix.core.util;

public class ApiConfig {
	/** The music API's host; XiamiSDK.setApiHost changes it. */
	public static String API_HOST = "api.selvanix.com";
}
