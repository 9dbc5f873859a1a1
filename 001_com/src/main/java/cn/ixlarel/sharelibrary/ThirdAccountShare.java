/*
 * Wraps the WeChat and Weibo SDKs: the constructors register the app with each, and the public
 * methods each build one share request (web page, text or image) and hand it to the installed app.
 * The WeChat handle is static, so each new instance re-creates and re-registers it for all
 * instances, while the Weibo handle belongs to one instance and is set only by the three-argument
 * constructor. Weibo requests are sent through the context cast to Activity, so that context must
 * be an Activity for those calls.
 */
package cn.ixlarel.sharelibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ThirdAccountShare {
    // 微信分享
    private static IWXAPI wechatApi;

    private IWeiboShareAPI iWeiboShareAPI;


    private Context mContext;
    private String mWeiboAppId;
    private String mWechatAppId;

    public ThirdAccountShare(Context context, String weiboAppId, String wechatAppId) {
        this.mContext = context;
        this.mWeiboAppId = weiboAppId;
        this.mWechatAppId = wechatAppId;
        regToWx();
        regToWeibo();

    }

    /**
     * Leaves iWeiboShareAPI null, so getiWeiboShareAPI returns null and the Weibo share methods
     * need the three-argument constructor instead.
     */
    public ThirdAccountShare(Context context, String wechatAppId) {
        this.mContext = context;
        this.mWechatAppId = wechatAppId;
        regToWx();
    }

    private void regToWx() {
        // The false argument turns off signature checking of the WeChat app; registerApp then
        // registers this app id with WeChat.
        wechatApi = WXAPIFactory.createWXAPI(mContext, mWechatAppId, false);
        wechatApi.registerApp(mWechatAppId);

    }

    private void regToWeibo() {
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, mWeiboAppId);
        iWeiboShareAPI.registerApp();
    }


    public void shareToWXFriend(String title, String message, String url, int resId) {
        shareToWX(true, title, message, url, resId);
    }

    public void shareToWXTimeline(String title, String message, String url, int resId) {
        shareToWX(false, title, message, url, resId);
    }


    /**
     * Builds a web-page card: url is the link, while title and message become the card's title and
     * description.
     */
    private void shareToWX(boolean isFriend, String title, String message, String url, int thumbResId) {

        if (!wechatApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "请先安装微信", 1).show();
        }

        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = url;
        WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
        wxMediaMessage.title = title;
        wxMediaMessage.description = message;
        // A thumbnail is attached only when a resource id is given and it decodes to a bitmap; 0
        // means no thumbnail.
        if (thumbResId != 0) {
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), thumbResId);
            if (thumb != null) {
                wxMediaMessage.setThumbImage(thumb);
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = wxMediaMessage;
        // isFriend true targets a chat (WXSceneSession) and false the timeline (WXSceneTimeline);
        // the image and text methods choose the scene the same way.
        if (isFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        wechatApi.sendReq(req);


    }

    public void shareToWeibo(String title, String message, String url, int resId) {

        if (!iWeiboShareAPI.isWeiboAppInstalled()) {
            Toast.makeText(mContext, "请先安装微博", 1).show();
        } else {


            final WebpageObject webpageObject = new WebpageObject();
            // A fresh GUID identifies each web-page object, and the current time in milliseconds
            // becomes the request's transaction id.
            webpageObject.identify = Utility.generateGUID();
            webpageObject.title = title;
            webpageObject.description = message;
            webpageObject.actionUrl = url;
            webpageObject.defaultText = "";
            // resId 0 means the card goes out without a thumbnail.
            if (resId != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
                webpageObject.setThumbImage(bitmap);
            }


            final WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
            weiboMultiMessage.mediaObject = webpageObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMultiMessage;
            // sendRequest takes an Activity, so mContext is cast; the request is then handed to
            // the installed Weibo app.
            iWeiboShareAPI.sendRequest((Activity) mContext, request);


        }
    }

    /**
     * Plain-text variant: only the text object is filled, with no link or image, after the same
     * install check.
     */
    public void shareTextToWeibo(String message) {
        if (!iWeiboShareAPI.isWeiboAppInstalled()) {
            Toast.makeText(mContext, "请先安装微博", 1).show();
        } else {
            final TextObject textObject = new TextObject();
            textObject.text = message;
            WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
            weiboMultiMessage.textObject = textObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMultiMessage;
            iWeiboShareAPI.sendRequest((Activity) mContext, request);
        }
    }

    public IWeiboShareAPI getiWeiboShareAPI() {
        return iWeiboShareAPI;
    }

    /**
     * file is a file-system path decoded with BitmapFactory.decodeFile, and the whole bitmap goes
     * into the image object.
     */
    public void shareImgToWX(boolean isFriend, String file) {
        if (!wechatApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "请先安装微信", 1).show();
        }
        // 得到bitmap 对象
        Bitmap bmp = BitmapFactory.decodeFile(file);

        WXImageObject wxImageObject = new WXImageObject(bmp);

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = wxMediaMessage;
        if (isFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        wechatApi.sendReq(req);
    }

    /**
     * Sends message as WeChat text and reuses it as the description; unlike the other share
     * methods, it makes no install check first.
     */
    public void shareTextToWx(boolean isFriend, String message) {


        WXTextObject textObj = new WXTextObject();
        textObj.text = message;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = message;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        if (isFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        wechatApi.sendReq(req);
    }

    /**
     * Joins the type prefix with the current milliseconds, so type "img" at time 12345 gives
     * "img12345", and a null type gives just "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
