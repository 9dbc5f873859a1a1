/*
 * Receives request bundles from a host engine, checks them, and routes each one by its "action"
 * key to one of three handlers: city list, category list, or showing a category page. init must
 * run first. It stores the context and the EngineProxy, fills mActionMap and creates the
 * permission helper, and execute relies on all of them. execute validates the bundle in order,
 * checks permissions, then runs the handler directly or after an asynchronous account check and
 * login through the EngineProxy. Results go back only through the caller's ILifeCallback,
 * sometimes from a worker thread. mCurrentCategory is shared between showCategory and its
 * callback, and it tracks the one pending category fetch.
 */
package com.baidu.xlife.categorysplugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.business.BusinessCallback;
import com.baidu.xlife.business.impl.BusinessImpl;
import com.baidu.xlife.tasks.CityListNetTask;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.permission.AbstractPermissionHelper;
import com.baidu.xlife.permission.LocationPermissionHelper;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Main {
    /** Main LOG */
    static final ILogger LOG = LoggerFactory.getLogger("CategorysEngine", "Main");
    /**
     * Stays null until init runs, and while it is null execute answers every request with error
     * 101001.
     */
    private Context mContext;
    /** EngineProxy */
    EngineProxy mEngineProxy;
    /** mActionMap */
    private HashMap<String, IActionListener> mActionMap = new HashMap<String, IActionListener>();
    /** mCurrentCategory */
    String mCurrentCategory = null;
    /** mPermissionHelper */
    private AbstractPermissionHelper mPermissionHelper;

    /**
     * getCities action
     */
    private IActionListener mGetCities = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle params) {
            // The bundle is not used; the city request takes no parameters.
            getCities(callback);
        }
    };

    /**
     * getCategorys action
     */
    private IActionListener mGetCategorys = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle params) {
            getCategorys(callback, params);
        }
    };

    /**
     * operateXlifeCategory
     */
    private IActionListener mOperateXlifeCategory = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle params) {
            operateXlifeCategory(callback, params);
        }
    };

    /**
     * do execute
     * 
     * @param params params
     * @param callback ILifeCallback
     */
    public void execute(Bundle params, ILifeCallback callback) {
        // A null callback is thrown rather than reported, because every other error in this class
        // is delivered through the callback.
        if (null == callback) {
            throw new NullPointerException("param ILifeCallback is null!!!");
        }

        // The context is checked before the bundle, so an uninitialized plugin reports 101001
        // first, tagged with the bundle's action.
        if (!checkContext(callback, params)) {
            return;
        }
        // Rejects a null bundle or an empty "action" with errno 100001.
        if (!checkBundle(callback, params)) {
            return;
        }

        String action = params.getString("action");
        // Besides repeating the empty check, this rejects any action not registered in mActionMap
        // with errno 100004, so only the three names added in init get past it.
        if (!checkAction(callback, action)) {
            return;
        }
        String option = params.getString("option");
        // A missing or empty option defaults to "getData" before it reaches the permission helper.
        // checkIsNeedLogin reads the raw bundle value, not this default.
        if (TextUtils.isEmpty(option)) {
            option = "getData";
        }
        // When the helper returns false, this method stops and sends nothing further itself.
        if (!mPermissionHelper.checkPermissions(mContext, action, option, callback)) {
            return;
        }

        // On the login path, execProcess runs later from an async callback, not before execute
        // returns.
        if (checkIsNeedLogin(action, params)) {
            checkBudssValid(callback, action, params);
        } else {
            execProcess(action, params, callback);
        }
    }

    /**
     * to check is need login or not
     * 
     * @param action action
     * @param params params
     * @return true means need login
     */
    private boolean checkIsNeedLogin(String action, Bundle params) {
        LOG.d("-- check nedd login --");
        // A synchronous engine call whose result is cast to IdentityInfo, so mEngineProxy must
        // already be set by init.
        IdentityInfo identityInfo = (IdentityInfo) mEngineProxy.execSync("getIdentityInfo",
                null);
        boolean configForceLogin = identityInfo.isForceLogin();
        LOG.d("-- configForceLogin :" + configForceLogin);

        // Login is needed only when force-login is configured and option equals "showView". For
        // example, force-login with option "getData" or with no option returns false, and so does
        // any option when force-login is off.
        if (configForceLogin) {
            if (!"showView".equals((String) params
                    .get("option"))) {
                return false;
            } else {
                LOG.d("-- option type show view and configForceLogin is true --> need login ");
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * to check bdus valid
     * 
     * @param callback ILifeCallback
     * @param action action
     * @param params params
     */
    private void checkBudssValid(final ILifeCallback callback, final String action, final Bundle params) {
        LOG.d("--check bduss valid--");
        // Asks the account manager, through the engine proxy, whether the current account is still
        // valid, without blocking.
        Bundle checkBundle = new Bundle();
        checkBundle.putString("action", "hasValidateAccountAsyn");
        mEngineProxy.execAsyn("accountManagerProxy", checkBundle, new ILifeCallback() {

            @Override
            public void onError(JSONObject result) {
                try {
                    // The original action is added to the error before it is forwarded. If that
                    // put fails, the exception is only printed and the result is still passed on.
                    result.put("action", action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onError(result);
            }

            @Override
            public void onFinish(JSONObject result) {
                LOG.d("--check bduss onfinish : " + result);
                boolean isValid = false;
                if (null != result) {
                    // A null result or a missing "ret" counts as invalid, which sends the flow to
                    // login.
                    isValid = result.optBoolean("ret");
                }
                if (isValid) {
                    LOG.d("--check bduss valid finish : true--");
                    execProcess(action, params, callback);
                } else {
                    login(callback, action, params);
                }
            }

            // Progress and pre-execute events from the account check are dropped.
            @Override
            public void onUpdate(JSONObject result) {

            }

            @Override
            public void onPreExecute(JSONObject result) {

            }
        });
    }

    /**
     * login
     * 
     * @param callback ILifeCallback
     * @param action action
     * @param params params
     */
    final void login(final ILifeCallback callback, final String action, final Bundle params) {
        LOG.d("-- bduss login --");
        Bundle loginBundle = new Bundle();
        // Starts the account manager's login flow. The requested action runs only after it
        // finishes.
        loginBundle.putString("action", "login");
        mEngineProxy.execAsyn("accountManagerProxy", loginBundle, new ILifeCallback() {

            @Override
            public void onError(JSONObject result) {
                try {
                    result.put("action", action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onError(result);
            }

            @Override
            public void onFinish(JSONObject result) {
                LOG.d("login onfinish -->" + result);
                // Any non-null finish result is taken as a successful login without looking at its
                // content. A null result becomes errno 102001.
                if (result != null) {
                    execProcess(action, params, callback);
                } else {
                    LOG.d("-- login fail--");
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("action", action);
                        jo.put("errno", 102001);
                        jo.put("errmsg", "login failed");
                        callback.onError(jo);
                    } catch (JSONException e) {
                        LOG.e(e.getMessage(), e);
                    }
                }
            }

            @Override
            public void onUpdate(JSONObject result) {

            }

            @Override
            public void onPreExecute(JSONObject result) {

            }
        });
    }

    /**
     * check the context
     * 
     * @param callback ILifeCallback
     * @param params params
     * @return boolean
     */
    private boolean checkContext(ILifeCallback callback, Bundle params) {
        boolean b = true;
        if (null == mContext) {
            // The error carries the bundle's action so the caller can match it to its request.
            callback.onError(JSONUtil.buildErrorJSONObject(params.getString("action"),
                    101001,
                    "uninitialized error."));
            b = false;
        }
        return b;
    }

    /**
     * check the Bundle
     * 
     * @param callback ILifeCallback
     * @param params Bundle
     * @return boolean
     */
    private boolean checkBundle(ILifeCallback callback, Bundle params) {
        boolean b = true;
        if (null == params) {
            // The error's action is empty because the bundle has no action to report.
            callback.onError(JSONUtil.buildErrorJSONObject("", 100001,
                    String.format("param [ %s ] is null", "bundle")));
            return false;
        }
        String action = params.getString("action");
        if (TextUtils.isEmpty(action)) {
            callback.onError(JSONUtil.buildErrorJSONObject(action, 100001,
                    String.format("param [ %s ] is null", "action")));
            return false;
        }
        return b;
    }

    /**
     * check the action
     * 
     * @param callback ILifeCallback
     * @param action String
     * @return boolean
     */
    private boolean checkAction(ILifeCallback callback, String action) {
        boolean b = true;
        if (TextUtils.isEmpty(action)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("action", "");
                jo.put("errno", 100001);
                jo.put("errmsg", String.format("param [ %s ] is null", "action"));
                callback.onError(jo);
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
            return false;
        }
        // The lookup uses the map filled in init. Before init it is empty, but checkContext has
        // already stopped the call by then.
        if (!mActionMap.containsKey(action)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("action", action);
                jo.put("errno", 100004);
                jo.put("errmsg", "action not standard");
                callback.onError(jo);
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
            return false;
        }
        return b;
    }

    /**
     * do execute process
     * 
     * @param action action
     * @param params params
     * @param callback ILifeCallback
     */
    final void execProcess(String action, Bundle params, ILifeCallback callback) {

        // The action is looked up again because this method is also reached from the async login
        // callbacks. An unknown action gets the same 100004 error as checkAction.
        IActionListener actionListener = mActionMap.get(action);
        if (actionListener != null) {
            actionListener.execute(callback, params);
        } else {
            JSONObject jo = new JSONObject();
            try {
                jo.put("action", action);
                jo.put("errno", 100004);
                jo.put("errmsg", "action not standard");
                callback.onError(jo);
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
        }
    }

    /**
     * operateXlifeCategory
     * 
     * @param callback ILifeCallback
     * @param params params
     */
    final void operateXlifeCategory(ILifeCallback callback, Bundle params) {
        // Operating a category currently means only showing it.
        showCategory(callback, params);
    }

    /**
     * to show category web app
     * 
     * @param callback ILifeCallback
     * @param params params
     */
    private void showCategory(final ILifeCallback callback, final Bundle params) {
        final String categoryKey = params.getString("categoryKey");
        // A missing or empty "categoryKey" is reported as 100001 under the request's action, and
        // nothing is fetched.
        if (TextUtils.isEmpty(categoryKey)) {
            callback.onError(JSONUtil.buildErrorJSONObject(params.getString("action"),
                    100001, String.format("param [ %s ] is null", "categoryKey")));
            return;
        }

        BusinessCallback callb = new BusinessCallback() {

            @Override
            public void onError(int errno, String errmsg) {
                // Clearing the pending key on failure lets a retry with the same key start a new
                // fetch.
                mCurrentCategory = null;
                callback.onError(JSONUtil.buildErrorJSONObject("operateXlifeCategory", errno,
                        errmsg));
            }

            @Override
            public void onBusinessFinish(String type, String result) {
                // Only a "url" result is acted on. Any other type is ignored and the caller gets
                // no reply.
                if (type.equals("url")) {
                    // only the category that is still current is shown
                    if (categoryKey == mCurrentCategory) {
                        // The identity check above passes only while mCurrentCategory still holds
                        // the same String object stored when this fetch started. If a newer
                        // request for another key has replaced it, this result is dropped.
                        Bundle bundle = new Bundle();
                        bundle.putString("path", result);

                        // call webview plugin to show new webpage;
                        mEngineProxy.execAsyn("showWebView", bundle, new ILifeCallback() {

                            // Page updates from the web view are passed to the caller as updates.
                            @Override
                            public void onUpdate(JSONObject result) {
                                callback.onUpdate(result);
                            }

                            @Override
                            public void onPreExecute(JSONObject result) {

                            }

                            // The web view's finish is not forwarded, so the caller gets no
                            // onFinish for this action.
                            @Override
                            public void onFinish(JSONObject result) {

                            }

                            // Web view errors reach the caller through onUpdate, not onError.
                            @Override
                            public void onError(JSONObject result) {
                                callback.onUpdate(result);
                            }
                        });
                        // Cleared after the page is requested, so the same key can be shown again.
                        mCurrentCategory = null;
                    }
                }
            }
        };
        // Only one fetch per key can be pending. For example, with "food" pending, another "food"
        // request is ignored and that caller gets no reply. A "hotel" request replaces the key and
        // starts its own fetch, so the late "food" URL is then dropped.
        if (!categoryKey.equals(mCurrentCategory)) {
            mCurrentCategory = categoryKey;
            BusinessImpl businessImpl = new BusinessImpl();
            businessImpl.fetchCategoryData(callb, params);
        }
    }

    /**
     * get Cities List
     * 
     * @param callback callback
     */
    final void getCities(final ILifeCallback callback) {
        // Each call starts a new thread, so the callback is invoked on that worker thread, not on
        // the caller's thread.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                CityListNetTask task = new CityListNetTask();

                try {
                    // A blocking network request, which is why it runs off the calling thread.
                    String result = task.execute().getContent();
                    JSONObject json = new JSONObject(result);
                    int errno = json.getInt("errno");
                    // A positive errno sends the whole server response to onError. Zero or a
                    // negative errno is treated as success.
                    if (errno > 0) {
                        LOG.e(json.toString());
                        callback.onError(json);
                        return;
                    }
                    // Only the "data" object is returned, with "action" added so the caller can
                    // match the reply.
                    json = json.getJSONObject("data");
                    json.put("action", "getCities");
                    callback.onFinish(json);
                    return;
                } catch (IOException e) {
                    LOG.e(e.getMessage());
                    e.printStackTrace();
                } catch (JSONException e) {
                    LOG.e(e.getMessage());
                    e.printStackTrace();
                }
                // IO failures and JSON failures, including a missing "errno" or "data" key, end up
                // here as the single error 101003.
                JSONObject json = JSONUtil.buildErrorJSONObject("getCities",
                        101003,
                        "fail to get cities");
                LOG.e(json.toString());
                callback.onError(json);
            }
        });
        t.start();
    }

    /**
     * get categorys
     * 
     * @param callback ILifeCallback
     * @param params params
     */
    final void getCategorys(final ILifeCallback callback, Bundle params) {
        BusinessCallback callb = new BusinessCallback() {

            @Override
            public void onError(int errno, String errmsg) {
                callback.onError(JSONUtil.buildErrorJSONObject("getCategorys", errno, errmsg));
            }

            @Override
            public void onBusinessFinish(String type, String result) {
                JSONObject json = null;
                try {
                    // If the result is not valid JSON, the error is logged and onFinish is still
                    // called, with null.
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    LOG.e(e.getMessage(), e);
                }
                callback.onFinish(json);
            }
        };
        // A new BusinessImpl is created for each request. No instance is kept between calls.
        BusinessImpl businessImpl = new BusinessImpl();
        businessImpl.fetchCategories(callb, params);
    }

    /**
     * close the category plugin
     */
    public void close() {
        // Only logs. The context, proxy, action map and pending category keep their values.
        LOG.d("category plugin closed");
    }

    /**
     * init Engine
     * 
     * @param context Context
     * @param engineProxy EngineProxy
     */
    public void init(Context context, EngineProxy engineProxy) {
        // Must run before execute. Calling it again replaces the context, proxy and permission
        // helper and re-registers the same three actions.
        this.mContext = context;
        this.mEngineProxy = engineProxy;

        // These keys are the only action names that execute accepts.
        mActionMap.put("getCities", mGetCities);
        mActionMap.put("getCategorys", mGetCategorys);
        mActionMap.put("operateXlifeCategory", mOperateXlifeCategory);

        // init permissions
        mPermissionHelper = new LocationPermissionHelper();
    }

    /**
     * IActionListener
     * 
     */
    interface IActionListener {
        /**
         * Implementations receive the validated bundle and the caller's callback, and reply only
         * through that callback.
         */
        void execute(ILifeCallback callback, Bundle params);
    }
}
