/*
 * Holds Android resource identifier constants for two activity margin dimensions.
 */
package com.baidu.xlife.logplugin;

public final class R$dimen {
    public static final int activity_horizontal_margin = 2131034112;
    public static final int activity_vertical_margin = 2131034113;
}
