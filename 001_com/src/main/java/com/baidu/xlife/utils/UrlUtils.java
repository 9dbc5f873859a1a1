/*
 * Parses URLs with the platform Uri and copies the decoded query parameters into a map that keeps
 * their order.
 */
package com.baidu.xlife.utils;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL解析
 */
public class UrlUtils {

    public static Uri parseUrl(String url) {
        return Uri.parse(url);
    }

    /** query参数(已解码)，同名参数取第一个 */
    public static Map<String, String> getQueryParams(Uri uri) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Null and opaque URIs such as mailto: give an empty map, since getQueryParameterNames
        // throws on URIs that are not hierarchical.
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        return params;
    }
}
