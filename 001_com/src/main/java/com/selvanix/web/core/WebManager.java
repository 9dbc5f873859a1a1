/*
 * Static registry that configures the web framework once and then tracks plugins, JS patches,
 * event listeners, supported URI schemes and cookies for all pages. init must run before the
 * cookie and database helpers, because they use the context it stores. The scheme set is filled by
 * the static block when the class loads. Every plugin goes through putPlugin into
 * registeredPluginClasses and the framework. Depending on which registerPlugin overload was used,
 * it is also kept as an instance or as a class, and WvApiAuthChecker reads these maps to decide
 * whose checkPluginAuth runs. All maps are plain static HashMaps with no locking.
 */
package com.selvanix.web.core;

import android.content.Context;
import android.taobao.windvane.b.o;
import android.taobao.windvane.b_2;
import android.taobao.windvane.plugin.r;
import android.taobao.windvane.plugin.t;
import android.taobao.windvane.j.j;
import android.taobao.windvane.j.s;
import android.taobao.windvane.q.n;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selvanix.web.config.ScriptRule;
import com.selvanix.web.config.WebEventListener;
import com.selvanix.sdk.web.log.Logger2;
import com.selvanix.web.plugin.BasePlugin;
import com.selvanix.web.plugin.WebBootstrap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * WebView初始化管理类
 */
public class WebManager {

    /**
     * Set by init and read by the cookie and database helpers, which therefore need init to have
     * run first.
     */
    private static Context appContext;
    private static WebConfig webInitConfig;

    /**
     * <pre>registerPlugin(BasePlugin) 注册的插件实例, key:pluginName</pre>
     */
    static Map<String, BasePlugin> pluginInstances = new HashMap<String, BasePlugin>();
    /**
     * Names registered by class through registerPlugin(String, Class); WvApiAuthChecker skips the
     * per-plugin check for any name found here.
     */
    static Map<String, Class<? extends android.taobao.windvane.g.d>> pluginClasses = new HashMap<String, Class<? extends android.taobao.windvane.g.d>>();

    /**
     * <pre>通过本类注册到WindVane的全部插件, 同名的后注册会覆盖</pre>
     */
    static Map<String, Class<? extends android.taobao.windvane.g.d>> registeredPluginClasses = new HashMap<String, Class<? extends android.taobao.windvane.g.d>>();
    /**
     * JS patches by key, so that removeJSPatch can tell whether a key was added here before it
     * removes the rule.
     */
    private static Map<String, ScriptRule> jsPatches = new HashMap<String, ScriptRule>();
    /**
     * Maps each caller's listener to the WebEventDispatcher that wraps it, because removal must
     * pass the same wrapper object that was added.
     */
    private static Map<WebEventListener, android.taobao.windvane.m.b> eventListeners = new HashMap<WebEventListener, android.taobao.windvane.m.b>();

    /**
     * 持有uri scheme 的列表
     **/
    private static Set<String> supportedSchemes = new HashSet<String>();

    static {
        // Runs once when the class loads, before any static method, so the bootstrap and the four
        // default schemes exist even if init is never called.
        WebBootstrap.setUp();

        // 注册支持的Scheme
        addSupportScheme("http");
        addSupportScheme("https");
        addSupportScheme("ftp");
        addSupportScheme("file");
    }

    /**
     * 记录并向WindVane注册插件,返回true表示注册成功,false注册失败
     */
    private static boolean putPlugin(String name, Class<? extends android.taobao.windvane.g.d> clazz) {
        // Null, empty or blank names (for example "  ") and null classes are rejected before
        // anything is recorded. A repeated name overwrites the earlier class here and is passed to
        // t.registerPlugin again.
        if (name != null && !name.trim().equals("") && clazz != null) {
            registeredPluginClasses.put(name, clazz);
            Logger2.log("WebManager registerPlugin (name,clazz) = " + name + "," + clazz);
            t.registerPlugin(name, clazz);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 添加事件监听者到所有H5页面
     * @param listener
     * @return
     */
    public static boolean addEventListenerFromAllH5(WebEventListener listener) {
        return addEventListenerFromSpecifyH5(null, listener);
    }

    /**
     * 添加事件监听者到特定H5页面,如果webView为null,则作用于全局H5页面
     * @param webView 从H5哪个页面post事件
     * @return
     */
    public static boolean addEventListenerFromSpecifyH5(WebViewCore webView, WebEventListener listener) {
        if(listener != null){
            // The listener is wrapped in a WebEventDispatcher together with the webView filter.
            // The wrapper, not the listener, is what gets registered, and the map keeps it for
            // later removal.
            WebEventDispatcher poster = new WebEventDispatcher(webView, listener);
            eventListeners.put(listener, poster);
            android.taobao.windvane.m.d.getInstance().addEventListener(poster);
            Logger2.log("WebManager addEventListenerFromSpecifyH5 success (webview,eventListener) = " + webView + "," + listener);
            return true;
        }else{
            Logger2.log("WebManager addEventListenerFromSpecifyH5 failure");
            return false;
        }
    }

    public static boolean addJSPatch(ScriptRule jsPatch) {
        if (jsPatch != null) {
            // A null or blank key fails the whole call even when the pattern and script are set.
            // Reusing a key replaces the earlier patch in jsPatches and sends the rule to
            // addRuleWithPattern again.
            String key = jsPatch.getKey();
            String pattern = jsPatch.getUrlPattern();
            String javascript = jsPatch.getJavaScript();
            if (key != null && !key.trim().equals("")) {
                jsPatches.put(key, jsPatch);
                android.taobao.windvane.h.a_2.getInstance().addRuleWithPattern(key, pattern, javascript);
                Logger2.log("WebManager addJSPatch success (jsPatch key) = " + jsPatch.getKey());
                return true;
            }
        }
        Logger2.log("WebManager addJSPatch failure");
        return false;
    }

    /**
     * 添加支持的scheme(重复的会覆盖并返回true)
     * @return 成功加入返回true
     */
    public static boolean addSupportScheme(String scheme){
        if(scheme != null){
            Logger2.log("WebManager addSupportScheme (scheme) = " + scheme);
            // A set ignores duplicates, so adding an existing scheme changes nothing yet still
            // returns true. WebViewClientImpl matches these as URL prefixes, so "http" alone would
            // also let https URLs through.
            supportedSchemes.add(scheme);
            return true;
        }else{
            return false;
        }
    }

    public static void clearCacheDataBase(){
        Logger2.log("WebManager clearCacheDataBase try");
        try {
            // Deletes the two named WebView database files through the stored context. Any
            // exception, including one caused by init not having run, is caught and logged rather
            // than thrown.
            appContext.deleteDatabase("webview.db");
            appContext.deleteDatabase("webviewCache.db");
            Logger2.log("WebManager clearCacheDataBase success");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("WebManager clearCacheDataBase failure");
        }
    }

    public static boolean clearCookies(){
        Logger2.log("WebManager clearCookies try");
        boolean success = false;
        try {
            // CookieSyncManager.createInstance must run before CookieSyncManager.getInstance,
            // which is why each cookie helper repeats it. sync then flushes the change.
            CookieSyncManager.createInstance(appContext);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            Logger2.log("WebManager clearCookies success");
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("WebManager clearCookies failure");
        }
        return success;
    }

    public static String getCookie(String url){
        Logger2.log("WebManager getCookie try (url) = " + url);
        if(url!=null){
            try {
                CookieSyncManager.createInstance(appContext);
                // A null url, or any exception, yields null, the same value returned when the URL
                // has no cookies.
                String cookie = CookieManager.getInstance().getCookie(url);
                Logger2.log("WebManager getCookie success");
                return cookie;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger2.log("WebManager getCookie failure");
        return null;
    }

    public static Set<String> getSupportScheme(){
        // Returns the live set, not a copy. WebViewClientImpl iterates it on every navigation, so
        // additions and removals take effect immediately.
        return supportedSchemes;
    }

    public static WebConfig getWebInitConfig() {
        return webInitConfig;
    }

    /**
     * 初始化WindVane框架
     *
     * @param config
     * @param context
     */
    public static void init(WebConfig config, Context context) {

        // Both arguments are checked before any static state is touched, so a rejected call leaves
        // the previous config and context in place.
        if (config == null) {
            throw new NullPointerException("WebManager config must not be null !!!");
        }

        if (context == null) {
            throw new NullPointerException("WebManager applicationContext must not be null !!!");
        }

        // Stored before the framework steps, so getWebInitConfig and the cookie helpers still work
        // if a later step throws.
        webInitConfig = config;
        appContext = context;

        Logger2.log("WebManager init (appKey,appTag,appVersion,ttid,deviceid,mode) = " + config.appKey + "," + config.appTag
                + "," + config.appVersion + "," + config.ttid + "," + config.deviceId + ","
                + config.envMode);
        Logger2.log("WebManager init (needLog,needPackageApp,needDebug,needMonitor) = " + config.needLog + ","
                + config.needPackageApp + "," + config.needDebug + "," + config.needMonitor);

        Logger2.log("WebManager init (defaultDomainPatternTrusted) = " + config.defaultDomainPatternTrusted);
        Logger2.log("WebManager init (defaultDomainPatternThirdParty) = " + config.defaultDomainPatternThirdParty);

        // Only non-null patterns replace the values held in o; null ones leave them as they are.
        if (config.defaultDomainPatternTrusted != null) {
            o.DOMAIN_PATTERN = config.defaultDomainPatternTrusted;
        }

        if (config.defaultDomainPatternThirdParty != null) {
            o.THIRD_PARTY_DOMAIN_PATTERN = config.defaultDomainPatternThirdParty;
        }

        // 设置当前环境
        if (config.envMode == WebConfig.EnvMode.DAILY) {
            // A null envMode matches none of the three branches, so no environment mode is set.
            b_2.setEnvMode(android.taobao.windvane.b.a_2.DAILY);
        } else if (config.envMode == WebConfig.EnvMode.PRE) {
            b_2.setEnvMode(android.taobao.windvane.b.a_2.PRE);
        } else if (config.envMode == WebConfig.EnvMode.ONLINE) {
            b_2.setEnvMode(android.taobao.windvane.b.a_2.ONLINE);
        }

        // 初始化 ZenlaRex 框架
        android.taobao.windvane.b.c initConfig = new android.taobao.windvane.b.c();
        // 初始化 imsi, imei 信息
        initConfig.b = n.getImei(appContext);
        initConfig.c = n.getImsi(appContext);
        // 设置 appKey
        initConfig.e = config.appKey;
        // 设置 ttid
        initConfig.a = config.ttid;
        // 设置 appTag
        initConfig.g = config.appTag;
        // 设置 appVersion
        initConfig.h = config.appVersion;
        // zenlaRex 初始化
        b_2.init(appContext, null, initConfig);

        // Plugin API 鉴权配置
        r.registerJsbridgePreprocessor(new WvApiAuthChecker());
        // WebView 注册 URL Interceptor处理器
        android.taobao.windvane.webview.c.registerWVURLintercepter(new PassthroughUrlSchemeHandler());

        // 设置是否开启log true表示开启，false表示关闭
        b_2.openLog(config.needLog);
        // The same needLog flag also switches this SDK's own logger. Lines logged earlier in init
        // were written under the previous setting.
        Logger2.setOpenLog(config.needLog);

        // 是否启动离线包功能
        if(config.needPackageApp){
            // Order matters here: the package-app config is registered, then j is initialised with
            // the context, then a custom config update is requested.
            s.registerWvPackageAppConfig(new android.taobao.windvane.j.f());
            j.getInstance().init(appContext, true);
            android.taobao.windvane.b.h.getInstance().updateConfig(android.taobao.windvane.b.h.a_2.WVConfigUpdateFromTypeCustom);
        }

        // The debug and monitor modules are initialised only when their flags are set.
        if (config.needDebug) {
            android.taobao.windvane.d.a_2.init();
        }

        if (config.needMonitor) {
            android.taobao.windvane.i.h.init();
        }
    }

    public static boolean initCookies(boolean needCookie){
        // Sets whether WebViews accept cookies at all; the method returns false only if an
        // exception was thrown.
        Logger2.log("WebManager initCookies try (acceptCookie) = " + needCookie);
        boolean success = false;
        try {
            CookieSyncManager.createInstance(appContext);
            CookieManager.getInstance().setAcceptCookie(needCookie);
            CookieSyncManager.getInstance().sync();
            Logger2.log("WebManager initCookies success");
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("WebManager initCookies failure");
        }
        return success;
    }

    public static boolean isDomainThirdPartyUrl(String url){
        // Delegates to o, using the domain patterns that init may have replaced.
        return o.isThirdPartyUrl(url);
    }

    public static boolean isDomainTrustedUrl(String url){
        return o.isTrustedUrl(url);
    }

    /**
     * 分发事件到所有的H5页面
     * @param eventName
     * @param eventParam
     */
    public static void postEventToAllH5(String eventName, String eventParam) {
        Logger2.log("WebManager postEventToAllH5 (eventName,eventParam) = " + eventName + "," + eventParam);
        android.taobao.windvane.n.a_2.postNotificationToJS(eventName, eventParam);
    }

    /**
     * 分发事件到特定H5页面
     * @param webView
     * @param eventName
     * @param eventParam
     */
    public static void postEventToSpecifyH5(WebViewCore webView, String eventName, String eventParam) {
        // Sends the event only to the given page; webView is passed on without a null check here.
        Logger2.log("WebManager postEventToSpecifyH5 (webView,eventName,eventParam) = " + webView + "," + eventName + "," + eventParam);
        android.taobao.windvane.n.a_2.postNotificationToJS(webView, eventName, eventParam);
    }

    /**
     * 注册插件实例,插件名取自getPluginName()
     * @param plugin
     * @return
     */
    public static boolean registerPlugin(BasePlugin plugin){
        if(plugin != null){
            // The name comes from getPluginName(), and the instance is stored only after putPlugin
            // accepts it. If the same name was registered by class earlier, it stays in
            // pluginClasses, and WvApiAuthChecker will then not call this instance's
            // checkPluginAuth.
            String name = plugin.getPluginName();
            if(putPlugin(name, plugin.getClass())){
                pluginInstances.put(name, plugin);
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * 按类注册插件
     * @param name
     * @param clazz
     * @return
     */
    public static boolean registerPlugin(String name, Class<? extends android.taobao.windvane.g.d> clazz){
        // Class-registered names are also kept in pluginClasses, which exempts them from
        // checkPluginAuth in WvApiAuthChecker.
        if(putPlugin(name, clazz)){
            pluginClasses.put(name, clazz);
            return true;
        }else{
            return false;
        }
    }

    /**
     * 移除事件监听者
     * @param listener
     * @return
     */
    public static boolean removeEventListenerFromH5(WebEventListener listener) {
        // Looks up the wrapper created when the listener was added. A null or unknown listener
        // returns false without any framework call.
        if(listener != null && eventListeners.containsKey(listener)){
            android.taobao.windvane.m.b wvlistener = eventListeners.get(listener);
            eventListeners .remove(listener);
            android.taobao.windvane.m.d.getInstance().removeEventListener(wvlistener);
            Logger2.log("WebManager removeEventListenerFromH5 success (eventListener) = " + listener);
            return true;
        }else{
            Logger2.log("WebManager removeEventListenerFromH5 failure");
            return false;
        }
    }

    public static boolean removeJSPatch(String key) {
        // Only keys added through addJSPatch are removed; any other key returns false and the rule
        // store is never called.
        if (key != null && jsPatches.containsKey(key)) {
            jsPatches.remove(key);
            android.taobao.windvane.h.a_2.getInstance().removeRuleWithKey(key);
            Logger2.log("WebManager removeJSPatch success (jsPatch key) = " + key);
            return true;
        } else {
            Logger2.log("WebManager removeJSPatch failure");
            return false;
        }
    }

    /**
     * 移除支持的scheme
     * @return 成功移除返回true
     */
    public static boolean removeSupportScheme(String scheme){
        if(scheme != null){
            Logger2.log("WebManager removeSupportScheme (scheme) = " + scheme);
            // Returns true for any non-null scheme, even one that was not in the set.
            supportedSchemes.remove(scheme);
            return true;
        }else{
            return false;
        }
    }

    public static boolean setCookie(String url, String value){
        Logger2.log("WebManager setCookie try (url) = " + url);
        if(url!=null && value !=null){
            try {
                CookieSyncManager.createInstance(appContext);
                CookieManager.getInstance().setCookie(url, value);
                Logger2.log("WebManager setCookie success");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger2.log("WebManager setCookie failure");
        return false;
    }

    /**
     * 反注册H5插件
     * @param name
     * @return
     */
    public static boolean unregisterPlugin(String name){
        boolean success = false;
        if(name!=null){
            // The result reflects only registeredPluginClasses. Once the name is removed from it,
            // WvApiAuthChecker lets every call to that name pass. The instance and class maps are
            // cleared as well.
            if (registeredPluginClasses.containsKey(name)) {
                registeredPluginClasses.remove(name);
                success = true;
                Logger2.log("WebManager unregisterPlugin (pluginName) = " + name);
            }

            if (pluginInstances.containsKey(name)) {
                pluginInstances.remove(name);
            }

            if (pluginClasses.containsKey(name)) {
                pluginClasses.remove(name);
            }
        }
        return success;
    }

    /**
     * zenlaRex config更新
     */
    public static void updateOnlineConfig() {
        Logger2.log("WebManager updateConfig");
        // Requests the same custom-type config update that init issues when needPackageApp is set.
        android.taobao.windvane.b.h.getInstance().updateConfig(android.taobao.windvane.b.h.a_2.WVConfigUpdateFromTypeCustom);
    }

}
