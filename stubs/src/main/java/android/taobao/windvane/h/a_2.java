package android.taobao.windvane.h;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in (web container SDK, obfuscated name) for the JS patch rules: scripts keyed by name, each run on
 * the pages whose URL matches its pattern (see webview.m).
 */
public class a_2 {
    private static final a_2 instance = new a_2();
    private final Map<String, String[]> rules = new LinkedHashMap<String, String[]>();

    public static a_2 getInstance() {
        return instance;
    }

    public synchronized void addRuleWithPattern(String key, String pattern, String js) {
        rules.put(key, new String[]{pattern, js});
    }

    public synchronized void removeRuleWithKey(String key) {
        rules.remove(key);
    }

    /** The scripts of the rules whose pattern is found in the URL. */
    public synchronized List<String> scriptsFor(String url) {
        List<String> scripts = new ArrayList<String>();
        for (String[] rule : rules.values()) {
            if (url != null && rule[0] != null && Pattern.compile(rule[0]).matcher(url).find()) {
                scripts.add(rule[1]);
            }
        }
        return scripts;
    }
}
