package com.ut.mini;

import android.util.Log;

import java.util.Map;

/** Stand-in for the UT analytics SDK's tracker: logs each hit it is sent. */
public class UTTracker {
    private final String appKey;

    UTTracker(String appKey) {
        this.appKey = appKey;
    }

    public void send(Map<String, String> hit) {
        Log.i("UTAnalytics", appKey + " " + hit);
    }
}
