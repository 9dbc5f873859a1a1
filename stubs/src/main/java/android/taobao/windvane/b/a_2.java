package android.taobao.windvane.b;

/** Stand-in (web container SDK, obfuscated name): the server environments. */
public enum a_2 {
    DAILY, PRE, ONLINE
}
