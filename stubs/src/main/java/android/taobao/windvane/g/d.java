package android.taobao.windvane.g;

/**
 * Stand-in (web container SDK, obfuscated name) for the JS bridge plug-in base: the bridge makes one
 * instance per web view and hands it each call of the page.
 */
public abstract class d {
    public abstract boolean execute(String action, String params, android.taobao.zenlarex.plugin.h callback);
}
