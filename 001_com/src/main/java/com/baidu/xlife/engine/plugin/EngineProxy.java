/*
 * Lets plug-in and web-view code run engine URI commands, either queued with a callback or
 * synchronously with a result. Construction is guarded by a call-stack check that throws unless
 * one of a fixed set of engine classes is on the stack.
 */
package com.baidu.xlife.engine.plugin;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;
import com.baidu.xlife.hostweb.AbsXlifeWebView;
import com.baidu.xlife.hostweb.bussiness.XlifeViewProxy;
import com.baidu.xlife.hostweb.bussiness.handler.AccountJsHandler;
import com.baidu.xlife.hostweb.page.XlifeWebViewImpl;
import com.baidu.xlife.hostweb.util.JsManager;
import com.baidu.xlife.hostweb.util.WebViewHelper;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

public class EngineProxy {

    public static final ILogger logger = LoggerFactory.getLogger("engine.plugin", "EngineProxy");
    
    public EngineProxy() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        try {
            // Fast path: the frame at index 3 is checked first; if the stack is shorter, the
            // failure is logged and the full scan below still runs.
            StackTraceElement third = stack[3];
            if(isAllowedCaller(third.getClassName()))
                return;
        } catch (Exception e) {
            logger.w("get third stack element fail");
        }
        // Any allowed class anywhere on the stack is enough, not just the direct caller.
        for (StackTraceElement stackTraceElement : stack) {
            String className = stackTraceElement.getClassName();
            if(isAllowedCaller(className)) {
                return;
            }
        }
        throw new IllegalAccessError("no permission !");
    }
    
    private boolean isAllowedCaller(String className) {
        if(PluginExecutor.class.getName().equals(className)
                || AccountJsHandler.class.getName().equals(className) 
                || XlifeViewProxy.class.getName().equals(className)
                || XlifeWebViewImpl.class.getName().equals(className) 
                || JsManager.class.getName().equals(className) 
                || WebViewHelper.class.getName().equals(className) 
                || AbsXlifeWebView.class.getName().equals(className)) {
            return true;
        } else {
            // Logs every rejected name, so the full scan logs once per non-matching frame.
            logger.e("not allow access : className = "+className);
            return false;
        }
        
    }
	
	public void execAsyn (String uri, Bundle args, ILifeCallback callback) {
	    UriCommand urICommand = UriCommand.create(uri, args, callback);
	    // Queued for later processing; nothing is returned here.
	    EngineManager.getInstance().enqueue(urICommand);
	}
	public Object execSync(String uri, Bundle args) {
	    UriCommand urICommand = UriCommand.create(uri, args, null);
        // Runs at once with no callback and returns the engine's result.
        return EngineManager.getInstance().execute(urICommand);
    }

}
