/*
 * Opens the xlife home page in a web activity when the SDK has a context and a home page URL can
 * be found. The URL comes from UpgradeManager, and DialogState.startWebActivity receives the
 * callback under the operateXlifeHomePage action. With no context or no URL, it reports an error
 * to the callback instead, skipping this when the callback is null. It always returns null.
 */
package com.baidu.xlife.engine.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.hostweb.WebActivity;
import com.baidu.xlife.hostweb.util.DialogState;
import com.baidu.xlife.upgrade.UpgradeManager;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**
 * 显示xlife主页的的处理过程
 * 
 *
 */
public class ShowXlifeHomeProcessor implements ActionProcessor {
    public static final ILogger LOG = LoggerFactory.getLogger("engine.plugin", "ShowXlifeHomeProcessor");

    @Override
    public Object process(Bundle bundle, ILifeCallback callback) {
        LOG.i("GetCityByLatLngProcessor exec");
        // A null context from IdentityManager is treated as the SDK not being initialized.
        Context context = IdentityManager.getInstance().getContext();
        if (context != null) {
            String homePageUrl = UpgradeManager.getInstance().findHomePageUrl(context);
            // A null or empty URL counts as no home page found.
            if (!TextUtils.isEmpty(homePageUrl)) {
                DialogState.startWebActivity(context, callback, homePageUrl, "operateXlifeHomePage",
                        WebActivity.PageSrcEnum.SHOW_XLIFE);
            } else {
                if (null != callback) {
                    callback.onError(JSONUtil.buildErrorJSONObject("engine", Error.ERROR_NOT_FOUND_HOMEPAGE,
                        "not found homepage"));
                }
            }
        } else {
            if (null != callback) {
                // The uninitialized case is reported with its own literal error code rather than a
                // named constant.
                callback.onError(JSONUtil.buildErrorJSONObject("engine", 101006,
                    "uninitialized error."));
            }
        }
        return null;
    }

}
