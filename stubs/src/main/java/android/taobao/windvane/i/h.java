package android.taobao.windvane.i;

import android.util.Log;

/**
 * Stand-in (web container SDK, obfuscated name) for its performance monitor, whose report server is
 * unknown: starting it is only logged.
 */
public class h {
    public static void init() {
        Log.i("WebContainer", "monitor on, no report server");
    }
}
