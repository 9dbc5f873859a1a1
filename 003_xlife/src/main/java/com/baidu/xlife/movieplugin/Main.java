/*
 * Routes movie-plugin requests from a host engine to a movie business layer and reports results
 * back through a JSON callback. init stores the context and EngineProxy, then builds the
 * action-to-handler map, the forced-login list and the permission helper. execute validates the
 * context, bundle, action and permissions, then either dispatches at once through execProcess or
 * first runs the engine's account check and login. Each handler passes the bundle to a fresh
 * MovieBusinessImpl and turns its reply into onFinish JSON, a web view opened through the engine,
 * or an onError object with an errno.
 */
package com.baidu.xlife.movieplugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.movieplugin.permission.AbstractPermissionHelper;
import com.baidu.xlife.movieplugin.permission.ShowViewPermissionHelper;
import com.baidu.xlife.movieplugin.business.MovieCallback;
import com.baidu.xlife.movieplugin.business.impl.MovieBusinessImpl;
import com.baidu.xlife.movieplugin.data.Constant;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry object for the plugin. init must run before execute, because the handler map, the
 * forced-login list, the permission helper and the engine proxy are only set there.
 */
public class Main {
    /**
     * Shared logger for the plugin, tagged "MoviePlugin" / "Main". The anonymous callbacks below
     * also use it.
     */
    static final ILogger LOG = LoggerFactory.getLogger("MoviePlugin", "Main");
    private EngineProxy mEngineProxy;
    /**
     * Actions that go through the account check on every call, whatever the identity config says.
     * Filled by initForceLoginAction and emptied by close.
     */
    private ArrayList<String> mForceLoginActionList;
    /**
     * Maps each accepted action string to its handler. checkAction and execProcess both read it,
     * so an action missing here is rejected with errno 100004.
     */
    private HashMap<String, IActionListener> mActionMap;

    private Context mContext;
    /**
     * Consulted by execute after action validation and before any login or dispatch. A false
     * result ends the request with no further callback from this class.
     */
    private AbstractPermissionHelper mPermissionHelper;

    /**
     * One handler per action: it gets the caller's callback and the request bundle, and it reports
     * results only through that callback.
     */
    interface IActionListener {
        void execute(ILifeCallback callback, Bundle bundle);
    }

    /**
     * Each listener field below just forwards to the same-named method. initActionMap registers
     * them under their action strings, and execProcess looks them up.
     */
    private IActionListener mGetOnShowMovieList = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            getOnShowMovieList(callback, bundle);
        }
    };
    private IActionListener mGetUpComeMovieList = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            getUpComeMovieList(callback, bundle);
        }
    };
    private IActionListener mOperateMovieDetail = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            operateMovieDetail(callback, bundle);
        }
    };
    private IActionListener mOperateMovieSchedule = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            operateMovieSchedule(callback, bundle);
        }
    };
    private IActionListener mOperateMovieComment = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            operateMovieComment(callback, bundle);
        }
    };
    private IActionListener mOperateCinemaList = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            operateCinemaList(callback, bundle);
        }
    };
    /**
     * Registered under the key "operateCinemaDetatil", so callers must send that exact spelling as
     * the action.
     */
    private IActionListener mOperateCinemaDetatil = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            operateCinemaDetatil(callback, bundle);
        }
    };
    private IActionListener mOperateCinemaComment = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            operateCinemaComment(callback, bundle);
        }
    };
    private IActionListener mOperateCinemaSchedule = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            operateCinemaSchedule(callback, bundle);
        }
    };
    private IActionListener mGetCinemaFilter = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            getCinemaFilter(callback, bundle);
        }
    };
    /**
     * Registered under "operateMoviePage", which differs from the field and method spelling. Only
     * the map key matters to callers.
     */
    private IActionListener mOpereateMoviePage = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            opereateMoviePage(callback, bundle);
        }
    };
    private IActionListener mOpereateSeat = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            opereateSeat(callback, bundle);
        }
    };
    private IActionListener mPlaceOrder = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            placeOrder(callback, bundle);
        }
    };
    private IActionListener mOperateMovieOrder = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            operateMovieOrder(callback, bundle);
        }
    };
    private IActionListener mOperateMovieOrderDetail = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            operateMovieOrderDetail(callback, bundle);
        }
    };
    private IActionListener mDeleteMovieOrder = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            deleteMovieOrder(callback, bundle);
        }
    };
    private IActionListener mOperateMovieOrderConfirm = new IActionListener() {

        @Override
        public void execute(ILifeCallback callback, Bundle bundle) {
            operateMovieOrderConfirm(callback, bundle);
        }
    };

    /**
     * Builds the common error shape {action, errno, errmsg} and sends it to callback.onError. If
     * building the JSON throws, the error is only logged and the caller receives nothing.
     */
    final void callbackErrorJson(ILifeCallback callback, Bundle bundle, int errno, String errmsg) {
        JSONObject obj = new JSONObject();
        try {
            // Reads the action with get rather than getString. Putting a null value into an
            // org.json object removes the key, so a bundle without an action yields an error
            // object with no "action" field.
            obj.put("action", bundle.get("action"));
            obj.put("errno", errno);
            obj.put("errmsg", errmsg);
            callback.onError(obj);
        } catch (JSONException e) {
            LOG.e(e.getMessage(), e);
        }
    }

    /**
     * Parses the business reply as a JSON object, stamps the request's action onto it and calls
     * onFinish.
     */
    final void callbackFinishJson(ILifeCallback callback, Bundle bundle, String data) {
        try {
            // If data is not a JSON object, the exception is logged and neither onFinish nor
            // onError reaches the caller.
            JSONObject obj = new JSONObject(data);
            obj.put("action", bundle.getString("action"));
            callback.onFinish(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            LOG.e(e.getMessage(), e);
        }
    }

    /**
     * Asks the engine to open a web view at url, passed under the "path" key. The caller hears
     * about progress only through the engine's onUpdate and onError.
     */
    final void callbackFinishView(final ILifeCallback callback, String url) {
        Bundle bds = new Bundle();
        bds.putString("path", url);
        // The wrapper callback forwards just two of the four events, so the original callback gets
        // onUpdate and onError from the web view. It never gets onFinish or onPreExecute.
        mEngineProxy.execAsyn("showWebView", bds, new ILifeCallback() {

            @Override
            public void onUpdate(JSONObject data) {
                callback.onUpdate(data);
            }

            @Override
            public void onPreExecute(JSONObject data) {
            }

            // Completion of the web view is swallowed here, so callers of view-type results must
            // not wait for onFinish.
            @Override
            public void onFinish(JSONObject data) {
            }

            @Override
            public void onError(JSONObject data) {
                callback.onError(data);
            }
        });
    }

    /**
     * Returns true only for a non-empty action that is a key in mActionMap. An empty action
     * reports errno 100001, and an unknown one reports 100004 with the action echoed back.
     */
    private boolean checkAction(ILifeCallback callback, String action) {
        boolean flag = false;
        if (TextUtils.isEmpty(action)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "");
                obj.put("errno", 100001);
                obj.put("errmsg", String.format("param [ %s ] is null", "action"));
                callback.onError(obj);
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
            
        } else if (!mActionMap.containsKey(action)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", action);
                obj.put("errno", 100004);
                obj.put("errmsg", "action not standard");
                callback.onError(obj);
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
            
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Asks the engine's account manager proxy whether the current account is valid
     * ("hasValidateAccountAsyn"). On a positive answer it dispatches the action; otherwise it
     * starts login, which dispatches after success.
     */
    private void checkBudssValid(final ILifeCallback callback, final String action,
        final Bundle bundle) {
        LOG.d("--check bduss valid--");
        Bundle bds = new Bundle();
        bds.putString("action", "hasValidateAccountAsyn");
        mEngineProxy.execAsyn("accountManagerProxy", bds, new ILifeCallback() {

            @Override
            public void onUpdate(JSONObject data) {
            }

            @Override
            public void onPreExecute(JSONObject data) {
            }

            @Override
            public void onFinish(JSONObject data) {
                LOG.d("--check bduss onfinish : " + data);
                // 只要无返回true 就先做登陆操作在做后续操作
                if (data != null && data.optBoolean("ret")) {
                    LOG.d("--check bduss valid finish : true--");
                    // optBoolean gives false when "ret" is missing or not a boolean. So only an
                    // explicit true skips the login step.
                    execProcess(action, bundle, callback);
                } else {
                    login(callback, action, bundle);
                }
            }

            @Override
            public void onError(JSONObject data) {
                // Engine errors are passed through with the request's action added. An error from
                // the put is only printed, and the object is still forwarded.
                try {
                    data.put("action", action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onError(data);
            }
        });

    }

    /**
     * Accepts only a non-null bundle whose "action" string is non-empty. Both failure cases report
     * errno 100001 with an empty action, because there is no usable action to echo.
     */
    private boolean checkBundle(ILifeCallback callback, Bundle bundle) {
        boolean falg = false;
        if (bundle == null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "");
                obj.put("errno", 100001);
                obj.put("errmsg", String.format("param [ %s ] is null", "bundle"));
                callback.onError(obj);
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
        } else if (TextUtils.isEmpty(bundle.getString("action"))) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", "");
                obj.put("errno", 100001);
                obj.put("errmsg", String.format("param [ %s ] is null", "action"));
                callback.onError(obj);
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
        } else {
            falg = true;
        }

        return falg;
    }

    /**
     * Fails with errno 101001 when init has not stored a context. execute calls this first, so a
     * request before init never reaches the map fields that init creates.
     */
    private boolean checkContext(ILifeCallback callback, String action) {
        if (mContext == null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", action);
                obj.put("errno", 101001);
                obj.put("errmsg", "uninitialized error.");
                callback.onError(obj);
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
            return false;
        }

        return true;
    }

    /**
     * Decides whether execute must take the account-check path. Actions in mForceLoginActionList
     * always do. Any other action needs login only when the identity config sets force-login and
     * the request's option is "showView".
     */
    private boolean checkIsNeedLogin(String action, Bundle bundle) {
        boolean flag = false;
        LOG.d("-- check nedd login --");
        if (mForceLoginActionList.contains(action)) {
            LOG.d("-- mForceLoginActionList contains :" + action);
            flag = true;
        } else {
            // 配置文件中的是否重新登陆标志
            IdentityInfo info = (IdentityInfo) mEngineProxy.execSync("getIdentityInfo", null);
            // Reads the identity config synchronously from the engine on every call that is not in
            // the forced list. The result is cast to IdentityInfo with no null check.
            boolean configForceLogin = info.isForceLogin();
            LOG.d("-- configForceLogin :" + configForceLogin);
            if (configForceLogin) {
                // 不同的option对应不同处理方式
                String option = (String) bundle.get("option");
                // Reads the raw option from the bundle, not the defaulted value in execute. A
                // request without an option therefore compares null here and never forces login
                // through this branch.
                if ("showView".equals(option)) {
                    LOG.d("-- option type show view and configForceLogin is true --> need login ");
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Deletes via MovieBusinessImpl.queryTickets. Only a "json" reply counts as success, so a
     * "url" reply is reported as errno 100002.
     */
    final void deleteMovieOrder(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                // type is compared by calling equals on it, so the business layer must always pass
                // a non-null type.
                if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };
        new MovieBusinessImpl().queryTickets(call, bundle);
    }

    /**
     * Runs the handler registered for action, using the same bundle and callback. It is called
     * directly by execute and later from the async account-check and login callbacks.
     */
    final void execProcess(String action, Bundle bundle, ILifeCallback callback) {
        IActionListener listener = mActionMap.get(action);
        if (listener != null) {
            listener.execute(callback, bundle);
        } else {
            // The map can lose the action between execute's check and this call, for example if
            // close runs while a login is pending. The caller then gets the same 100004 error that
            // checkAction gives.
            JSONObject obj = new JSONObject();
            try {
                obj.put("action", action);
                obj.put("errno", 100004);
                obj.put("errmsg", "action not standard");
                callback.onError(obj);
            } catch (JSONException e) {
                LOG.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Handles "getCinemaFilter" by calling MovieBusinessImpl.queryOrderStatus. Only "json" replies
     * succeed; any other type becomes errno 100002.
     */
    final void getCinemaFilter(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };

        new MovieBusinessImpl().queryOrderStatus(call, bundle);
    }

    /**
     * Shared by the on-show and upcoming list actions. Unlike the other handlers it ignores the
     * reply type and always tries to parse data as JSON, and it reports parse failures instead of
     * only logging them.
     */
    private void getMovieList(ILifeCallback callback, Bundle bundle, Constant.MovieType movietype) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {
            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }

            @Override
            public void onBusinessFinish(String type, String data) {
                // If parsing fails, an error with errno -1 and the parser message is sent and
                // the onFinish call below is skipped.
                JSONObject js = null;
                try {
                    js = new JSONObject(data);
                    // Adds the request's action to the parsed list before delivery, matching what
                    // callbackFinishJson does for the other actions.
                    js.put("action", b.get("action"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    JSONObject err = new JSONObject();
                    try {
                        err.put("action", b.get("action"));
                        err.put("errno", -1);
                        err.put("errmsg", e.getMessage());
                        c.onError(err);
                    } catch (JSONException e1) {
                        LOG.e(e.getMessage(), e1);
                    }
                    return;
                }

                // Reached only when parsing and stamping succeeded. Every reply therefore ends in
                // exactly one of onFinish or the errno -1 onError, unless building that error
                // object itself fails.
                c.onFinish(js);
            }
        };

        new MovieBusinessImpl().queryMoviesByType(call, bundle, movietype);
    }

    /**
     * Action "operateOnShowMovieList" becomes a list query with type ON_SHOW.
     */
    final void getOnShowMovieList(ILifeCallback callback, Bundle bundle) {
        getMovieList(callback, bundle, Constant.MovieType.ON_SHOW);
    }

    /**
     * Action "operateUpComeMovieList" becomes a list query with type UP_COME.
     */
    final void getUpComeMovieList(ILifeCallback callback, Bundle bundle) {
        getMovieList(callback, bundle, Constant.MovieType.UP_COME);
    }

    /**
     * Builds a new map on each call, so calling init again discards handlers removed by close and
     * restores all seventeen actions.
     */
    private void initActionMap() {
        mActionMap = new HashMap<String, IActionListener>();
        mActionMap.put("operateMoviePage", mOpereateMoviePage);
        mActionMap.put("operateOnShowMovieList", mGetOnShowMovieList);
        mActionMap.put("operateUpComeMovieList", mGetUpComeMovieList);
        mActionMap.put("operateMovieDetail", mOperateMovieDetail);
        mActionMap.put("operateMovieSchedule", mOperateMovieSchedule);
        mActionMap.put("operateMovieComment", mOperateMovieComment);
        mActionMap.put("operateCinemaList", mOperateCinemaList);
        mActionMap.put("operateCinemaDetatil", mOperateCinemaDetatil);
        mActionMap.put("operateCinemaComment", mOperateCinemaComment);
        mActionMap.put("operateCinemaSchedule", mOperateCinemaSchedule);
        mActionMap.put("getCinemaFilter", mGetCinemaFilter);
        mActionMap.put("operateSeat", mOpereateSeat);
        mActionMap.put("placeOrder", mPlaceOrder);
        mActionMap.put("operateMovieOrder", mOperateMovieOrder);
        mActionMap.put("operateMovieOrderDetail", mOperateMovieOrderDetail);
        mActionMap.put("deleteMovieOrder", mDeleteMovieOrder);
        mActionMap.put("operateMovieOrderConfirm", mOperateMovieOrderConfirm);
    }

    /**
     * The five order-related actions listed here always pass through the account check before
     * dispatch.
     */
    private void initForceLoginAction() {
        mForceLoginActionList = new ArrayList<String>();
        mForceLoginActionList.add("placeOrder");
        mForceLoginActionList.add("operateMovieOrder");
        mForceLoginActionList.add("operateMovieOrderDetail");
        mForceLoginActionList.add("deleteMovieOrder");
        mForceLoginActionList.add("operateMovieOrderConfirm");
    }

    /**
     * Starts a login through the engine's account manager proxy. It dispatches the original action
     * when login completes, or reports an error that carries the original action.
     */
    final void login(final ILifeCallback callback, final String action, final Bundle bundle) {
        LOG.d("-- bduss login --");
        Bundle bds = new Bundle();
        bds.putString("action", "login");
        mEngineProxy.execAsyn("accountManagerProxy", bds, new ILifeCallback() {

            @Override
            public void onUpdate(JSONObject data) {
            }

            @Override
            public void onPreExecute(JSONObject data) {
            }

            @Override
            public void onFinish(JSONObject data) {
                Log.e("", "login onfinish -->" + data);
                // Any non-null finish payload is treated as a successful login; its contents are
                // not inspected.
                if (data != null) {
                    // 登陆成功在做后续操作
                    execProcess(action, bundle, callback);
                } else {
                    LOG.d("-- login fail--");
                    // A null finish payload is reported as errno 102001 "login failed" for the
                    // original action.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("action", action);
                        obj.put("errno", 102001);
                        obj.put("errmsg", "login failed");
                        callback.onError(obj);
                    } catch (JSONException e) {
                        LOG.e(e.getMessage(), e);
                    }
                }
            }

            @Override
            public void onError(JSONObject data) {
                // Same pass-through as in checkBudssValid: the engine's error object is tagged
                // with the action and forwarded.
                try {
                    data.put("action", action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onError(data);
            }

        });

    }

    /**
     * Calls MovieBusinessImpl.queryOrders. Like most handlers below, it opens a "url" reply as a
     * web view, delivers a "json" reply through callbackFinishJson, and maps any other type to
     * errno 100002.
     */
    final void operateCinemaComment(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                // Business onError values pass through with their own errno and message. Errno
                // 100002 is used only for an unrecognised reply type.
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };
        new MovieBusinessImpl().queryOrders(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.queryFilms and routes the reply by url, json or other type.
     */
    final void operateCinemaDetatil(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };
        new MovieBusinessImpl().queryFilms(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.queryCinemaDetail and routes the reply by url, json or other type.
     */
    final void operateCinemaList(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };

        new MovieBusinessImpl().queryCinemaDetail(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.queryOrderDetail and routes the reply by url, json or other type.
     */
    final void operateCinemaSchedule(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };
        new MovieBusinessImpl().queryOrderDetail(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.queryShowtimes and routes the reply by url, json or other type.
     */
    final void operateMovieComment(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };

        new MovieBusinessImpl().queryShowtimes(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.queryMovies and routes the reply by url, json or other type.
     */
    final void operateMovieDetail(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };

        new MovieBusinessImpl().queryMovies(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.queryComments. This action is in the forced-login list, so it runs
     * only after the account check or login.
     */
    final void operateMovieOrder(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };

        new MovieBusinessImpl().queryComments(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.cancelOrder. Being forced-login, it reaches here only through
     * execProcess after the account check or login.
     */
    final void operateMovieOrderConfirm(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };

        new MovieBusinessImpl().cancelOrder(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.queryPayment. It is forced-login, and its reply is routed by url,
     * json or other type.
     */
    final void operateMovieOrderDetail(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };
        new MovieBusinessImpl().queryPayment(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.queryCinemas and routes the reply by url, json or other type.
     */
    final void operateMovieSchedule(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };
        new MovieBusinessImpl().queryCinemas(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.queryCoupons and routes the reply by url, json or other type.
     */
    final void opereateMoviePage(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };

        new MovieBusinessImpl().queryCoupons(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.queryCities and routes the reply by url, json or other type.
     */
    final void opereateSeat(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("url")) {
                    callbackFinishView(c, data);
                } else if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };
        new MovieBusinessImpl().queryCities(call, bundle);
    }

    /**
     * Calls MovieBusinessImpl.placeOrder with JSON-only handling: a "url" reply is reported as
     * errno 100002 rather than opened.
     */
    final void placeOrder(ILifeCallback callback, Bundle bundle) {
        final ILifeCallback c = callback;
        final Bundle b = bundle;
        MovieCallback call = new MovieCallback() {

            @Override
            public void onBusinessFinish(String type, String data) {
                if (type.equals("json")) {
                    callbackFinishJson(c, b, data);
                } else {
                    callbackErrorJson(c, b, 100002, "net work error");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                callbackErrorJson(c, b, errno, errmsg);
            }
        };
        new MovieBusinessImpl().placeOrder(call, bundle);
    }

    /**
     * Empties both lookup tables but keeps the context and engine. After this, execute still
     * passes checkContext and then rejects every action with 100004 until init runs again.
     */
    public void close() {
        LOG.d("movie plugin closed");
        mActionMap.clear();
        mForceLoginActionList.clear();
    }

    /**
     * Entry point for host requests. Checks run in a fixed order (callback, context, bundle,
     * action, permissions), so each check can rely on the ones before it. The method then either
     * dispatches at once or first goes through the account check.
     */
    public void execute(Bundle bundle, ILifeCallback callback) {
        // A null callback cannot receive an error object, so this is the only failure that throws
        // instead of calling onError.
        if (callback == null) {
            throw new NullPointerException("param ILifeCallback is null!!!");
        }

        // The action has not been read yet and the bundle may be null, so a fixed action label is
        // used in this error.
        if (!checkContext(callback, "operateXlifeHomePage")) {
            return;
        }

        if (!checkBundle(callback, bundle)) {
            return;
        }

        // Safe to read after checkBundle, which guarantees a non-null bundle with a non-empty
        // action.
        String action = bundle.getString("action");
        LOG.d("action---->" + action);
        if (!checkAction(callback, action)) {
            return;
        }
        String option = bundle.getString("option");

        // For example, a bundle with action "placeOrder" and no option is checked for permission
        // as ("placeOrder", "getData"). The default is local only and is never written back into
        // the bundle.
        if (TextUtils.isEmpty(option)) {
            // 默认是getData
            option = "getData";
        }

        // judge to action and option
        if (!mPermissionHelper.checkPermissions(mContext, action, option, callback)) {
            return;
        }

        // Login may be needed. Dispatch then happens later inside the engine callbacks, so this
        // method returns before the handler runs.
        if (checkIsNeedLogin(action, bundle)) {
            checkBudssValid(callback, action, bundle);
        } else {
            execProcess(action, bundle, callback);
        }

    }

    /**
     * Must run before execute. Calling it again replaces the context and engine, rebuilds both
     * tables and creates a fresh ShowViewPermissionHelper.
     */
    public void init(Context context, EngineProxy engine) {
        this.mContext = context;
        this.mEngineProxy = engine;
        initActionMap();
        initForceLoginAction();
        mPermissionHelper = new ShowViewPermissionHelper();
    }

}
