/*
 * Builds request URLs and signs them by hashing the query string. The map form renders the query
 * the same way a request does, so both sign methods agree for the same parameters.
 */
package com.baidu.xlife.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 服务器地址、URL拼接与请求签名
 */
public class RequestUtils {

    /** xlife服务器根地址 */
    public static String getBaseUrl() {
        return "http://xlife.baidu.com";
    }

    public static String buildUrl(String url, String query) {
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        // Appends with '&' when the URL already has a query and with '?' otherwise:
        // buildUrl("a?x=1", "y=2") gives "a?x=1&y=2".
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /** 签名：query串的MD5(小写十六进制) */
    public static String sign(String query) {
        return MD5Util.toHex(MD5Util.digest(query), false);
    }

    /** 按插入顺序拼成与请求相同的query串(值URL编码)后签名 */
    public static String sign(LinkedHashMap<String, String> params) {
        return sign(toQuery(params));
    }

    static String toQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null and empty values both become "", so {a=null, b="x y"} renders as "a=&b=x+y".
            String val = TextUtils.isEmpty(entry.getValue()) ? "" : entry.getValue();
            try {
                val = URLEncoder.encode(val, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Only values are URL-encoded; keys go in as they are.
            sb.append(sb.length() > 0 ? "&" : "").append(entry.getKey()).append("=").append(val);
        }
        return sb.toString();
    }
}
