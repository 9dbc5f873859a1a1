package android.taobao.windvane.b;

import android.util.Log;

/**
 * Stand-in (web container SDK, obfuscated name) for the online config updater. The config servers of the
 * real SDK are unknown, so an update request is only logged.
 */
public class h {
    public enum a_2 {
        WVConfigUpdateFromTypeCustom
    }

    private static final h instance = new h();

    public static h getInstance() {
        return instance;
    }

    public void updateConfig(a_2 from) {
        Log.i("WebContainer", "config update requested (" + from + "), no config server");
    }
}
