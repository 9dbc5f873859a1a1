package com.selvanix.core;

/** The app's key, secret and version the requests are signed with. */
public interface ApiCredentials {
	String getAPIKey();

	String getAPISecret();

	String getAppVersion();
}
