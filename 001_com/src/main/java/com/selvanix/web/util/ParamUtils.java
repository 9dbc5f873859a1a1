/*
 * Turns a bridge call's parameter text into a JSONObject and reads typed values from it, with
 * defaults. The strict parser throws JSONException, the lenient one returns null, and ParamReader
 * wraps an object that has already been parsed.
 */
package com.selvanix.web.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the JSON parameters a page hands to a bridge call. */
public class ParamUtils {

    public static JSONObject parseParamStrToJson(String params) throws JSONException {
        return new JSONObject(params);
    }

    /** null when the text is not a JSON object */
    public static JSONObject parseParamStrToJsonIgnoreException(String params) {
        try {
            return params == null ? null : new JSONObject(params);
        } catch (JSONException e) {
            return null;
        }
    }

    public static class ParamReader {
        private final JSONObject json;

        public ParamReader(JSONObject json) {
            // json must not be null, because every getter calls it directly.
            this.json = json;
        }

        public String getParamString(String key, String def) {
            // has plus isNull makes both a missing key and a JSON null give def, while optString
            // turns numbers and booleans into text.
            return json.has(key) && !json.isNull(key) ? json.optString(key, def) : def;
        }

        public long getParamLong(String key, long def) {
            // optLong gives def when the key is missing or not numeric, and a numeric string such
            // as "12" is converted to 12.
            return json.optLong(key, def);
        }

        public JSONObject getParamJsonObject(String key, JSONObject def) {
            JSONObject value = json.optJSONObject(key);
            return value == null ? def : value;
        }
    }
}
