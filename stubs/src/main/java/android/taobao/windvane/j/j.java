package android.taobao.windvane.j;

import android.content.Context;

/**
 * Stand-in (web container SDK, obfuscated name) for the offline package-app manager. Its package servers
 * are unknown, so it keeps only the context and switch it is started with.
 */
public class j {
    private static final j instance = new j();
    private Context context;
    private boolean enabled;

    public static j getInstance() {
        return instance;
    }

    public void init(Context ctx, boolean enable) {
        context = ctx;
        enabled = enable;
    }
}
