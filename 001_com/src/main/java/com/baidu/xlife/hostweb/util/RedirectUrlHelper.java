/*
 * Holds two replaceable URL patterns: one recognises login pages, and the other limits which URLs
 * query parameters are read from. Both are public static fields shared by all callers, and the
 * setters swap them for all later calls.
 */
package com.baidu.xlife.hostweb.util;

import android.text.TextUtils;

import com.baidu.xlife.utils.UrlUtils;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class RedirectUrlHelper {
    private static ILogger log = LoggerFactory.getLogger("hostweb", "RedirectURLHelper");
    public static Pattern loginPattern = Pattern.compile("^(http|https)://wappass.baidu.com/passport.*(\\?login|login\\?|\\?sms=|sms=\\?)");
    public static Pattern specifyParamPattern = Pattern.compile("^(http|https)://xlife.baidu.com");

    public static String getSpecifyUrlParam(String url, String key, String defaultParam) {
        String valueStr = defaultParam;
        try {
            // The whole URL is decoded once before matching and parsing, so encoded separators in
            // it become real ones. A null url throws here, and the default is returned.
            url = URLDecoder.decode(url, "utf-8");
            log.d("getSpecifyURLParam : url = "+url+" specifyArg = "+key+" defaultParam = "+defaultParam);
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key) && specifyParamPattern.matcher(url).find()) {
                Map<String, String> params = UrlUtils.getQueryParams(UrlUtils.parseUrl(url));
                Set<Map.Entry<String,String>> entrySet = params.entrySet();
                // Keys compare ignoring case, and empty values are skipped. If several entries
                // match, the last one in the map's iteration order wins. Example: for key city and
                // a matching URL ending ?City=bj&x=1, bj is returned.
                for (Iterator<Map.Entry<String, String>> it = entrySet.iterator(); it.hasNext();) {
                    Map.Entry<String, String> entry = it.next();
                    String value = entry.getValue();
                    if (key.equalsIgnoreCase(entry.getKey()) && !TextUtils.isEmpty(value)) {
                        valueStr = value;
                    }
                }
            }
        } catch (Exception e) {
            log.e(e.getMessage(), e);
        }
        log.d("getSpecifyURLParam : specifyParam = " + valueStr);
        return valueStr;
    }

    public static boolean isLoginUrl(String url) {
        // A null or empty url is never a login url. find lets the pattern match anywhere in the
        // url, unless the pattern itself is anchored.
        return !TextUtils.isEmpty(url) ? loginPattern.matcher(url).find() : false;
    }

    public static void setLoginPattern(String patternStr) {
        log.d("setLoginPattern : "+patternStr);
        // A null pattern keeps the current one. An invalid pattern throws PatternSyntaxException
        // to the caller and also leaves the current one unchanged.
        if (patternStr != null) {
            loginPattern = Pattern.compile(patternStr);
        }
    }

    public static void setSpecifyParamPattern(String patternStr) {
        log.d("setSpecifyParamPattern : "+patternStr);
        if (patternStr != null) {
            specifyParamPattern = Pattern.compile(patternStr);
        }
    }
}
