/*
 * Answers the script method getDeviceYear with the year that DeviceInfo.get returns for the
 * plugin's context, sent as a string under deviceYear.
 */
package android.taobao.windvane.plugin.builtin;

import android.taobao.windvane.plugin.device.DeviceInfo;
import android.taobao.windvane.plugin.Plugin;
import android.taobao.windvane.plugin.PluginCallback;
import android.taobao.windvane.plugin.PluginResult;

public class DeviceYearPlugin extends Plugin {

    private void queryDeviceYear(String jsonstr, PluginCallback callback) {
        int year = DeviceInfo.get(mContext);
        // A value of -1 from DeviceInfo.get is reported as an error with no data.
        if (year == -1) {
            callback.error();
            return;
        }

        PluginResult pResult = new PluginResult();
        pResult.addData("deviceYear", Integer.toString(year));
        callback.success(pResult);
    }
    
    
    @Override
    public boolean execute(String method, String jsonstr, PluginCallback callback) {
        // Any other method name returns false without touching the callback.
        boolean ret = false;

        if ("getDeviceYear".equals(method)) {
            queryDeviceYear(jsonstr, callback);
            ret = true;
        }

        return ret;
    }
    
    
    
    
}
