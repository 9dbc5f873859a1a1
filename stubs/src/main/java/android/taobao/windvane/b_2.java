package android.taobao.windvane;

import android.content.Context;

/**
 * Stand-in for the web container's start-up entry (an obfuscated class of an SDK no registry serves): keeps
 * the environment, the start-up config and the log switch the caller hands in.
 */
public class b_2 {
    private static android.taobao.windvane.b.a_2 envMode = android.taobao.windvane.b.a_2.ONLINE;
    private static Context context;
    private static String dataDir;
    private static android.taobao.windvane.b.c config;
    private static boolean log;

    public static void setEnvMode(android.taobao.windvane.b.a_2 mode) {
        envMode = mode;
    }

    public static void init(Context ctx, String dir, android.taobao.windvane.b.c cfg) {
        context = ctx;
        dataDir = dir;
        config = cfg;
    }

    public static void openLog(boolean open) {
        log = open;
    }
}
