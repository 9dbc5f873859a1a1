/*
 * Handles only the beep action: it parses the count, starts a separate thread so the call returns
 * at once, and answers success with an empty result.
 */
package android.taobao.windvane.plugin.builtin;

import android.taobao.windvane.plugin.Plugin;
import android.taobao.windvane.plugin.PluginCallback;
import android.taobao.windvane.plugin.PluginResult;

import org.json.JSONException;
import org.json.JSONObject;

/** JS "beep" with {"count":n}: n beeps 500 ms apart on a thread of their own. */
public class BeepPlugin extends Plugin {

    @Override
    public boolean execute(String action, String params, PluginCallback callback) {
        if (!"beep".equals(action)) {
            return false;
        }
        // A missing or non-integer count, or params that are not JSON, reports error but still
        // returns true, because the action was recognised.
        try {
            int count = new JSONObject(params).getInt("count");
            new BeepThread(this, count).start();
            callback.success(new PluginResult());
        } catch (JSONException e) {
            callback.error();
        }
        return true;
    }
}
