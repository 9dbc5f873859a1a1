/*
 * Turns download events into calls on the ZipLoadTask's callback. A finished download opens the
 * saved file as a stream and passes it on. A download error, or a failure on that path, passes a
 * null stream and null headers and reports an error. The task's zip name, token and extra are
 * passed on unchanged each time. Other events are ignored.
 */
package com.zenlarex.zipapp;

import android.taobao.windvane.monitor.constants.errors.ErrorCodes;
import android.taobao.windvane.monitor.reporter.ErrorMonitor;
import android.taobao.windvane.log.LogUtil;

import com.taobao.downloader.request.DownloadListener;
import com.taobao.downloader.request.Param;

import java.io.FileInputStream;
import java.util.HashMap;

class ZipDownloadListener
        implements DownloadListener
{
    /**
     * Source of the callback, zip name, token, extra and bizId read by every handler.
     */
    final ZipLoadTask task;

    ZipDownloadListener(ZipLoadTask task)
    {
        this.task = task;
    }

    public void onDownloadError(String url, int errorCode, String errorMsg)
    {
        // a failed download is reported to the callback with a null stream
        this.task.zipLoadCallback.callback(this.task.zipName, null, null, this.task.token, this.task.extra);
        ErrorMonitor.error(this.task.bizId, ErrorCodes.ERR_DOWN_ZIP, "errorCode =" + errorCode + "doTBDownloadTask ErrorMsg=" + errorMsg);
        if (LogUtil.getLogStatus()) {
            LogUtil.e("WVZipBPDownloader", "doTBDownloadTask Exception : " + errorMsg);
        }
    }

    public void onDownloadFinish(String url, String filePath)
    {
        try
        {
            // This listener never closes the stream, so whoever receives it must.
            FileInputStream stream = new FileInputStream(filePath);
            // Success always brings a new empty header map, while failure brings null.
            this.task.zipLoadCallback.callback(this.task.zipName, stream, new HashMap(), this.task.token, this.task.extra);
            return;
        }
        catch (Exception e)
        {
            // Any exception lands here, including one thrown by the callback itself; in that case
            // the callback is called a second time with null.
            this.task.zipLoadCallback.callback(this.task.zipName, null, null, this.task.token, this.task.extra);
            ErrorMonitor.error(this.task.bizId, ErrorCodes.ERR_DOWN_ZIP, "doTBDownloadTask ErrorMsg=" + e.getMessage());
            if (LogUtil.getLogStatus()) {
                LogUtil.e("WVZipBPDownloader", "doTBDownloadTask Exception : " + e.getMessage());
            }
        }
    }

    public void onDownloadProgress(int progress)
    {
    }

    public void onDownloadStateChange(String url, boolean downloading)
    {
    }

    public void onFinish(boolean allSuccess)
    {
    }

    /**
     * The network-limit callback is never invoked here.
     */
    public void onNetworkLimit(int netType, Param param, DownloadListener.NetworkLimitCallback callback)
    {
    }
}
