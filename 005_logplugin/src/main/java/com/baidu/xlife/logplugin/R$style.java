/*
 * Holds Android resource identifier constants for the two application theme styles.
 */
package com.baidu.xlife.logplugin;

public final class R$style {
    public static final int AppBaseTheme = 2130968576;
    public static final int AppTheme = 2130968577;
}
