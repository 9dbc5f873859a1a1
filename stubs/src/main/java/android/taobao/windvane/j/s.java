package android.taobao.windvane.j;

/** Stand-in (web container SDK, obfuscated name): keeps the offline package-app config handed in. */
public class s {
    private static f config;

    public static void registerWvPackageAppConfig(f cfg) {
        config = cfg;
    }
}
