/*
 * Tracks the signed-in state kept in the WebView cookie store, read as the BDUSS value, and
 * reports it to callers and listeners. init() must run first to obtain the cookie managers; until
 * then every cookie read yields an empty string. onCookieChanged() queues an AccountRefreshTask on
 * the single-thread executor, which compares with lastBduss and calls broadcastBdussUpdate(). It
 * also copies the value to the domains matched by nuomiPattern and baifubaoPattern. login() opens
 * the web login page with a LoginCallback, and the shared loginGuard flag lets one terminal result
 * through per attempt.
 */
package com.baidu.xlife.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.common.net.task.CheckLoginNetTask;
import com.baidu.xlife.common.net.task.GetUserInfoNetTask;
import com.baidu.xlife.hostweb.WebActivity;
import com.baidu.xlife.hostweb.util.DialogState;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.LifeCallbackGuard;
import com.baidu.xlife.utils.NetWorkUtils;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebAccountManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance;
     * release() resets it to null.
     */
    private static volatile WebAccountManager instance;

    static ILogger logger = LoggerFactory.getLogger("account", "WebAccountManager");
    /**
     * Matches http or https, then optional subdomain labels without slash, query, fragment,
     * at-sign or backslash, then the domain and an optional port. It must then reach a path, query
     * or fragment delimiter, or the end. A host with an extra subdomain and a port matches; a host
     * that continues with more labels after the domain does not.
     */
    private static String nuomiUrlRegex = "^(http|https)://([^/?#@\\\\]+\\.)?nuomi\\.com(:\\d+)?([/?#]|$)";
    private static String baifubaoUrlRegex = "^(http|https)://([^/?#@\\\\]+\\.)?baifubao\\.com(:\\d+)?([/?#]|$)";

    protected Context context;
    CookieManager cookieManager;
    private String loginUrl;
    /**
     * Last BDUSS seen. AccountRefreshTask compares against it to decide whether to broadcast, and
     * init() seeds it so that an unchanged cookie causes no broadcast.
     */
    String lastBduss = "";
    private Vector<ILifeCallback> listeners = new Vector<ILifeCallback>();
    /**
     * Single thread, so refresh tasks run one at a time in queue order and their reads and writes
     * of lastBduss never overlap.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Pattern nuomiPattern = Pattern.compile(nuomiUrlRegex, Pattern.CASE_INSENSITIVE);
    private Pattern baifubaoPattern = Pattern.compile(baifubaoUrlRegex, Pattern.CASE_INSENSITIVE);

    /**
     * Starts true so that LoginCallback ignores terminal callbacks until login() sets it to false;
     * the first onError or onFinish sets it back.
     */
    protected AtomicBoolean loginGuard = new AtomicBoolean(true);

    private WebAccountManager() {
    }

    public final static WebAccountManager getInstance() {
        if (instance == null) {
            synchronized (WebAccountManager.class) {
                if (instance == null) {
                    instance = new WebAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * If the put fails, the failure is only logged and the result goes on without the tag.
     */
    final void putAction(String action, JSONObject result) {
        try {
            result.put("action", action);
        } catch (Exception e) {
            logger.d(e.getMessage(), e);
        }
    }

    /**
     * Returns an empty string when there is no cookie manager, no matching cookie, or an
     * exception. Otherwise it splits the cookie string on semicolons, trims the first segment that
     * contains the name, and cuts off the six-character prefix; for example "a=1; BDUSS=xyz; b=2"
     * gives "xyz".
     */
    private String getBdussFromCookie(String domain) {
        String rawCookie = "";
        String id = "";
        try {
            if (cookieManager != null) {
                rawCookie = cookieManager.getCookie(domain);
            }
            if (!TextUtils.isEmpty(rawCookie) && rawCookie.contains("BDUSS=")) {
                String[] strArray = rawCookie.split(";");
                for (int i = 0; i < strArray.length; i++) {
                    if (strArray[i].contains("BDUSS=")) {
                        String tmp = "BDUSS=";
                        id = strArray[i].trim().substring(tmp.length());
                        CookieSyncManager.getInstance().sync();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
        return id;
    }

    /**
     * Copies the main BDUSS onto the matched domain, rewriting it only when that domain's value
     * differs (compared case-insensitively). When there is no BDUSS, it removes the session
     * cookies instead.
     */
    private void syncBduss(String url) {
        try {
            if (!TextUtils.isEmpty(url) && cookieManager != null) {
                if (isNuomiUrl(url)) {
                    String bduss = getBduss();
                    if (TextUtils.isEmpty(bduss)) {
                        // removeSessionCookie clears every session cookie in the store, not only
                        // the ones for this domain.
                        cookieManager.removeSessionCookie();
                    } else if (!bduss.equalsIgnoreCase(getBdussFromCookie(".nuomi.com"))) {
                        cookieManager.setCookie(".nuomi.com", "BDUSS=" + bduss + "; httpOnly");
                        CookieSyncManager.getInstance().sync();
                        logger.w("sync nuomi Bduss");
                    }
                } else if (isBaifubaoUrl(url)) {
                    String bduss = getBduss();
                    if (TextUtils.isEmpty(bduss)) {
                        cookieManager.removeSessionCookie();
                    } else if (!bduss.equalsIgnoreCase(getBdussFromCookie(".baifubao.com"))) {
                        cookieManager.setCookie(".baifubao.com", "BDUSS=" + bduss + "; httpOnly");
                        CookieSyncManager.getInstance().sync();
                        logger.w("sync baifubao Bduss");
                    }
                }
            }
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
    }

    private boolean isNuomiUrl(String url) {
        boolean ret = false;
        if (!TextUtils.isEmpty(url)) {
            Matcher hostMatcher = nuomiPattern.matcher(url);
            if (hostMatcher.find()) {
                ret = true;
            }
        }

        return ret;
    }

    private boolean isBaifubaoUrl(String url) {
        boolean ret = false;
        if (!TextUtils.isEmpty(url)) {
            Matcher hostMatcher = baifubaoPattern.matcher(url);
            if (hostMatcher.find()) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * The task is queued rather than run inline, so the cookie comparison and any listener
     * callbacks run on the executor thread.
     */
    private void scheduleRefresh() {
        executor.submit(new AccountRefreshTask(this));
    }

    /**
     * Each non-null listener gets its own empty JSONObject, so a listener that changes its object
     * does not affect the others.
     */
    final void broadcastBdussUpdate() {
        logger.d("broadcastUpdateBDUSS :  mListeners.size() : " + listeners.size());
        for (ILifeCallback listener : listeners) {
            JSONObject result = new JSONObject();
            if (listener != null) {
                listener.onUpdate(result);
            }
        }
    }

    /**
     * Keeps the application context for network checks. The cookie sync manager is created before
     * lastBduss is read, because getBdussFromCookie syncs through it. A failure is only logged and
     * can leave cookieManager null, in which case cookie reads return empty strings.
     */
    public void init(Context context) {
        try {
            this.context = context.getApplicationContext();
            CookieSyncManager.createInstance(context);
            cookieManager = CookieManager.getInstance();
            lastBduss = getBduss();
            loginUrl = "https://wappass.baidu.com/passport/login?sms=1&TPL=xlife&adapter=1&loginLink=1&u=http://xlife.baidu.com/?xlifehook=exit_webview";
        } catch (Exception e) {
            logger.w(e.getMessage(), e);
        }
    }

    /**
     * Unwraps one LifeCallbackGuard layer so that a guard and the listener inside it count as the
     * same entry; a deeper nesting is only logged. Null and duplicate listeners are ignored.
     */
    public void registerListener(ILifeCallback callback) {
        if (callback instanceof LifeCallbackGuard) {
            callback = ((LifeCallbackGuard) callback).getListener();
        }
        if (callback instanceof LifeCallbackGuard) {
            logger.w("registListenerAsyn : LifeCallbackGuard multi nested !");
        }
        if (null != callback) {
            if (!listeners.contains(callback)) {
                listeners.add(callback);
            }
        }
    }

    /**
     * The refresh runs later on the executor, while the copy to other domains happens at once on
     * the calling thread.
     */
    public void onCookieChanged(String url) {
        scheduleRefresh();
        syncBduss(url);
    }

    /**
     * Drops the singleton, so the next getInstance() builds a new manager with its own executor,
     * listener list and lastBduss.
     */
    public void release() {
        cookieManager = null;
        executor = null;
        listeners.clear();
        instance = null;
    }

    /**
     * Unwraps the same way as registerListener, so passing a wrapper removes the entry its inner
     * listener registered.
     */
    public void unregisterListener(ILifeCallback callback) {
        if (callback instanceof LifeCallbackGuard) {
            callback = ((LifeCallbackGuard) callback).getListener();
        }
        if (callback instanceof LifeCallbackGuard) {
            logger.w("unRegistListenerAsyn : LifeCallbackGuard multi nested !");
        }
        if (null != callback) {
            if (listeners.contains(callback)) {
                listeners.remove(callback);
            }
        }
    }

    /**
     * Calls task.execute() and then the callback from the calling thread. Any failure, including a
     * response without a data object, is reported as ERROR_NET_WORK. A null callback means nothing
     * is done.
     */
    public void getUserNameAsync(ILifeCallback callback) {
        if (null != callback) {
            try {
                GetUserInfoNetTask task = new GetUserInfoNetTask(getBduss());
                NetTask.XlifeHttpResponse response = task.execute();
                JSONObject result = (JSONObject) JSONUtil.getJSONData("data", response.getContent());
                result.put("action", "getUserNameCookieAsyn");
                callback.onFinish(result);
            } catch (Exception e) {
                logger.w(e.getMessage(), e);
                JSONObject jsonObject = JSONUtil.buildErrorJSONObject("getUserNameCookieAsyn", Error.ERROR_NET_WORK, e.getMessage());
                callback.onError(jsonObject);
            }
        }
    }

    public boolean hasBduss() {
        String bduss = getBduss();
        return !TextUtils.isEmpty(bduss);
    }

    public String getBduss() {
        return getBdussFromCookie(".baidu.com");
    }

    /**
     * Checks only the local cookie before asking the server; without a BDUSS it reports
     * ERROR_NOT_LOGGED_IN and sends no request. The image field is removed from the returned data.
     */
    public void getAccountInfoAsync(ILifeCallback callback) {
        if (null != callback) {
            try {
                if (isLoggedIn()) {
                    GetUserInfoNetTask task = new GetUserInfoNetTask(getBduss());
                    NetTask.XlifeHttpResponse response = task.execute();
                    JSONObject result = (JSONObject) JSONUtil.getJSONData("data", response.getContent());
                    result.put("action", "getAccountInfo");
                    result.remove("image");
                    callback.onFinish(result);
                } else {
                    callback.onError(JSONUtil.buildErrorJSONObject("getAccountInfo", AccountError.ERROR_NOT_LOGGED_IN, "not logged in"));
                }
            } catch (Exception e) {
                logger.w(e.getMessage(), e);
                JSONObject jsonObject = JSONUtil.buildErrorJSONObject("getUserNameCookieAsyn", Error.ERROR_NET_WORK, e.getMessage());
                callback.onError(jsonObject);
            }
        }
    }

    protected String getRawCookie() {
        String rawCookie = "";
        try {
            if (cookieManager != null) {
                rawCookie = cookieManager.getCookie(".baidu.com");
            }
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
        return rawCookie;
    }

    /**
     * The server check runs only when a BDUSS cookie exists, so with no cookie ret is false and no
     * request is made. A LifeException keeps its own error code; any other exception becomes
     * ERROR_SYSTEM.
     */
    public void hasValidateAccountAsync(ILifeCallback callback) {
        try {
            boolean ret = hasBduss();
            if (ret) {
                ret = checkAccountValid();
            }
            logger.d("hasValidateAccountAsyn ret = " + ret);
            JSONObject result = new JSONObject();
            result.put("action", "hasValidateAccountAsyn");
            result.put("ret", ret);
            callback.onFinish(result);
        } catch (LifeException e) {
            logger.w(e.getMessage(), e);
            JSONObject jsonObject = JSONUtil.buildErrorJSONObject("getUserNameCookieAsyn", e.getErrorCode(), e.getMessage());
            callback.onError(jsonObject);
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
            JSONObject jsonObject = JSONUtil.buildErrorJSONObject("getUserNameCookieAsyn", Error.ERROR_SYSTEM, e.getMessage());
            callback.onError(jsonObject);
        }
    }

    public String getCookieString() {

        return getRawCookie();
    }

    /**
     * Reports ERROR_NET_WORK when offline, before loginGuard is touched.
     */
    public void login(ILifeCallback callback) {
        boolean ret = NetWorkUtils.isNetworkConnected(context);
        if (!ret) {
            if (null != callback) {
                callback.onError(JSONUtil.buildErrorJSONObject("login", Error.ERROR_NET_WORK, "net work error"));
            }
            return;
        }

        // Opens the guard before the page starts so that LoginCallback can deliver its first
        // terminal result.
        loginGuard.set(false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("page_src", WebActivity.PageSrcEnum.SHOW_SINGLE_CATEGERY);
        bundle.putString("path", loginUrl);
        bundle.putBoolean("need_exit_process", false);
        bundle.putString("action", "login");
        try {
            DialogState.startWebActivity(IdentityManager.getInstance().getContext(), new LoginCallback(this, callback), bundle);
        } catch (LifeException e) {
            logger.e("", e);
            // Closes the guard again because no page is open, so stray callbacks from this attempt
            // are dropped.
            loginGuard.set(true);
            if (null != callback) {
                callback.onError(JSONUtil.buildErrorJSONObject("login", e.getErrorCode(), e.getMessage()));
            }
        }
    }

    public void onResume() {
    }

    public void isLoginAsync(ILifeCallback callback) {
        boolean ret = isLoggedIn();
        logger.d("isLogin : " + ret);
        JSONObject result = new JSONObject();
        try {
            result.put("action", "isLogin");
            if (ret) {
                result.put("ret", true);
            } else {
                result.put("ret", false);
            }
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
        callback.onFinish(result);
    }

    public void onPause() {
    }

    /**
     * A status outside 200 to 307 gives false, as does a nonzero errno or a nonzero
     * incomplete_user in data; otherwise the result is true. For example, status 200 with
     * {"errno":0,"data":{"incomplete_user":0}} returns true. Every exception, including the
     * offline check and a missing data object, is rethrown as a LifeException with ERROR_NET_WORK.
     */
    protected boolean checkAccountValid() throws LifeException {
        try {
            boolean ret = NetWorkUtils.isNetworkConnected(context);
            if (!ret) {
                throw new LifeException(Error.ERROR_NET_WORK, "net work error");
            }
            CheckLoginNetTask task = new CheckLoginNetTask();
            NetTask.XlifeHttpResponse response = task.execute();

            if ((response.responseCode >= 200) && (response.responseCode <= 307)) {
                String checkResult = response.getContent();
                logger.d("CheckAccountValidNetTask response : " + checkResult);
                JSONObject json = new JSONObject(checkResult);
                int errno = json.optInt("errno");
                if (errno != 0) {
                    return ret = false;
                } else {
                    JSONObject data = json.optJSONObject("data");
                    int incompleteUser = data.getInt("incomplete_user");
                    if (incompleteUser != 0) {
                        return ret = false;
                    }
                }
                return ret;
            }
            return false;
        } catch (Exception e) {
            throw new LifeException(Error.ERROR_NET_WORK, e.getMessage());
        }
    }

    /**
     * Local check only: a non-empty BDUSS counts as logged in without asking the server, unlike
     * checkAccountValid().
     */
    protected boolean isLoggedIn() {
        String bduss = getBduss();
        return !TextUtils.isEmpty(bduss);
    }
}
