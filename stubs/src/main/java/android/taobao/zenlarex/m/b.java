package android.taobao.zenlarex.m;

/** Stand-in (web container SDK, renamed half, obfuscated name): an event listener, one with windvane.m.b. */
public interface b extends android.taobao.windvane.m.b {
}
