package android.taobao.windvane.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in (web container SDK, obfuscated name): the JS bridge's checks; a call runs only if all pass. */
public class r {
    private static final List<o> preprocessors = new CopyOnWriteArrayList<o>();

    public static void registerJsbridgePreprocessor(o preprocessor) {
        preprocessors.add(preprocessor);
    }

    public static boolean check(String url, String plugin, String method, String params) {
        for (o p : preprocessors) {
            if (!p.apiAuthCheck(url, plugin, method, params)) {
                return false;
            }
        }
        return true;
    }
}
