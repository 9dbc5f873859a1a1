/*
 * Process-wide singleton created eagerly; the class has no setters, so proxyOpened stays false and
 * proxy stays null.
 */
package com.selvanix.core.auth;

import java.net.Proxy;

/** The SDK's own proxy; none is opened, so requests use the system's network settings. */
public class NetworkSettings {
	private static final NetworkSettings instance = new NetworkSettings();
	private boolean proxyOpened;
	private Proxy proxy;

	public static NetworkSettings getInstance() {
		return instance;
	}

	public boolean isProxyOpened() {
		return proxyOpened;
	}

	public Proxy getProxy() {
		return proxy;
	}
}
