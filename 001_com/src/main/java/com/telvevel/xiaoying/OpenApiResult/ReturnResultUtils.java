/*
 * Parses the reply once in the constructor, so malformed JSON throws there; both getters then read
 * the same parsed tree, in any order.
 */
package com.telvevel.xiaoying.OpenApiResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an open API reply: {"return":0,"data":[element, ...]}. "return" is 0 on success; each
 * element is handed on as JSON text, to be read as a {@link Result}.
 */
public class ReturnResultUtils {
    private JSONObject root;

    public ReturnResultUtils(String json) throws JSONException {
        root = new JSONObject(json);
    }

    public int getReturnValue() throws JSONException {
        return root.getInt("return");
    }

    public String getElement(int index) throws JSONException {
        // Throws JSONException when "data" is missing, the index is out of range or that element
        // is not an object.
        return root.getJSONArray("data").getJSONObject(index).toString();
    }
}
