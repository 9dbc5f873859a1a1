/*
 * Holds the Android resource identifier constant for the launcher icon drawable.
 */
package com.baidu.xlife.logplugin;

public final class R$drawable {
    public static final int ic_launcher = 2130837504;
}
