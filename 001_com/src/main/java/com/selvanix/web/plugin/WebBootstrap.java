/*
 * Registers three built-in plug-ins with the web container's PluginManager. Each plug-in is
 * registered under its class's simple name, so the name pages call matches the class name.
 */
package com.selvanix.web.plugin;

import android.taobao.windvane.plugin.PluginManager;
import android.taobao.windvane.plugin.builtin.BeepPlugin;
import android.taobao.windvane.plugin.builtin.DeviceYearPlugin;
import android.taobao.windvane.plugin.builtin.NetworkTypePlugin;

/** Registers the web container's built-in plug-ins, each under its class name, before the web layer starts. */
public class WebBootstrap {
    public static void setUp() {
        // Because the name comes from getSimpleName, renaming one of these classes also changes
        // the name pages must use.
        PluginManager.registerPlugin(NetworkTypePlugin.class.getSimpleName(), NetworkTypePlugin.class);
        PluginManager.registerPlugin(DeviceYearPlugin.class.getSimpleName(), DeviceYearPlugin.class);
        PluginManager.registerPlugin(BeepPlugin.class.getSimpleName(), BeepPlugin.class);
    }
}
