/*
 * Runs off the caller's thread and waits for the FileUtil lock, retrying every 500 ms. Once it
 * holds the lock, it updates the bind file for the given package, runs bindPush, then releases the
 * lock so other holders can proceed.
 */
package com.baidu.xlife.push;

import android.content.Context;

import com.baidu.xlife.utils.FileUtil;

final class RebindThread extends Thread{
    
    final Context context;
    final String pkgName;
    
    RebindThread(Context context, String pkgName){
        this.context = context;
        this.pkgName = pkgName;
    }
    
    @Override
    public void run() {
        boolean waitLock = true;
        while (waitLock) {
            waitLock = !FileUtil.getLocalLock();
            if (!waitLock) {
                FileUtil.oprateBindFile(context, pkgName);
                XlifePushManager.bindPush(context);
                FileUtil.releaseLock();
            } else {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    XlifePushManager.log.w("rebindNext interrupter:"+e.getMessage());
                }
            }
        }
    }
}
