package android.taobao.windvane.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in (web container SDK, obfuscated name): the JS bridge's plug-in classes by name. */
public class t {
    private static final Map<String, Class<? extends android.taobao.windvane.g.d>> plugins =
            new ConcurrentHashMap<String, Class<? extends android.taobao.windvane.g.d>>();

    public static void registerPlugin(String name, Class<? extends android.taobao.windvane.g.d> clazz) {
        plugins.put(name, clazz);
    }

    public static Class<? extends android.taobao.windvane.g.d> getPluginClass(String name) {
        return name == null ? null : plugins.get(name);
    }
}
