/*
 * Routes named action requests from a host to groupon network requests. init fills a map from
 * action name to listener. execute then checks the context, bundle and action, asks the permission
 * helper, and may check the account first before it looks up and runs the listener. Each listener
 * builds a request object from the callback, bundle and action, runs it in an XlifeAsyncTask, and
 * passes a non-null response to that request's onResponse together with the engine proxy. Account
 * checks go through the engine proxy asynchronously, and AccountCallBack resumes the stored action
 * when the result arrives. init must run before execute; close drops the context and the map.
 */
package com.baidu.xlife.grouponplugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.common.net.NetTask.XlifeHttpResponse;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.grouponplugin.permission.AbstractPermissionHelper;
import com.baidu.xlife.grouponplugin.permission.GrouponPermissionHelper;
import com.baidu.xlife.grouponplugin.request.CategoryNetTask;
import com.baidu.xlife.grouponplugin.request.DealDetailNetTask;
import com.baidu.xlife.grouponplugin.request.DealListNetTask;
import com.baidu.xlife.grouponplugin.request.DealShopListNetTask;
import com.baidu.xlife.grouponplugin.request.DistrictNetTask;
import com.baidu.xlife.grouponplugin.request.HomeRequest;
import com.baidu.xlife.grouponplugin.request.OrderListRequest;
import com.baidu.xlife.grouponplugin.request.ShopDetailNetTask;
import com.baidu.xlife.grouponplugin.request.ShopListRequest;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.XlifeAsyncTask;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grouponplugin入口类
 *
 */
public class Main {

    /**
     * One shared logger for the class, used by the instance methods and the account callback to
     * record JSON and IO exceptions.
     */
    static final ILogger LOG = LoggerFactory.getLogger("GrouponPlugin", "Main");
    /**
     * Set by init and cleared by close. While it is null, checkContext fails every execute call
     * with errno 101001.
     */
    private Context mContext;

    // 外部请求Action---IActionListener map
    HashMap<String, IActionListener> mActionMap = new HashMap<String, IActionListener>();
    /**
     * Used for identity lookups, for asynchronous account calls, and as the last argument to each
     * request's onResponse. While it is null, isNeedLogin returns false and dispatch skips the
     * account check.
     */
    EngineProxy mEngineProxy;

    /** 权限检测帮助类 */
    private AbstractPermissionHelper mPermissionHelper;
    /**
     * Overwritten on every isNeedLogin call that reaches the engine proxy; only its isForceLogin
     * flag is read in this class.
     */
    private IdentityInfo mIdentityInfo;

    /**
     * Must run before execute. Without it, mContext and mPermissionHelper are null and no action
     * is registered, so checkContext rejects every request.
     */
    public void init(Context context, EngineProxy engineProxy) {
        mContext = context;
        mEngineProxy = engineProxy;
        mPermissionHelper = new GrouponPermissionHelper();

        // The set of keys in this map is also the list of accepted actions: checkAction rejects
        // any action that is not a key.
        this.mActionMap.put("showGrouponHomePage", mShowGrouponHomePage);
        this.mActionMap.put("showGrouponOrderPage", mShowGrouponOrderPage);
        this.mActionMap.put("getDistricts", mGetDistricts);
        this.mActionMap.put("getCategory", mGetCategory);
        this.mActionMap.put("getShopList", mGetShopList);
        this.mActionMap.put("getShopDetail", mGetShopDetail);
        this.mActionMap.put("getDealList", mGetDealList);
        this.mActionMap.put("getDealDetail", mGetDealDetail);
        this.mActionMap.put("getDealShopList", mGetDealShopList);

        // Each "operate..." name points to the same listener instance as its "show..." or "get..."
        // name. For example, "operateDealList" and "getDealList" both run getDealList, and the
        // request receives whichever name was sent as its action.
        this.mActionMap.put("operateGrouponHomePage", mShowGrouponHomePage);
        this.mActionMap.put("operateGrouponOrderPage", mShowGrouponOrderPage);
        this.mActionMap.put("operateDistricts", mGetDistricts);
        this.mActionMap.put("operateCategory", mGetCategory);
        this.mActionMap.put("operateShopList", mGetShopList);
        this.mActionMap.put("operateShopDetail", mGetShopDetail);
        this.mActionMap.put("operateDealList", mGetDealList);
        this.mActionMap.put("operateDealDetail", mGetDealDetail);
        this.mActionMap.put("operateDealShopList", mGetDealShopList);
    }

    /**
     * After close, mContext is null, so a later execute stops at checkContext with errno 101001
     * before it ever reads the cleared map.
     */
    public void close() {
        mContext = null;
        if (mActionMap != null) {
            mActionMap.clear();
            mActionMap = null;
        }
    }

    /**
     * Runs the gates in a fixed order: context, then bundle, then action, then permission, then
     * account. Each failed gate reports through the callback's onError or the permission helper
     * and ends the call without any exception. Only a null callback throws, because no error could
     * be delivered without it.
     */
    public void execute(Bundle bundle, ILifeCallback iLifeCallback) {
        if (iLifeCallback == null) {
            throw new NullPointerException("param ILifeCallback is null!!!");
        }
        // checkContext gets an empty action here because the bundle has not been read yet.
        // checkBundle runs before bundle.getString, which keeps a null bundle from being read.
        if (checkContext(iLifeCallback, "") && checkBundle(iLifeCallback, bundle)) {
            String action = bundle.getString("action");
            if (checkAction(iLifeCallback, action)) {
                // When this returns false, nothing more happens in this method; any error report
                // is left to the permission helper.
                boolean checkPermission = mPermissionHelper.checkPermission(mContext, action, iLifeCallback);// 检测权限
                if (checkPermission) {
                    // 账号检测
                    boolean isNeedLogin = isNeedLogin(bundle, action);
                    // checkLoginAsyn always returns true, so whenever a login is needed this call
                    // returns at once. The listener then runs later from AccountCallBack, not on
                    // this path.
                    if (isNeedLogin && checkLoginAsyn(action, bundle, iLifeCallback)) {
                        return;
                    }
                    // checkAction has already confirmed the key exists, so the null check only
                    // matters if the map changes between the two lookups.
                    IActionListener listener = mActionMap.get(action);
                    if (listener != null) {
                        listener.execute(iLifeCallback, bundle, action);
                    }
                }
            }
        }
    }

    /**
     * Adapts the listener interface to showGrouponHomePage. The other listener fields below follow
     * the same pattern, each forwarding to one request method.
     */
    private IActionListener mShowGrouponHomePage = new IActionListener() {
        @Override
        public void execute(ILifeCallback callback, Bundle bundle, String action) {
            showGrouponHomePage(callback, bundle, action);
        }

    };

    private IActionListener mShowGrouponOrderPage = new IActionListener() {
        @Override
        public void execute(ILifeCallback callback, Bundle bundle, String action) {
            showGrouponOrderPage(callback, bundle, action);
        }
    };

    private IActionListener mGetDistricts = new IActionListener() {
        @Override
        public void execute(ILifeCallback callback, Bundle bundle, String action) {
            getDistricts(callback, bundle, action);
        }
    };

    private IActionListener mGetCategory = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle, String action) {
            getCategory(callback, bundle, action);
        }
    };
    private IActionListener mGetShopList = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle, String action) {
            getShopList(callback, bundle, action);
        }
    };
    private IActionListener mGetShopDetail = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle, String action) {
            getShopDetail(callback, bundle, action);
        }
    };
    private IActionListener mGetDealList = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle, String action) {
            getDealList(callback, bundle, action);
        }
    };
    private IActionListener mGetDealDetail = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle, String action) {
            getDealDetail(callback, bundle, action);
        }
    };
    private IActionListener mGetDealShopList = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle, String action) {
            getDealShopList(callback, bundle, action);
        }
    };

    /**
     * Every request method below follows the same steps with a different request class. This one
     * uses HomeRequest, built from the caller's callback, bundle and action, and the request
     * itself reads and answers them.
     */
    final void showGrouponHomePage(final ILifeCallback callback, Bundle bundle, final String action) {
        final HomeRequest request = new HomeRequest(callback, bundle, action);
        XlifeAsyncTask<Void, Void, XlifeHttpResponse> task = new XlifeAsyncTask<Void, Void, XlifeHttpResponse>() {
            // If request.execute throws IOException, this reports errno 100002 with the action to
            // the callback and returns null. Other exception types are not caught here.
            protected XlifeHttpResponse doExcute() {
                XlifeHttpResponse response = null;
                try {
                    response = request.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.e(e.getMessage(), e);
                    callback.onError(JSONUtil.buildErrorJSONObject(action, 100002, "net work error"));

                }
                return response;
            }

            // A null response means either the request returned null or the IOException branch has
            // already reported the error. The null check stops a second callback from running in
            // either case.
            protected void doParseResponse(XlifeHttpResponse response) {
                if (response != null) {
                    request.onResponse(action, response, callback, mEngineProxy);
                }

            }
        };

        // Each call starts a new task with its own request object, so concurrent actions do not
        // share request state.
        task.execute();

    }

    /**
     * Same task flow as showGrouponHomePage, using OrderListRequest for both the
     * "showGrouponOrderPage" and "operateGrouponOrderPage" actions.
     */
    final void showGrouponOrderPage(final ILifeCallback callback, Bundle bundle, final String action) {

        final OrderListRequest request = new OrderListRequest(callback, bundle, action);
        XlifeAsyncTask<Void, Void, XlifeHttpResponse> task = new XlifeAsyncTask<Void, Void, XlifeHttpResponse>() {
            protected XlifeHttpResponse doExcute() {
                XlifeHttpResponse response = null;
                try {
                    response = request.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.e(e.getMessage(), e);
                    callback.onError(JSONUtil.buildErrorJSONObject(action, 100002, "net work error"));

                }
                return response;
            }

            protected void doParseResponse(XlifeHttpResponse response) {
                if (response != null) {
                    request.onResponse(action, response, callback, mEngineProxy);
                }

            }

        };
        task.execute();

    }

    /**
     * Same task flow, using DistrictNetTask; reached through "getDistricts" or "operateDistricts".
     */
    final void getDistricts(final ILifeCallback callback, Bundle bundle, final String action) {
        final DistrictNetTask request = new DistrictNetTask(callback, bundle, action);
        XlifeAsyncTask<Void, Void, XlifeHttpResponse> task = new XlifeAsyncTask<Void, Void, XlifeHttpResponse>() {
            protected XlifeHttpResponse doExcute() {
                XlifeHttpResponse response = null;
                try {
                    response = request.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.e(e.getMessage(), e);
                    callback.onError(JSONUtil.buildErrorJSONObject(action, 100002, "net work error"));

                }
                return response;
            }

            protected void doParseResponse(XlifeHttpResponse response) {
                if (response != null) {
                    request.onResponse(action, response, callback, mEngineProxy);
                }

            }
        };
        task.execute();

    }

    /**
     * Same task flow, using CategoryNetTask; reached through "getCategory" or "operateCategory".
     */
    final void getCategory(final ILifeCallback callback, Bundle bundle, final String action) {

        final CategoryNetTask request = new CategoryNetTask(callback, bundle, action);
        XlifeAsyncTask<Void, Void, XlifeHttpResponse> task = new XlifeAsyncTask<Void, Void, XlifeHttpResponse>() {
            protected XlifeHttpResponse doExcute() {
                XlifeHttpResponse response = null;
                try {
                    response = request.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.e(e.getMessage(), e);
                    callback.onError(JSONUtil.buildErrorJSONObject(action, 100002, "net work error"));

                }
                return response;
            }

            protected void doParseResponse(XlifeHttpResponse response) {
                if (response != null) {
                    request.onResponse(action, response, callback, mEngineProxy);
                }

            }
        };
        task.execute();

    }

    /**
     * Same task flow, using ShopListRequest. The bundle parameter is final here, but only the
     * constructor reads it.
     */
    final void getShopList(final ILifeCallback callback, final Bundle bundle, final String action) {
        final ShopListRequest request = new ShopListRequest(callback, bundle, action);

        XlifeAsyncTask<Void, Void, XlifeHttpResponse> task = new XlifeAsyncTask<Void, Void, XlifeHttpResponse>() {
            protected XlifeHttpResponse doExcute() {
                XlifeHttpResponse response = null;
                try {
                    response = request.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.e(e.getMessage(), e);
                    callback.onError(JSONUtil.buildErrorJSONObject(action, 100002, "net work error"));

                }
                return response;
            }

            protected void doParseResponse(XlifeHttpResponse response) {
                if (response != null) {
                    request.onResponse(action, response, callback, mEngineProxy);
                }

            }
        };
        task.execute();
    }

    /**
     * Same task flow, using ShopDetailNetTask; reached through "getShopDetail" or
     * "operateShopDetail".
     */
    final void getShopDetail(final ILifeCallback callback, Bundle bundle, final String action) {

        final ShopDetailNetTask request = new ShopDetailNetTask(callback, bundle, action);
        XlifeAsyncTask<Void, Void, XlifeHttpResponse> task = new XlifeAsyncTask<Void, Void, XlifeHttpResponse>() {
            protected XlifeHttpResponse doExcute() {
                XlifeHttpResponse response = null;
                try {
                    response = request.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.e(e.getMessage(), e);
                    callback.onError(JSONUtil.buildErrorJSONObject(action, 100002, "net work error"));

                }
                return response;
            }

            protected void doParseResponse(XlifeHttpResponse response) {
                if (response != null) {
                    request.onResponse(action, response, callback, mEngineProxy);
                }

            }
        };
        task.execute();
    }

    /**
     * Same task flow, using DealListNetTask; reached through "getDealList" or "operateDealList".
     */
    final void getDealList(final ILifeCallback callback, Bundle bundle, final String action) {
        final DealListNetTask request = new DealListNetTask(callback, bundle, action);
        XlifeAsyncTask<Void, Void, XlifeHttpResponse> task = new XlifeAsyncTask<Void, Void, XlifeHttpResponse>() {
            protected XlifeHttpResponse doExcute() {
                XlifeHttpResponse response = null;
                try {
                    response = request.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.e(e.getMessage(), e);
                    callback.onError(JSONUtil.buildErrorJSONObject(action, 100002, "net work error"));

                }
                return response;
            }

            protected void doParseResponse(XlifeHttpResponse response) {
                if (response != null) {
                    request.onResponse(action, response, callback, mEngineProxy);
                }
            }

        };
        task.execute();

    }

    /**
     * Same task flow, using DealDetailNetTask; reached through "getDealDetail" or
     * "operateDealDetail".
     */
    final void getDealDetail(final ILifeCallback callback, Bundle bundle, final String action) {
        final DealDetailNetTask request = new DealDetailNetTask(callback, bundle, action);
        XlifeAsyncTask<Void, Void, XlifeHttpResponse> task = new XlifeAsyncTask<Void, Void, XlifeHttpResponse>() {
            protected XlifeHttpResponse doExcute() {
                XlifeHttpResponse response = null;
                try {
                    response = request.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.e(e.getMessage(), e);
                    callback.onError(JSONUtil.buildErrorJSONObject(action, 100002, "net work error"));

                }
                return response;
            }

            protected void doParseResponse(XlifeHttpResponse response) {
                if (response != null) {
                    request.onResponse(action, response, callback, mEngineProxy);
                }

            }
        };
        task.execute();
    }

    /**
     * Same task flow, using DealShopListNetTask; reached through "getDealShopList" or
     * "operateDealShopList".
     */
    final void getDealShopList(final ILifeCallback callback, Bundle bundle, final String action) {
        final DealShopListNetTask request = new DealShopListNetTask(callback, bundle, action);
        XlifeAsyncTask<Void, Void, XlifeHttpResponse> task = new XlifeAsyncTask<Void, Void, XlifeHttpResponse>() {
            protected XlifeHttpResponse doExcute() {
                XlifeHttpResponse response = null;
                try {
                    response = request.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    LOG.e(e.getMessage(), e);
                    callback.onError(JSONUtil.buildErrorJSONObject(action, 100002, "net work error"));

                }
                return response;
            }

            protected void doParseResponse(XlifeHttpResponse response) {
                if (response != null) {
                    request.onResponse(action, response, callback, mEngineProxy);
                }

            }
        };
        task.execute();
    }

    /**
     * Returns false with errno 101001 when init has not run or close has run. If building the
     * error JSON fails, the exception is only logged and the callback is not told.
     */
    private boolean checkContext(ILifeCallback iLifeCallback, String action) {
        if (mContext == null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", action);
                obj.put("errno", 101001);
                obj.put("errmsg", "uninitialized error.");
                iLifeCallback.onError(obj);
                return false;
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles two failure cases. An empty or null action reports errno 100001 with an empty
     * action. A non-empty action that is not a map key reports errno 100004 and echoes the action;
     * for example, "getShops" fails this way.
     */
    private boolean checkAction(ILifeCallback iLifeCallback, String action) {
        if (TextUtils.isEmpty(action)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "");
                obj.put("errno", 100001);
                obj.put("errmsg", String.format("param [ %s ] is null", "Context"));
                iLifeCallback.onError(obj);
                return false;
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
            return false;
        } else if (!mActionMap.containsKey(action)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", action);
                obj.put("errno", 100004);
                obj.put("errmsg", "action not standard");
                iLifeCallback.onError(obj);
                return false;
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
            return false;
        }
        return true;
    }

    /**
     * A null bundle reports errno 100001 with an empty action. An empty bundle passes here and
     * fails later in checkAction, because its action is null.
     */
    private boolean checkBundle(ILifeCallback iLifeCallback, Bundle bundle) {
        if (bundle == null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "");
                obj.put("errno", 100001);
                obj.put("errmsg", String.format("param [ %s ] is null", "Bundle"));
                iLifeCallback.onError(obj);
                return false;
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the engine proxy exists, the identity requires a forced login, and
     * the bundle's data_type is exactly "url". For example, a forced-login identity with data_type
     * "json" returns false and dispatches at once.
     */
    private boolean isNeedLogin(Bundle bundle, String action) {
        if (mEngineProxy == null) {
            return false;
        }
        Bundle newBundle = new Bundle();
        // Fetches the identity synchronously on every execute call that passes permission. The
        // result is cast without a null check, so the engine must always return an IdentityInfo.
        mIdentityInfo = (IdentityInfo) mEngineProxy.execSync("getIdentityInfo", newBundle);
        if (!mIdentityInfo.isForceLogin()) { // 判断是否跳老账号
            return false;
        }
        // Reads the original request bundle, not the empty bundle sent to the engine. A missing
        // data_type gives null, which fails the "url" comparison.
        String type = bundle.getString("data_type");
        if (!"url".equals(type)) { // 团购脚本，只拦截url
            return false;
        }
        return true;
    }

    /**
     * Asks the account manager proxy whether the account is valid and always returns true, so the
     * caller stops. The pending action, bundle and callback are kept in AccountCallBack so
     * dispatch can resume when the answer arrives.
     */
    private boolean checkLoginAsyn(String action, Bundle bundle, ILifeCallback callback) {
        Bundle b = new Bundle();
        b.putString("action", "hasValidateAccountAsyn");
        mEngineProxy.execAsyn("accountManagerProxy", b, new AccountCallBack(action, bundle, callback));
        return true;
    }

    /**
     * 登录回调
     */
    class AccountCallBack implements ILifeCallback {
        /**
         * The original requested action. Once the account step finishes, it is used to look up the
         * listener again and to stamp errors.
         */
        private String mOperate = null;
        private Bundle mBundle = null;
        private ILifeCallback mCallback = null;

        public AccountCallBack(String operate, Bundle bundle, ILifeCallback callback) {
            this.mOperate = operate;
            this.mBundle = bundle;
            this.mCallback = callback;
        }

        public void onPreExecute(JSONObject preExecuteJSONObjecct) {
        }

        public void onUpdate(JSONObject updateJSONObject) {
        }

        /**
         * Tells the account results apart by the "action" field of the returned JSON. Any other
         * value is ignored, and the original request then gets no callback.
         */
        public void onFinish(JSONObject retJSONObject) {
            String action = retJSONObject.optString("action");
            // A "login" result runs the stored action without reading any other field, so any
            // login result that reaches onFinish counts as ready to proceed. checkContext runs
            // again because close may have happened while the callback was pending.
            if ("login".equals(action)) {
                if (!checkContext(mCallback, mOperate)) {
                    return;
                }
                IActionListener listener = mActionMap.get(mOperate);
                if (listener != null) {
                    listener.execute(mCallback, mBundle, mOperate);
                }
            } else if ("hasValidateAccountAsyn".equals(action)) {
                // A missing or false "ret" starts login through a new AccountCallBack, whose
                // "login" result comes back to the branch above. A true "ret" runs the stored
                // action directly.
                if (!retJSONObject.optBoolean("ret")) {
                    login(mOperate, mBundle, mCallback);
                } else {
                    if (!checkContext(mCallback, mOperate)) {
                        return;
                    }
                    IActionListener listener = mActionMap.get(mOperate);
                    if (listener != null) {
                        listener.execute(mCallback, mBundle, mOperate);
                    }
                }
            }
        }

        /**
         * Replaces the error's action with the original requested action, so the caller sees its
         * own action and not the account manager's. The error is still passed on even if that
         * replacement throws.
         */
        public void onError(JSONObject errorJSONObject) {
            try {
                errorJSONObject.put("action", mOperate);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCallback.onError(errorJSONObject);
        }

    }

    /**
     * Asks the account manager proxy for an asynchronous login. The callback it passes finishes
     * the original action once the "login" result arrives.
     */
    final void login(String operate, Bundle bundle, ILifeCallback callback) {
        Bundle b = new Bundle();
        b.putString("action", "login");
        mEngineProxy.execAsyn("accountManagerProxy", b, new AccountCallBack(operate, bundle, callback));

    }

    /**
     * Implemented only by the anonymous listener fields above. The action argument passes the name
     * as sent, so one listener can serve both of its aliases.
     */
    interface IActionListener {
        void execute(ILifeCallback callback, Bundle bundle, String action);
    }
}
