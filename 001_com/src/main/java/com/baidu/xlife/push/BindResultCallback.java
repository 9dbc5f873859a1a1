/*
 * Receives the result of the bind-server request. Only on success does it take the FileUtil lock,
 * update the bind file for its package and release the lock.
 */
package com.baidu.xlife.push;

import android.content.Context;

import com.baidu.xlife.utils.FileUtil;

final class BindResultCallback implements BaseRequestTask.ResultCallback {
    
    final String pkgName;
    final Context context;
    
    BindResultCallback(String pkgName, Context ctx) {
        this.pkgName = pkgName;
        this.context = ctx;
    }
    
    @Override
    public void onResult(boolean b) {
        XlifePushManager.log.d("onResult:"+b+":"+pkgName);
        if(b){
            boolean waitLock = true;
            // Calls getLocalLock again straight away, with no pause, until it returns true. The
            // bind-file update and the release then run once.
            while (waitLock) {
                waitLock = !FileUtil.getLocalLock();
                if (!waitLock) {
                    FileUtil.oprateBindFile(context, pkgName);
                    FileUtil.releaseLock();
                }
            }
        }
    }
}
