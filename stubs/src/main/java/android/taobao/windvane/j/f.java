package android.taobao.windvane.j;

/** Stand-in (web container SDK, obfuscated name): the offline package-app config. */
public class f {
}
