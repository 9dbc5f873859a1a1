package com.ut.mini;

import android.app.Application;
import android.content.Context;

import com.ut.mini.core.sign.UTBaseRequestAuthentication;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the UT analytics SDK (not served): keeps its settings and hands out one tracker per app
 * key; trackers only log what they are sent.
 */
public class UTAnalytics {
    private static final UTAnalytics instance = new UTAnalytics();
    private final Map<String, UTTracker> trackers = new HashMap<String, UTTracker>();
    /**
     * Stored only: no crash handler is installed, and nothing here reads debug, channel, version
     * or authentication.
     */
    private boolean crashHandler = true;
    private boolean debug;
    private Context context;
    private Application application;
    private String channel;
    private UTBaseRequestAuthentication authentication;
    private String appVersion;

    public static UTAnalytics getInstance() {
        return instance;
    }

    public void turnOffCrashHandler() {
        crashHandler = false;
    }

    public void turnOnDebug() {
        debug = true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppApplicationInstance(Application application) {
        this.application = application;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setRequestAuthentication(UTBaseRequestAuthentication authentication) {
        this.authentication = authentication;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public synchronized UTTracker getTracker(String appKey) {
        UTTracker tracker = trackers.get(appKey);
        if (tracker == null) {
            tracker = new UTTracker(appKey);
            trackers.put(appKey, tracker);
        }
        return tracker;
    }
}
