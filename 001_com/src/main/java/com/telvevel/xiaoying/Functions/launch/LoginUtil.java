/*
 * Builds the HTTP GET requests for the login screens and sends them through xUtils' x.http(),
 * handing each caller's callback the raw reply string. Each request takes one Date and uses it to
 * build both a chk value, from CHKUtil with an identifier (the phone, the user id or "0"), and a
 * time string. The single instance is shared by every caller through getInstance.
 * enterMainActivity is the common step that leaves a launch screen for the main page.
 */
package com.telvevel.xiaoying.Functions.launch;

import android.app.Activity;
import android.content.Intent;

import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.Utils.CHKUtil;
import com.telvevel.xiaoying.Utils.LogUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;

import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginUtil {
    private static LoginUtil ourInstance = new LoginUtil();
    private PreferencesUtils preferencesUtils;

    public static LoginUtil getInstance() {
        return ourInstance;
    }

    private LoginUtil() {
    }

    /**
     * Finishing the calling activity removes it from the back stack, so Back from the main page
     * does not return to it.
     */
    public static void enterMainActivity(Activity activity){
        Intent intent = new Intent(activity, MainPageActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    //获取验证码
    public void getAuth(String phone, Callback.CommonCallback<String> callback){
        // One Date feeds both chk and time, so the two values describe the same moment.
        Date currentDate = new Date();

        RequestParams requestParams = new RequestParams(URLConstant.GET_AUTH);
        requestParams.addQueryStringParameter("phone",phone);
        requestParams.addQueryStringParameter("chk",CHKUtil.getCHKNum(currentDate,phone));
        requestParams.addQueryStringParameter("time",CHKUtil.getTime(currentDate));
        // 60000 ms connect timeout, the same one minute that login writes as 60 * 1000.
        requestParams.setConnectTimeout(60000);
        x.http().get(requestParams,callback);

    }

    //验证手机号是否存在
    public void checkPhone(String phone, Callback.CommonCallback<String> callback){
        Date currentDate = new Date();

        RequestParams rp = new RequestParams(URLConstant.CHECK_PHONE);
        // No user exists yet, so the id is "0", and chk is computed over "0" rather than over the
        // phone.
        rp.addBodyParameter("UserID", String.valueOf(0));
        rp.addBodyParameter("chk", CHKUtil.getCHKNum(currentDate,"0"));
        rp.addBodyParameter("time",CHKUtil.getTime(currentDate));
        rp.addBodyParameter("Phone",phone);
        rp.setConnectTimeout(60000);
        x.http().get(rp,callback);
    }

    //注册
    public void register(String phone, Callback.CommonCallback<String> callback){
        Date currentDate = new Date();

        RequestParams requestParams = new RequestParams(URLConstant.REGISTER);
        requestParams.addQueryStringParameter("phone",phone);
        requestParams.addQueryStringParameter("chk",CHKUtil.getCHKNum(currentDate,phone));
        requestParams.addQueryStringParameter("time",CHKUtil.getTime(currentDate));
        requestParams.setConnectTimeout(60000);
        x.http().get(requestParams,callback);
    }

    //刷新用户信息
    public void updateUserInfo(User user, final String userId, Callback.CommonCallback<String> callback){
        Date currentDate = new Date();

        RequestParams requestParams = new RequestParams(URLConstant.UPDATE_USER);
        requestParams.addQueryStringParameter("UserID",userId);
        // Here chk is keyed on the user id, and the profile fields follow as plain query
        // parameters.
        requestParams.addQueryStringParameter("chk", CHKUtil.getCHKNum(currentDate,userId));
        requestParams.addQueryStringParameter("time",CHKUtil.getTime(currentDate));
        requestParams.addQueryStringParameter("birthday",user.getBirthDay());
        requestParams.addQueryStringParameter("sex",user.getSex());
        requestParams.addQueryStringParameter("nickname",user.getNickName());
        requestParams.addQueryStringParameter("role", String.valueOf(user.getRole()));
        // No connect timeout is set, so the library default applies.
        x.http().get(requestParams,callback);
    }

    public void login(String userId,Callback.CommonCallback<String> callback){
        Date currentDate =new Date();

        RequestParams requestParams = new RequestParams(URLConstant.LOGIN);
        requestParams.addQueryStringParameter("UserID",userId);
        // String.valueOf on a String yields the same text, or "null" for null.
        requestParams.addQueryStringParameter("chk",CHKUtil.getCHKNum(currentDate,String.valueOf(userId)));
        requestParams.addQueryStringParameter("time",CHKUtil.getTime(currentDate));
        requestParams.setConnectTimeout(60 * 1000);
        x.http().get(requestParams,callback);
    }

    /**
     * Sends only the role field to the user-update endpoint; the result goes to the caller's
     * callback.
     */
    public void updateUserRoleId(String userId, int roleId,Callback.CommonCallback<String> callback) {
        Date currentDate = new Date();
        RequestParams rp = new RequestParams(URLConstant.UPDATE_USER);
        rp.addQueryStringParameter("UserID",String.valueOf(userId));
        rp.addQueryStringParameter("chk", CHKUtil.getCHKNum(currentDate,String.valueOf(userId)));
        rp.addQueryStringParameter("time",CHKUtil.getTime(currentDate));
        rp.addQueryStringParameter("role", String.valueOf(roleId));
        x.http().get(rp,callback);
    }

    /**
     * Sends the update without waiting on it: success and completion are only logged, and errors
     * are dropped.
     */
    public void updateUserRoleId(String userid, int roleid) {
        updateUserRoleId(userid, roleid, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("updateroleid", "update role id success");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LogUtils.d("updateroleid", "update role id finish");

            }
        });
    }
}
