package android.taobao.windvane.q;

import android.content.Context;
import android.telephony.TelephonyManager;

/** Stand-in (web container SDK, obfuscated name): the phone ids, null where the app may not read them. */
public class n {
    public static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
