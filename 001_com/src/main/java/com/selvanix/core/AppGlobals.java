package com.selvanix.core;

import android.content.Context;

/** The SDK's globals, set by MusicSdk.init and MusicApi.init. */
public class AppGlobals {
	public static Context context;
	public static ApiCredentials coreEnviroment;
}
