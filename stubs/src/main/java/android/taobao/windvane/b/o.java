package android.taobao.windvane.b;

import android.net.Uri;

import java.util.regex.Pattern;

/**
 * Stand-in (web container SDK, obfuscated name) for the domain lists: a URL is trusted (or third-party)
 * when its host matches the pattern; no pattern, no match.
 */
public class o {
    public static String DOMAIN_PATTERN;
    public static String THIRD_PARTY_DOMAIN_PATTERN;

    public static boolean isTrustedUrl(String url) {
        return matches(DOMAIN_PATTERN, url);
    }

    public static boolean isThirdPartyUrl(String url) {
        return matches(THIRD_PARTY_DOMAIN_PATTERN, url);
    }

    private static boolean matches(String pattern, String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return pattern != null && host != null && Pattern.compile(pattern).matcher(host).matches();
    }
}
