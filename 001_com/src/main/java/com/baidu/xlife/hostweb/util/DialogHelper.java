/*
 * Static entry points that open WebActivity from anywhere, using the context held by
 * IdentityManager. Both launch methods log and return when no context is set, and they log any
 * LifeException from DialogState. shouldShowLoadDialog decides from the launch bundle and a
 * runtime switch whether a loading dialog is wanted.
 */
package com.baidu.xlife.hostweb.util;

import android.content.Context;
import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.config.RuntimeConfigManager;
import com.baidu.xlife.config.RuntimeConfigStore;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class DialogHelper {
    private static final ILogger log = LoggerFactory.getLogger("xlife", "XLifeWebActivityUtil");

    public static void startWithBundle(Bundle bundle, ILifeCallback listener) {
        Context context = IdentityManager.getInstance().getContext();
        if (context == null) {
            log.e("start web activity error: context is null !");
        } else {
            try {
                // Marks the caller's own bundle, which is then passed on. A null bundle throws
                // NullPointerException here, outside the LifeException catch.
                bundle.putBoolean("engineStartWebActivity", true);
                DialogState.startWebActivity(context, listener, bundle);
            } catch (LifeException e) {
                log.e(e.getMessage(), e);
            }
        }
    }

    public static void startErrorPage(ILifeCallback listener) {
        Context context = IdentityManager.getInstance().getContext();
        if (context == null) {
            log.e("start web activity error: context is null !");
        } else {
            try {
                Bundle bundle = new Bundle();
                // Builds a bundle with only showErrorHtml set, with no path or action.
                bundle.putBoolean("showErrorHtml", true);
                DialogState.startWebActivity(context, listener, bundle);
            } catch (LifeException e) {
                log.e(e.getMessage(), e);
            }
        }
    }

    public static boolean shouldShowLoadDialog(Bundle bundle) {
        boolean ret = false;
        if (bundle != null) {
            RuntimeConfigStore switches = RuntimeConfigManager.getInstance().getStore();
            // option defaults to getData. The result is true only when option is showView and
            // xlife_web_activity_load_dialog is open; a null bundle always gives false.
            boolean wait = bundle.getString("option", "getData").equals("showView");
            ret = switches.isOpen("xlife_web_activity_load_dialog") && wait;
        }
        return ret;
    }
}
