/*
 * Adapts an xUtils download callback for a File to four hooks for subclasses: start, success,
 * failure and finish, with success receiving the downloaded file. Cancellation, waiting and
 * progress reports are ignored.
 */
package com.telvevel.xiaoying.callbacks;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.FileLockedException;

public abstract class BaseImageDownloadCallback implements
        Callback.CommonCallback<File>,
        Callback.ProgressCallback<File> {
    @Override
    public void onSuccess(File result) {
        processSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // A FileLockedException is dropped silently, so processFail never runs for it; every other
        // error reports the failure first and then prints its stack trace.
        if (ex instanceof FileLockedException){

        } else {
            processFail();
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {
        processFinish();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }

    @Override
    public void onStarted() {
        processStart();
    }

    @Override
    public void onWaiting() {

    }

    protected abstract void processSuccess(File result);
    protected abstract void processFail();
    protected abstract void processFinish();
    protected abstract void processStart();
}
