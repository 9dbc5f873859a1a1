/*
 * Shared constants for the SDK. LOGIN_URL is mutable, and XiamiSDK.login replaces it when an
 * account needs binding.
 */
package com.selvanix.sdk;

public class PackageInfo {
    public final static String CHANNEL_ID = "702726";
    public final static String SDK_VERSION = "2.2.0";
    public static String LOGIN_URL = "https://openlogin.selvanix.com/";
}
