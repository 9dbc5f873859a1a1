/*
 * Wraps an ILifeCallback so that nothing thrown by the wrapped listener reaches the caller. Each
 * callback is forwarded only when the listener is non-null, and any Throwable is logged instead of
 * propagated. Before notifying the listener, onError first checks whether the runtime switch
 * xlife_web_activity_load_dialog is on and DialogState reports a launch in progress. If both hold,
 * it clears that launching flag and opens the error page through DialogHelper.
 */
package com.baidu.xlife.utils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.config.RuntimeConfigManager;
import com.baidu.xlife.hostweb.util.DialogHelper;
import com.baidu.xlife.hostweb.util.DialogState;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import org.json.JSONObject;

/**
 * LifeCallbackGuard
 */
public class LifeCallbackGuard implements ILifeCallback {
    /** 被代理的listener */
    private ILifeCallback listener;
    
    /** 日志 */
    private static final ILogger logger = LoggerFactory.getLogger("xlife", "LifeCallbackGuard");
    
    /**
     * 构造函数
     */
    public LifeCallbackGuard(ILifeCallback listener) {
        this.listener = listener;
    }
    
    /**
     * 获取listener
     */
    public ILifeCallback getListener() {
        return listener;
    }
    
    @Override
    public void onError(JSONObject data) {
        if (RuntimeConfigManager.getInstance().getStore().isOpen("xlife_web_activity_load_dialog") 
                && DialogState.isLaunching()) {
            // The flag is cleared before the error page opens, so a second onError during the same
            // launch does not open the page again.
            DialogState.setLaunching(false);
            DialogHelper.startErrorPage(listener);
        }
        
        try {
            if (listener != null) {
                listener.onError(data);
            }
        } catch (Throwable t) {
            logger.e("error in callback onError:" + t.toString(), t);
        }
    }
    
    @Override
    public void onFinish(JSONObject data) {
        try {
            if (listener != null) {
                listener.onFinish(data);
            }
        } catch (Throwable t) {
            logger.e("error in callback onFinish:" + t.toString(), t);
        }
    }
    
    @Override
    public void onPreExecute(JSONObject data) {
        try {
            if (listener != null) {
                listener.onPreExecute(data);
            }
        } catch (Throwable t) {
            logger.e("error in callback onPreExecute:" + t.toString(), t);
        }
    }
    
    @Override
    public void onUpdate(JSONObject data) {
        try {
            if (listener != null) {
                listener.onUpdate(data);
            }
        } catch (Throwable t) {
            logger.e("error in callback onUpdate:" + t.toString(), t);
        }
    }
}
