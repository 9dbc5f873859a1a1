/*
 * Wraps RequestUtils signing for page use and rebuilds a URL with its query signed.
 */
package com.baidu.xlife.utils;

import java.util.LinkedHashMap;

/**
 * 页面(JS)使用的签名：与网络请求相同的算法
 */
public class SignUtils {

    public static String getSign(String query) {
        return RequestUtils.sign(query);
    }

    /**
     * 在url的query后追加(可选的)统计参数和sign，sign覆盖它前面的整个query
     */
    public static String getSignUrl(String url, boolean withStatistics) {
        // Everything after the first '?' is the query; a URL without a '?' gets an empty query and
        // a fresh '?' later.
        int q = url.indexOf('?');
        String query = q < 0 ? "" : url.substring(q + 1);
        if (withStatistics) {
            LinkedHashMap<String, String> statistics = new LinkedHashMap<String, String>();
            StatisticsCollector.fillCommonStatistics(statistics);
            query = join(query, RequestUtils.toQuery(statistics));
        }
        // For "p?a=1" without statistics, the hash is taken over "a=1" and the result is
        // "p?a=1&sign=<hash>".
        query = join(query, "sign=" + RequestUtils.sign(query));
        return (q < 0 ? url : url.substring(0, q)) + "?" + query;
    }

    private static String join(String query, String more) {
        // Skips the '&' when either side is empty, so no leading or doubled separator appears.
        return query.length() == 0 ? more : (more.length() == 0 ? query : query + "&" + more);
    }
}
