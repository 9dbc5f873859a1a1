/*
 * Reports the device's current connection class to script callers of getNetworkType. It reads the
 * active network from ConnectivityManager and answers through the callback with a type of NONE,
 * WIFI, 2G, 3G, 4G or UNKNOWN. Mobile subtypes it recognizes also get a message that names the
 * radio technology. Every path that returns normally calls success, never error.
 */
package android.taobao.windvane.plugin.builtin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.taobao.windvane.plugin.Plugin;
import android.taobao.windvane.plugin.PluginCallback;
import android.taobao.windvane.plugin.PluginResult;

public class NetworkTypePlugin extends Plugin {
  
  @Override
  public boolean execute(String action, String params, PluginCallback callback) {
    boolean ret = false;
    
    // Other actions return false without invoking the callback.
    if ("getNetworkType".equals(action)) {
      getNetworkType(params, callback);
      ret = true;
    }
    
    return ret;
  }
  
  public final void getNetworkType(String params, PluginCallback callback) {
    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
        Context.CONNECTIVITY_SERVICE);
    PluginResult result = new PluginResult();
    NetworkInfo info = cm.getActiveNetworkInfo();
    Integer type = -1;
    // Having no active network is reported as success with type NONE, not as an error.
    if (info == null) {
      result.addData("type", "NONE");
      callback.success(result);
      return;
    }
    type = info.getType();
    if (type == ConnectivityManager.TYPE_WIFI) {
      result.addData("type", "WIFI");
      callback.success(result);
    } else {
      // Every non-Wi-Fi network, not only mobile ones, is classified by its subtype, so a network
      // whose subtype is not listed ends in UNKNOWN.
      type = info.getSubtype();
      switch(type) {
      // These labels compile because the fields below are final ints initialized with constants,
      // which makes them constant expressions.
      case gprsSubtype:
        result.addData("message", "GPRS");
        result.addData("type", "2G");
        break;
      case edgeSubtype:
        result.addData("message", "EDGE");
        result.addData("type", "2G");
        break;
      case umtsSubtype:
        result.addData("message", "UMTS");
        result.addData("type", "3G");
        break;
      case cdmaSubtype:
        result.addData("message", "CDMA");
        result.addData("type", "2G");
        break;
      case evdo0Subtype:
        result.addData("message", "EVDO_0");
        result.addData("type", "3G");
        break;
      case evdoASubtype:
        result.addData("message", "EVDO_A");
        result.addData("type", "3G");
        break;
      // For example, subtype 7 matches xrttSubtype and yields message 1xRTT with type 2G.
      case xrttSubtype:
        result.addData("message", "1xRTT");
        result.addData("type", "2G");
        break;
      case hsdpaSubtype:
        result.addData("message", "HSDPA");
        result.addData("type", "3G");
        break;
      case hsupaSubtype:
        result.addData("message", "HSUPA");
        result.addData("type", "3G");
        break;
      case hspaSubtype:
        result.addData("message", "HSPA");
        result.addData("type", "3G");
        break;
      case idenSubtype:
        result.addData("message", "IDEN");
        result.addData("type", "2G");
        break;
      case evdoBSubtype:
        result.addData("message", "EVDO_B");
        result.addData("type", "3G");
        break;
      case lteSubtype:
        result.addData("message", "LTE");
        result.addData("type", "4G");
        break;
      case ehrpdSubtype:
        result.addData("message", "EHRPD");
        result.addData("type", "3G");
        break;
      case hspapSubtype:
        result.addData("message", "HSPAP");
        result.addData("type", "3G");
        break;
      // Unlisted subtypes, including 0 and anything above 15, get only a type and no message.
      default:
        result.addData("type", "UNKNOWN");
        break;
      }
      callback.success(result);
    }
  }
  
  /**
   * Subtype codes matched in getNetworkType; each value appears in exactly one case label.
   */
  private final int gprsSubtype = 1;
  private final int edgeSubtype = 2;
  private final int umtsSubtype = 3;
  private final int cdmaSubtype = 4;
  private final int evdo0Subtype = 5;
  private final int evdoASubtype = 6;
  private final int xrttSubtype = 7;
  private final int hsdpaSubtype = 8;
  private final int hsupaSubtype = 9;
  private final int hspaSubtype = 10;
  private final int idenSubtype = 11;
  private final int evdoBSubtype = 12;
  private final int lteSubtype = 13;
  private final int ehrpdSubtype = 14;
  private final int hspapSubtype = 15;

}
