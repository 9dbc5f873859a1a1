package android.taobao.windvane.plugin;

/** Stand-in (web container SDK, obfuscated name): a check each JS bridge call passes before it runs. */
public interface o {
    boolean apiAuthCheck(String url, String plugin, String method, String params);
}
