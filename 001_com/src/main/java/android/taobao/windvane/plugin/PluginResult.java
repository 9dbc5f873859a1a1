/*
 * Collects string values into a JSON object and renders them as JSON text.
 */
package android.taobao.windvane.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/** A plug-in call's answer: named values, as the JSON text the page gets. */
public class PluginResult {
	private final JSONObject data = new JSONObject();

	public void addData(String key, String value) {
		// A JSONException here becomes an unchecked IllegalArgumentException, so callers need no
		// try block.
		try {
			data.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
