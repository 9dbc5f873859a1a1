/*
 * Static values that MusicApi returns as its API key and secret, and that it converts into a
 * numeric app version.
 */
package com.selvanix.api;

public class AppConfig {
	public static String APP_KEY;
	public static String APP_SECRET;
	public static String APP_VERSION;
	public static String APP_PREFIX = "BMAMBA";
}
