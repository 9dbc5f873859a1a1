/*
 * Wraps a single ProgressDialog that shows a fixed loading message while HTML content loads. The
 * dialog is built once in the constructor. show is gated by the xlife_html_loading_dialog runtime
 * switch; once shown, the window is resized relative to the screen and every text view in it gets
 * size 13. hide only dismisses, so the dialog can be shown again. release cancels the dialog and
 * drops it, after which show and hide do nothing.
 */
package com.baidu.xlife.hostweb.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.xlife.config.RuntimeConfigManager;
import com.baidu.xlife.utils.DeviceUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class ProgressIndicator {
    private ProgressDialog dialog;
    private Context context;
    private ILogger log = LoggerFactory.getLogger("hostweb", "XlifeHtmlLoadProgressDialog");

    public ProgressIndicator(Context context) {
        this.context = context;
        initDialog();
    }

    /**
     * Starts the text-size walk at the decor view so that every TextView inside the dialog window
     * is reached.
     */
    private void setDialogTextSize(Dialog dialog, int textSize) {
        View decorV = dialog.getWindow().getDecorView();
        setViewTextSize(decorV, textSize);
    }

    /**
     * Walks depth-first: groups are searched recursively, and leaves that are TextViews get the
     * size, which TextView.setTextSize(float) reads in scaled pixels.
     */
    private void setViewTextSize(View v, int textSize) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int count = group.getChildCount();
            for (int i = 0; i < count; ++i) {
                setViewTextSize(group.getChildAt(i), textSize);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTextSize(textSize);
        }
    }

    private void initDialog() {
        dialog = new ProgressDialog(context, 5);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage("正在加载...");
    }

    private void adjustWindowSize() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int height = DeviceUtil.getHeightPixels(context);
        int width = DeviceUtil.getWidthPixels(context);
        // Example: a 1080 by 1920 screen gives a window 274 px tall and 675 px wide. The fixed
        // values apply only when a division comes out as zero or less.
        int useHeight = (int) (height / 7f);
        int useWidth = (int) (width / 1.6f);
        useWidth = useWidth > 0 ? useWidth : 140;
        useHeight = useHeight > 0 ? useHeight : 440;
        lp.height = useHeight;
        lp.width = useWidth;
        window.setAttributes(lp);
    }

    public void show() {
        if (!RuntimeConfigManager.getInstance().getStore().isOpen("xlife_html_loading_dialog")) {
            log.i("html load progress dialog closed");
        } else if (dialog != null && !dialog.isShowing()) {
            // Shown before resizing and restyling because Dialog.show creates the content views,
            // so the text walk would find nothing if it ran earlier.
            dialog.show();
            adjustWindowSize();
            setDialogTextSize(dialog, 13);
        }
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }
}
