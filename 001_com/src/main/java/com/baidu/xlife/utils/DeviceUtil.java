/*
 * Reads the screen size and density from the resources' display metrics, and reads hardware
 * identifiers from the Wi-Fi and telephony system services. The metric getters have no guard and
 * return raw pixel or dpi values.
 */
package com.baidu.xlife.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息；读取失败(无权限等)时返回空串
 */
public class DeviceUtil {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getWidthPixels(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getHeightPixels(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getDensityDpi(Context context) {
        return metrics(context).densityDpi;
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress2(Context context) {
        try {
            // The Wi-Fi service is fetched through the application context, not the context passed
            // in.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null service or null connection info throws a NullPointerException, which the
            // catch below turns into an empty string.
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getPhoneNumber(Context context) {
        try {
            // Without the needed permission the platform throws SecurityException, which the catch
            // absorbs.
            String number = telephony(context).getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId2(Context context) {
        try {
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the given context directly, unlike the Wi-Fi lookup, which goes through the application
     * context.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
