package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Stand-in for the Ximalaya SDK's preferences helper (not served by any registry): the member the SDK's
 * HttpDNSInterceptor calls. A map is kept as a JSON object string under its key in the preferences file
 * "ting_opensdk".
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context context) {
        prefs = context.getSharedPreferences("ting_opensdk", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtil(context.getApplicationContext());
        }
        return instance;
    }

    /** The map stored under the key; empty when there is none or it is not a JSON object. */
    public HashMap<String, String> getHashMapByKey(String key) {
        HashMap<String, String> map = new HashMap<>();
        String json = prefs.getString(key, null);
        if (json == null) {
            return map;
        }
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, o.getString(k));
            }
        } catch (JSONException e) {
            map.clear();
        }
        return map;
    }
}
