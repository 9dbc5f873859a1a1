package android.taobao.zenlarex.plugin;

/** Stand-in (web container SDK, renamed half, obfuscated name): the JS bridge plug-in base, one with windvane.g.d. */
public abstract class d extends android.taobao.windvane.g.d {
}
