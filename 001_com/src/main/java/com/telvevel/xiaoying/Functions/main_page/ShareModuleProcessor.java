/*
 * Sets up the third-party share window and the account share helper for the main page, and turns
 * Weibo share callbacks into toasts. initShareModule has to run before the getters or onResponse
 * are used, because it sets the activity and both helpers.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.os.Bundle;
import android.widget.Toast;

import cn.ixlarel.sharelibrary.ShareWindow;
import cn.ixlarel.sharelibrary.ThirdAccountShare;

import com.telvevel.xiaoying.Constants.ThirdConstant;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class ShareModuleProcessor implements IWeiboHandler.Response {

    private MainPageActivity mActivity;
    private ShareWindow mShareWindow;
    private ThirdAccountShare mShare;

    public ShareModuleProcessor() {

    }

    public void initShareModule(MainPageActivity activity, Bundle savedInstanceState) {
        mActivity = activity;

        // Created anew on each init, while mShare below is built only once and then reused.
        mShareWindow = new ShareWindow(activity, ThirdConstant.WEIBO_APP_KEY, ThirdConstant.WECHAT_APP_KEY);

        if (mShare == null) {
            mShare = new ThirdAccountShare(activity,ThirdConstant.WEIBO_APP_KEY,ThirdConstant.WECHAT_APP_KEY);
        }

        //微博的回调函数
        if(savedInstanceState != null) {
            // Handled only when the activity is being recreated; the result is read from the
            // activity's current intent.
            mShareWindow.getWeiboApiInstance().handleWeiboResponse(activity.getIntent(), this);
        }
    }

    public ShareWindow getmShareWindow() {
        return mShareWindow;
    }

    public ThirdAccountShare getmShare() {
        return mShare;
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        String result = "";
        // 0: 成功, 1: 取消, 2: 失败
        switch (baseResponse.errCode) {
            case 0:
                result = "分享成功";
                break;
            case 1:
                result = "分享取消";
                break;
            case 2:
                result = "分享失败";
                break;
        }

        // An error code other than 0, 1 or 2 leaves the text empty, so a blank toast is shown.
        Toast.makeText(mActivity, result, Toast.LENGTH_LONG).show();
    }
}
