package android.taobao.windvane.m;

/** Stand-in (web container SDK, obfuscated name): a listener of the container's events (see m.d). */
public interface b {
    android.taobao.zenlarex.m.c onEvent(int type, android.taobao.zenlarex.m.a_2 source, Object... args);
}
