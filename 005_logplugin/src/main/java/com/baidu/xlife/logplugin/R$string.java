/*
 * Holds Android resource identifier constants for three named string resources.
 */
package com.baidu.xlife.logplugin;

public final class R$string {
    public static final int action_settings = 2131099648;
    public static final int app_name = 2131099649;
    public static final int hello_world = 2131099650;
}
