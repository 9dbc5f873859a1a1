/*
 * Inserts a horizontal progress bar at the top of a WebView and drives it from page-load progress.
 * attach does this only when the xlife_html_progress_bar switch is open. If that switch's bundle
 * names both a layout id and a view id, a custom inflated bar is used; otherwise a built-in one is
 * created. Failures in the custom path are logged and reported through the bridge instead of
 * thrown. setProgress does nothing until a bar exists, so calls made before attach or after a
 * failed setup are ignored.
 */
package com.baidu.xlife.hostweb.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.xlife.bean.Constant;
import com.baidu.xlife.Error;
import com.baidu.xlife.config.RuntimeConfigManager;
import com.baidu.xlife.config.RuntimeConfigStore;
import com.baidu.xlife.hostweb.bussiness.WebViewBridge;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class WebViewInjector {
    private ProgressBar progressBar;
    private WebViewBridge bridge;
    private Context context;
    private ILogger log = LoggerFactory.getLogger("hostweb", "XlifeProgressBar");
    private RuntimeConfigStore switches;


    public WebViewInjector(Context context, WebViewBridge bridge) {
        this.context = context;
        this.bridge = bridge;
        this.switches = RuntimeConfigManager.getInstance().getStore();
    }

    /**
     * Every new bar starts at 0 of 100, the scale setProgress expects.
     */
    private void resetProgress() {
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    /**
     * Sends errno and errmsg in a Bundle under CODE_ON_ERROR. Without a bridge the error is
     * dropped.
     */
    private void sendError(int errno, String errmsg) {
        if (bridge != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("errno", errno);
            bundle.putString("errmsg", errmsg);
            bridge.send(Constant.CODE_ON_ERROR, bundle);
        }
    }

    private void addCustomProgressBar(Bundle bundle, WebView parentView) {
        try {
            // A zero or negative width or height falls back to MATCH_PARENT or WRAP_CONTENT, and a
            // zero gravity falls back to TOP. A bundle carrying only the two ids therefore gives a
            // full-width bar at the top.
            int layoutId = bundle.getInt("layoutId"), viewId = bundle.getInt("viewId");
            int width = bundle.getInt("width") > 0 ? bundle.getInt("width") : LinearLayout.LayoutParams.MATCH_PARENT;
            int height = bundle.getInt("height") > 0 ? bundle.getInt("height") : LinearLayout.LayoutParams.WRAP_CONTENT;
            int gravity = bundle.getInt("gravity") != 0 ? bundle.getInt("gravity") : Gravity.TOP;
            // The layout root must be a LinearLayout. Any other root, a bad id or an inflate error
            // throws into the catch below and is reported as ERROR_RESOUCE.
            LinearLayout customLayout = (LinearLayout) LayoutInflater.from(context).inflate(layoutId, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.gravity = gravity;
            customLayout.setLayoutParams(lp);
            progressBar = (ProgressBar) customLayout.findViewById(viewId);
            if (progressBar == null) {
                sendError(Error.ERROR_RESOUCE, "XlifeHtmlProgressBar not find progressbar by progressId:" + viewId + "  from layoutId:" + layoutId);
            } else {
                resetProgress();
                // Index 0 puts the bar first among the WebView's children.
                parentView.addView(customLayout, 0);
            }

        } catch (Exception e) {
            log.e(e.getMessage(), e);
            sendError(Error.ERROR_RESOUCE, "XlifeHtmlProgressBar:" + e.getMessage());
        }
    }

    private void addProgressBar(WebView parentView) {
        Bundle value = switches.get("xlife_html_progress_bar");
        // Bundle.getInt returns 0 for an absent key, so the custom layout is used only when both
        // ids are present and non-zero.
        if (null == value) {
            addDefaultProgressBar(parentView);
        } else if (value.getInt("layoutId") == 0 || value.getInt("viewId") == 0) {
            addDefaultProgressBar(parentView);
        } else {
            addCustomProgressBar(value, parentView);
        }
    }

    private boolean isEnabled() {
        return switches == null ? false : switches.isOpen("xlife_html_progress_bar");
    }


    private void addDefaultProgressBar(WebView parentView) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Height 8 is in pixels, not dp, so the bar's thickness varies with screen density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8);
        lp.gravity = Gravity.TOP;
        progressBar.setBackgroundColor(Color.WHITE);
        progressBar.setLayoutParams(lp);
        resetProgress();
        parentView.addView(progressBar, 0);
    }

    public void setProgress(int newProgress) {
        if (null != progressBar) {
            // Any positive value reshows a bar that a previous 100 hid.
            if (newProgress > 0 && progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Progress only moves forward within a load: 30 then 20 leaves 30. A value of 100
            // hides the bar and resets it to 0, so the next load's 10 shows it again at 10.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            } else if (newProgress >= progressBar.getProgress()) {
                progressBar.setProgress(newProgress);
            }
        }
    }

    public void attach(WebView parentView) {
        if (parentView == null) {
            log.e("parentView is null");
        } else {
            // Each call inserts another bar and replaces the reference that setProgress updates.
            if (isEnabled()) {
                addProgressBar(parentView);
            }
        }
    }
}
