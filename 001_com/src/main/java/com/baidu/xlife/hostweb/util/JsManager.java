/*
 * Routes calls from web page JavaScript to four module handlers keyed common, city, index and
 * account. The constructor fetches identity info from the engine, creates the JsCallback and
 * switches to the application context. Only then does it build the handlers, since each one
 * receives those objects. Every exposed method looks up the module and returns false or null when
 * it is unknown, while dataInShare always goes to common. JsCallback carries messages back to the
 * WebView given at construction and dispatches each to a MessageHandler chosen by module key.
 */
package com.baidu.xlife.hostweb.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.hostweb.IXlifeViewListener;
import com.baidu.xlife.hostweb.bussiness.AbstractData;
import com.baidu.xlife.hostweb.bussiness.MessageHandler;
import com.baidu.xlife.hostweb.bussiness.handler.AccountJsHandler;
import com.baidu.xlife.hostweb.bussiness.handler.CityJsHandler;
import com.baidu.xlife.hostweb.bussiness.handler.CommonJsHandler;
import com.baidu.xlife.hostweb.bussiness.handler.IndexJsHandler;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.HashMap;

public class JsManager {
    private HashMap<String, AbstractData> handlers = null;
    private Context context;
    private IdentityInfo identityInfo;
    private static ILogger log = LoggerFactory.getLogger("hostweb", "JsManager");
    private JsCallback messageHandler;
    private IXlifeViewListener listener;

    public JsManager(Context context, WebView root, IXlifeViewListener listener) {
        // All handlers share this one IdentityInfo, which is never reassigned afterwards.
        EngineProxy engine = new EngineProxy();
        identityInfo = (IdentityInfo) engine.execSync("getIdentityInfo", null);
        // JsCallback uses Handler's default constructor, which binds to the current thread's
        // Looper, so JsManager must be built on a thread that has one.
        messageHandler = new JsCallback(root);
        // The application context is kept instead of the one passed in, so the handlers do not
        // hold on to the caller.
        this.context = context.getApplicationContext();
        this.listener = listener;
        registerHandlers();
    }


    private AbstractData getHandler(String key) {
        return handlers == null ? null : handlers.get(key);
    }

    private void registerHandlers() {
        handlers = new HashMap<String, AbstractData>();
        handlers.put("common", new CommonJsHandler(context, messageHandler, identityInfo, listener));
        handlers.put("city", new CityJsHandler(context, messageHandler, identityInfo, listener));
        handlers.put("index", new IndexJsHandler(context, messageHandler, identityInfo, listener));
        handlers.put("account", new AccountJsHandler(context, messageHandler, identityInfo, listener));
    }

    /**
     * jsBridge 直接暴露给Web，请谨慎修改此处代码
     */

    @JavascriptInterface
    public boolean setData(WebView root, String module, String key, String value) {
        // Answers with the handler's isEnabled result for key and value; an unknown module gives
        // false.
        AbstractData handler = getHandler(module);
        return handler == null ? false : handler.isEnabled(key, value);
    }

    @JavascriptInterface
    public String getDataSync(WebView root, String module, String key, String args) {
        AbstractData handler = getHandler(module);
        String response = null;
        if (handler != null) {
            log.d("I am getSyncData");
            response = (String) handler.fetchValue(key, args);
        }
        return response;
    }


    @JavascriptInterface
    public String executeActionAsyc(WebView core, String module, String action, String args, String jsCallbackId) {
        AbstractData handler = getHandler(module);
        String response = null;
        if (null != handler) {
            log.d("i am in executeActionAsyc");
            // Unlike executeActionSync, this passes jsCallbackId on with action and args. An
            // unknown module gives null.
            response = handler.fetchValueWithKey(action, args, jsCallbackId);
        }
        return response;
    }

    @JavascriptInterface
    public String executeActionSync(WebView core, String module, String action, String args) {
        AbstractData handler = getHandler(module);
        String response = null;
        if (handler != null) {
            log.d("i am in executeActionSync");
            response = handler.getString2(action, args);
        }
        return response;
    }

    @JavascriptInterface
    public String dataInShare(WebView root, String prefName, String key, String valueJson, String args) {
        AbstractData handler = getHandler("common");
        return handler == null ? null : handler.handleSharedPref(prefName, key, valueJson, args);
    }


    /**
     * Delivers results to the page's WebView. A message is acted on only when its data has
     * operate_label true and its module_key names a registered MessageHandler; all other messages
     * are dropped.
     */
    public class JsCallback extends Handler {
        private HashMap<String,MessageHandler> handlers = null;
        private WebView webView;
        public JsCallback(WebView core) {
            handlers = new HashMap<String, MessageHandler>();
            this.webView = core;
        }
        public MessageHandler getHandler(String key) {
            return handlers==null?null:handlers.get(key);
        }
        public void putHandler(String key,MessageHandler handler) {
            // The first handler put for a key stays, and later puts with the same key are ignored.
            if(handlers!=null && !handlers.containsKey(key)) {
                handlers.put(key,handler);
            }
        }
        @Override
        public void dispatchMessage(Message msg) {
            // Overrides dispatchMessage rather than handleMessage, so message callbacks and
            // handleMessage are bypassed and every message goes through this routing.
            Bundle data = msg.getData();
            boolean isJs = data.getBoolean("operate_label");
            if(isJs) {
                MessageHandler handler = getHandler(data.getString("module_key"));
                if(handler!=null) {
                    handler.dispatch(msg,webView);
                }
            }
        }
    }
    
}
