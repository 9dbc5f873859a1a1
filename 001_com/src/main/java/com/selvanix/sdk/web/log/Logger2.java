/*
 * A process-wide log switch for the web layer, on by default. log writes under a fixed tag only
 * while it is on.
 */
package com.selvanix.sdk.web.log;

import android.util.Log;

/** The web layer's log, switched by WebConfig.needLog (WebManager.init). */
public class Logger2 {
    private static boolean openLog = true;

    public static void setOpenLog(boolean open) {
        openLog = open;
    }

    public static void log(String msg) {
        if (openLog) Log.d("MusicSDK-web", String.valueOf(msg));
    }
}
