/*
 * Holds the Android resource identifier constant for the main menu.
 */
package com.baidu.xlife.logplugin;

public final class R$menu {
    public static final int main = 2131165184;
}
