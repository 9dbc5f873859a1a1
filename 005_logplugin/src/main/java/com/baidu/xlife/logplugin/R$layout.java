/*
 * Holds the Android resource identifier constant for the activity_main layout.
 */
package com.baidu.xlife.logplugin;

public final class R$layout {
    public static final int activity_main = 2130903040;
}
