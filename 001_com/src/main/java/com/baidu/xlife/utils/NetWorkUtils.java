/*
 * Describes the device's current network by reading ConnectivityManager's active network on every
 * call, keeping no state between calls. The name and number getters fall back to "unKnown" or -1
 * when the context is null, no network is active, or a call throws. Every result is logged at
 * debug level. isNetworkConnected checks the active network first and then falls back to the Wi-Fi
 * and mobile entries, while isWifiConnected relies only on getNetworkType.
 */
package com.baidu.xlife.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**
 * 网络工具类.
 */
public class NetWorkUtils {
    
    /**
     * 日志
     */
    private static final ILogger logger = LoggerFactory.getLogger("utils", "NetWorkUtils");
    
    /**
     * 不能实例化.
     */
    private NetWorkUtils() {
    }
    
    /**
     * 获取网络详细名称
     * @param context context
     * @return networkDetailName
     */
    public static String getNetworkDetailName(Context context) {
        // This default is kept when the context is null, no network is active, or an exception
        // occurs; exceptions are logged as warnings.
        String networkDetailName = "unKnown";
        try {
            if (context != null) {
                ConnectivityManager manager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when there is no default network, which leaves
                // "unKnown" in place.
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Each ConnectivityManager type constant maps to a fixed lowercase label, and
                    // any type not listed falls to the default "unKnown".
                    switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        networkDetailName = "bluetooth";
                        break;
                    case ConnectivityManager.TYPE_DUMMY:
                        networkDetailName = "dummy";
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        networkDetailName = "ethernet";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        networkDetailName = "mobile";
                        break;
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                        networkDetailName = "mobile_dum";
                        break;
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        networkDetailName = "mobile_hipri";
                        break;
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                        networkDetailName = "mobile_mms";
                        break;
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        networkDetailName = "mobile_supl";
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        networkDetailName = "wimax";
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        networkDetailName = "wifi";
                        break;
                    default:
                        networkDetailName = "unKnown";
                        break;
                    }
                }
            }
        } catch (Exception exception) {
            logger.w(exception.getMessage(), exception);
        }
        
        logger.d("getNetworkDetailName : " + networkDetailName); 

        return networkDetailName;
    }
    
    /**
     * 获取移动网络子类型
     * @param context context
     * @return networkSubType
     */
    public static int getNetworkSubType(Context context) {
        // -1 means no answer: a null context, no active network, or an exception.
        int networkSubType = -1;
        try {
            if (context != null) {
                ConnectivityManager manager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // For mobile networks the subtype is one of TelephonyManager's network type
                    // codes, and callers must read it together with the type.
                    networkSubType = networkInfo.getSubtype();
                }
            }
        } catch (Exception exception) {
            logger.w(exception.getMessage(), exception);
        }
        
        logger.d("getNetworkSubType : " + networkSubType); 
        
        return networkSubType;
    }
    
    /**
     * 获取移动网络子类型名称
     * @param context context
     * @return networkSubTypeName
     */
    public static String getNetworkSubTypeName(Context context) {
        String networkSubTypeName = "unKnown";
        try {
            if (context != null) {
                ConnectivityManager manager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    networkSubTypeName = networkInfo.getSubtypeName();
                    // TextUtils.isEmpty covers both null and "", so callers never receive either
                    // and get "unKnown" instead.
                    if (TextUtils.isEmpty(networkSubTypeName)) {
                        networkSubTypeName = "unKnown";
                    }
                }
            }
        } catch (Exception exception) {
            logger.w(exception.getMessage(), exception);
        }
        
        logger.d("getNetworkSubTypeName : " + networkSubTypeName); 
        
        return networkSubTypeName;
    }
    
    /**
     * 获取网络类型
     * @param context context
     * @return networkType
     */
    public static int getNetworkType(Context context) {
        // -1 matches no type constant, so it cannot be confused with TYPE_MOBILE, whose value is
        // 0.
        int networkType = -1;
        try {
            if (context != null) {
                ConnectivityManager manager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    networkType = networkInfo.getType();
                }
            }
        } catch (Exception exception) {
            logger.w(exception.getMessage(), exception);
        }
        
        logger.d("getNetworkType : " + networkType); 
        
        return networkType;
    }
    
    /**
     * 获取网络类型名称
     * @param context context
     * @return networkTypeName
     */
    public static String getNetworkTypeName(Context context) {
        String networkTypeName = "unKnown";
        try {
            if (context != null) {
                ConnectivityManager manager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    networkTypeName = networkInfo.getTypeName();
                    // A non-empty type name from the platform, such as "WIFI" or "MOBILE", passes
                    // through unchanged; only a null or empty one is replaced.
                    if (TextUtils.isEmpty(networkTypeName)) {
                        networkTypeName = "unKnown";
                    }
                }
            }
        } catch (Exception exception) {
            logger.w(exception.getMessage(), exception);
        }
        
        logger.d("getNetworkTypeName : " + networkTypeName); 
        
        return networkTypeName;
    }
    
    /**
     * 判断网络连接是否可用
     * @param context context
     * @return 是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        boolean flag = false;
        try {
            if (context != null) {
                ConnectivityManager connectivity =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // If the active network is connected, flag is already true and the two fallback
                // checks below are skipped.
                if (connectivity.getActiveNetworkInfo() != null) {
                    flag = connectivity.getActiveNetworkInfo().isConnected();
                }

                // getNetworkInfo returns null for a type the device lacks, hence the null checks.
                // Wi-Fi is tried before mobile, and the first connected entry wins, so a connected
                // mobile entry still yields true when no active network is connected.
                if (!flag && connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                    flag = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                }

                if (!flag && connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                    flag = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                }
            }
        } catch (Exception exception) {
            logger.w(exception.getMessage(), exception);
        }
        
        logger.d("isNetworkConnected : " + flag); 
        
        return flag;
    }
    
    /**
     * 判断当前网络是否为Wifi
     * @param context context
     * @return flag
     */
    public static boolean isWifiConnected(Context context) {
        boolean flag = false;

        // Only the active network counts. A connected Wi-Fi that is not the active network, or a
        // null context (type -1), gives false.
        if (getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
            flag = true;
        }
        
        logger.d("isWifiConnected : " + flag); 

        return flag;
    }
}
