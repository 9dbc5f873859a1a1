/*
 * Parses one reply element once, in the constructor, and answers a few questions about it with opt
 * lookups, so no getter throws. If the text does not parse as a JSON object, an empty object is
 * kept instead, and the getters then give empty strings and a size of 0.
 */
package com.telvevel.xiaoying.OpenApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the common fields of one open API reply element ({@link Result} as JSON) without knowing
 * its payload type. Missing fields read as "".
 */
public class CommonResultUtils {
    private JSONObject element;

    public CommonResultUtils(String json) {
        try {
            element = new JSONObject(json);
        } catch (Exception e) {
            element = new JSONObject();
        }
    }

    public String getType() {
        return element.optString("type");
    }

    public String getCmd() {
        return element.optString("cmd");
    }

    public String getValue() {
        return element.optString("value");
    }

    /** Count of the payload's entries: the data list itself, or its "items" list. */
    public int getDataListSize() {
        // Example: {"data":[a,b]} gives 2 and {"data":{"items":[a,b,c]}} gives 3. data that is a
        // string or a number, or that is missing, gives 0.
        JSONArray list = element.optJSONArray("data");
        if (list == null) {
            JSONObject data = element.optJSONObject("data");
            list = data == null ? null : data.optJSONArray("items");
        }
        return list == null ? 0 : list.length();
    }
}
