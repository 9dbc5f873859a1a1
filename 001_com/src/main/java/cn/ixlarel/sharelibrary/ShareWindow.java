/*
 * Shows a popup sheet with three share buttons, WeChat chat, WeChat timeline and Weibo, and hands
 * the stored message text to a ThirdAccountShare when one is tapped. The constructor inflates the
 * layout, wires the buttons to onClick and registers both SDKs. Callers set the text with
 * setShareResource, then open the sheet with showAtBottom or showAtCenter; showing dims the host
 * window and dismiss restores it. The context must be an Activity, because showing, dismissing and
 * sharing all cast it.
 */
package cn.ixlarel.sharelibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public class ShareWindow extends PopupWindow implements View.OnClickListener {

    private View mView;
    private Context mContext;
    private String mWeiboAppKey;
    private String mWechatAppId;

    /**
     * Built in the constructor with both keys, so the Weibo API is registered and
     * getWeiboApiInstance can return it.
     */
    private ThirdAccountShare mShare;

    private String title;
    private String message;
    private String url;
    private int thumbId;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShareWindow(Context context, String weiboAppKey, String wechatAppId) {
        super(context);
        this.mContext = context;
        this.mWeiboAppKey = weiboAppKey;
        this.mWechatAppId = wechatAppId;

        // Inflated without a parent, so the popup's own setters decide its width and height.
        mView = LayoutInflater.from(context).inflate(R.layout.window_share, null);

        // 朋友
        mView.findViewById(R.id.share_to_wx_friend).setOnClickListener(this);
        // 朋友圈
        mView.findViewById(R.id.share_to_wx_time_line).setOnClickListener(this);
        // 微博
        mView.findViewById(R.id.share_to_weibo).setOnClickListener(this);

        // 可以被 touch out side
        this.setOutsideTouchable(true);
        this.setContentView(mView);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.white));
        this.setBackgroundDrawable(dw);
        // Focusable together with outside touch lets a tap outside the sheet close it, and that
        // close runs the dismiss override below.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.share_anim);
        if (mShare == null) {
            mShare = new ThirdAccountShare(mContext, mWeiboAppKey, this.mWechatAppId);
        }
    }


    public void setShareResource(String title, String message, String url, int thumbId) {
        this.title = title;
        this.message = message;
        this.url = url;
        this.thumbId = thumbId;


    }

    public void setShareResource(String message) {
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed first, so the host window's alpha is back to 1.0 before WeChat or
        // Weibo opens; only message is passed on, so every button sends plain text.
        int vId = v.getId();
        dismiss();
        if (vId == R.id.share_to_wx_friend) {
            mShare.shareTextToWx(true, this.message);
        } else if (vId == R.id.share_to_wx_time_line) {
            mShare.shareTextToWx(false, this.message);
        } else if (vId == R.id.share_to_weibo) {
            mShare.shareTextToWeibo(this.message);
        }

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // 添加黑色半透明背景
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        // Alpha 0.4 makes the activity window partly see-through while the sheet shows; dismiss
        // sets it back to 1.0.
        lp.alpha = 0.4f;
        ((Activity) mContext).getWindow().setAttributes(lp);

    }


    @Override
    public void dismiss() {

        // 关闭时恢复背景透明度
        ((Activity) mContext).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        lp.alpha = 1.0f;
        ((Activity) mContext).getWindow().setAttributes(lp);


        super.dismiss();
    }

    /**
     * Full width, anchored to the bottom edge of the activity's decor view.
     */
    public void showAtBottom(){
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
    public void showAtCenter(){
        // Width is 80% of the decor view's current width, e.g. 1080 px gives 864 px; before layout
        // that width is 0, which gives a 0-wide popup.
        this.setWidth((int) (((Activity) mContext).getWindow().getDecorView().getWidth() * (0.8)));
        showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    public IWeiboShareAPI getWeiboApiInstance(){
        return mShare.getiWeiboShareAPI();
    }



}
