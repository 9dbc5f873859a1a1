/*
 * Holds the Android resource identifier constant for the action_settings view id.
 */
package com.baidu.xlife.logplugin;

public final class R$id {
    public static final int action_settings = 2131230720;
}
