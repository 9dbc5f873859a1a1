/*
 * Static entry point that wraps MusicSdk for host apps. init must run first: it copies the app
 * key, secret and SDK version into AppConfig, starts MusicSdk and registers the login and web
 * plugins with WebManager. login exchanges a third-party token through "account.sdk-login", stores
 * the returned tokens and reports the outcome through ILoginCallback. When the account still needs
 * binding, login saves the server's page into PackageInfo.LOGIN_URL, which bind later opens in
 * XMLoginActivity. The other methods pass tag I/O to TagUtil, repoint the API endpoints, toggle
 * logging, log out and forward raw requests.
 */
package com.selvanix.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.selvanix.api.AppConfig;
import com.selvanix.api.MusicSdk;
import com.selvanix.api.parser.GsonParser;
import com.selvanix.audio.TagUtil;
import com.selvanix.audio.parsers.TagParser;
import com.selvanix.core.auth.PreferenceCredentialStore;
import com.selvanix.core.api.ApiResponse;
import com.selvanix.core.auth.OAuthApiClient;
import com.selvanix.core.util.ApiConfig;
import com.selvanix.core.util.DeviceInfo;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.sdk.account.ILoginCallback;
import com.selvanix.sdk.account.XMLoginActivity;
import com.selvanix.sdk.account.XMLoginPlugin;
import com.selvanix.sdk.entities.LocalSongTag;
import com.selvanix.sdk.entities.LoginResult;
import com.selvanix.sdk.entities.TokenInfo;
import com.selvanix.sdk.entities.XMLoginConfig;
import com.selvanix.sdk.webview.XMWebPlugin;
import com.selvanix.web.core.WebConfig;
import com.selvanix.web.core.WebManager;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class XiamiSDK {
    private static final String TAG = "XiamiSDK";

    /**
     * Guards init so that only the first call takes effect; later calls with different keys or a
     * different env flag are ignored.
     */
    private static boolean isInited = false;

    /**
     * 是否已登录
     *
     * @return
     */
    public static boolean isLogin() {
        // "NONE" is the sentinel that login stores when the server gives no open id, so any other
        // stored value counts as logged in.
        return !PreferenceCredentialStore.getOpenId().equals("NONE");
    }

    /**
     * 开发者账号是否已登录
     * @param openId
     * @return
     */
    public static boolean isLogin(String openId) {
        // A "NONE" argument is rejected first, so it can never match the logged-out sentinel and
        // report true.
        return !"NONE".equals(openId) && PreferenceCredentialStore.getOpenId().equals(openId);
    }

    /**
     * 初始化
     * @param context
     * @param appkey
     * @param appSecret
     */
    public static void init(Context context, String appkey, String appSecret) {
        // Uses the inside-environment flag set to true.
        init(context, appkey, appSecret, true);
    }

    public static void init(Context context, String appkey, String appSecret, boolean insideEnv) {
        if (!isInited) {
            isInited = true;

            // The key, secret and version are written to AppConfig before MusicSdk.init runs, so
            // they are already set when MusicSdk starts.
            AppConfig.APP_KEY = appkey;
            AppConfig.APP_SECRET = appSecret;
            AppConfig.APP_VERSION = PackageInfo.SDK_VERSION;

            MusicSdk.init(context, insideEnv);

            initWeb(context);
        }
    }


    /**
     * 初始化WebView类库
     *
     * @param context
     */
    private static void initWeb(Context context) {
        // The channel id and a per-device id identify this client to the web layer; the
        // environment mode is fixed at DAILY.
        WebConfig mConfig = new WebConfig(PackageInfo.CHANNEL_ID, DeviceInfo.getDeviceID(context), "xiamisdk", "XMSDK", "2020100", WebConfig.EnvMode.DAILY);
        WebManager.init(mConfig, context);
        // Lets the bind page return tokens to XMLoginActivity through the web view.
        WebManager.registerPlugin(new XMLoginPlugin());
        WebManager.registerPlugin(new XMWebPlugin());
    }

    /**
     * 登入系统
     *
     * @param token
     */
    public static void login(String token, ILoginCallback callback) {

        // Returns at once without calling the callback when someone is already logged in, so call
        // logout first to switch accounts.
        if (isLogin()) return;

        LoginResult loginResult = new LoginResult();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        ApiResponse mResponse = MusicSdk.queryMusic("account.sdk-login", params);
        // Callback error codes: -2 when no response came back, -1 when the data did not parse into
        // a TokenInfo, and otherwise the server state of a rejected response. A valid response
        // with null data calls no callback at all.
        if (mResponse != null) {
            loginResult.setState(mResponse.getState());
            if (mResponse.isResponseValid()) { // 登陆成功
                if (mResponse.getData() != null) {
                    TokenInfo tokeninfo = new GsonParser<TokenInfo>(TokenInfo.class).parse(mResponse.getData());
                    if (tokeninfo != null) {
                        // 第三方账号未和虾米账号绑定
                        if (tokeninfo.isNeedBind()) {
                            // Saves the server's bind page so that a later bind call opens it; the
                            // value stays for the rest of the process.
                            PackageInfo.LOGIN_URL = tokeninfo.getLoginUrl();
                            if (callback != null)
                                callback.onBindAccount(tokeninfo.getOpenId(), tokeninfo.getUserId());
                        } else {
                            // An empty open id is stored as "NONE", which isLogin treats as logged
                            // out.
                            String openId = TextUtils.isEmpty(tokeninfo.getOpenId()) ? "NONE" : tokeninfo.getOpenId();
                            MusicSdk.storeToken(tokeninfo.getAccessToken(), tokeninfo.getRefreshToken(), tokeninfo.getAccessExpires(),
                                    String.valueOf(tokeninfo.getUserId()), openId);
                            loginResult.setTokenInfo(tokeninfo);
                            if (callback != null)
                                callback.onLoginSuccess(tokeninfo.getOpenId(), tokeninfo.getUserId());
                        }
                    } else {
                        if (callback != null)
                            callback.onError(-1);
                    }
                }
            } else { // 登陆失败
                if (callback != null) callback.onError(mResponse.getState());
            }
        } else {
            if (callback != null) callback.onError(-2);
        }
    }

    /**
     * 通过原来的登录方式去登录（默认使用新的登录方式）
     *
     * @param openId
     * @return
     */
    @Deprecated
    public static LoginResult ThirdPartyLogin(String openId) {

        // Unlike login, this returns its outcome instead of using a callback. State -1 means no
        // response, a failed response carries the server message, and tokenInfo is set only when
        // an access token came back.
        LoginResult loginResult = new LoginResult();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", openId);
        ApiResponse mResponse = MusicSdk.queryMusic("account.oauth", params);
        if (mResponse != null) {
            loginResult.setState(mResponse.getState());
            if (mResponse.isResponseValid()) { // 登陆成功
                if (mResponse.getData() != null) {
                    TokenInfo tokeninfo = new GsonParser<TokenInfo>(TokenInfo.class).parse(mResponse.getData());
                    if (tokeninfo != null && !TextUtils.isEmpty(tokeninfo.getAccessToken())) {

                        // The open id is always recorded as "NONE" here, the value that isLogin
                        // treats as logged out.
                        MusicSdk.storeToken(tokeninfo.getAccessToken(), tokeninfo.getRefreshToken(), tokeninfo.getAccessExpires(),
                                String.valueOf(tokeninfo.getUserId()), "NONE");
                        loginResult.setTokenInfo(tokeninfo);
                    }
                }
            } else { // 登陆失败
                loginResult.setMessage(mResponse.getMessage());
            }
        } else {
            loginResult.setState(-1);
        }

        return loginResult;
    }

    /**
     * 开发者账号绑定虾米账号
     *
     * @param context
     * @param token
     */
    public static void bind(Context context, String token, XMLoginConfig config) {
        // Does nothing without a context. The token and layout config travel as intent extras,
        // which XMLoginActivity reads in onCreate.
        if (context != null) {
            Intent intent = new Intent(context, XMLoginActivity.class);
            intent.putExtra(XMLoginActivity.CONFIG, config);
            intent.putExtra(XMLoginActivity.TOKEN, token);
            context.startActivity(intent);
        }
    }

    /**
     * Maps the song fields onto TagParser field names, with disc and track turned into strings,
     * and always writes the cover as PNG. Returns false without writing when no image bytes are
     * given.
     */
    public static boolean writeFileTags(String path, LocalSongTag tag, byte[] byteArray) {
        HashMap<String, String> newTagMap = new HashMap();
        newTagMap.put(TagParser.FiledName.TITLE.name(), tag.getSongName());
        newTagMap.put(TagParser.FiledName.SINGER.name(), tag.getSingers());
        newTagMap.put(TagParser.FiledName.ALBUM.name(), tag.getAlbumName());
        newTagMap.put(TagParser.FiledName.ARTIST.name(), tag.getArtistName());
        newTagMap.put(TagParser.FiledName.DISC.name(), String.valueOf(tag.getCdSerial()));
        newTagMap.put(TagParser.FiledName.TRACK.name(), String.valueOf(tag.getTrack()));
        if (byteArray == null) {
            Log.e("XiamiSDK", "writeFileTags: byteArray is null");
            return false;
        }
        return writeFileTags(path, newTagMap, byteArray, "image/png");
    }

    /**
     * 修改文件中的标签信息
     *
     * @param path
     * @param tags
     * @param byteArray
     * @param imageMimeType
     * @return
     */
    public static boolean writeFileTags(String path, Map<String, String> tags, byte[] byteArray, String imageMimeType) {
        // Returns whatever TagUtil reports for the write.
        return TagUtil.writeFileTags(path, tags, byteArray, imageMimeType);
    }

    /**
     * 读取文件中的标签信息
     *
     * @param path
     * @return
     */
    public static Map<String, String> readFileTags(String path) {
        // Returns null for a missing file before TagUtil is touched, so callers must handle null.
        File file = new File(path);
        if (!file.exists()) {
            Log.e("XiamiSDK", "readFileTags, file not exists");
            return null;
        }
        return TagUtil.readFileTags(path);
    }


    /**
     * 读取文件中的图片信息
     *
     * @param path
     * @param bitmapOption bitmap读取参数
     * @return
     */
    public static Bitmap readAPIC(String path, BitmapFactory.Options bitmapOption) {
        // Same missing-file check as readFileTags; the options are passed on for decoding the
        // embedded picture.
        File file = new File(path);
        if (!file.exists()) {
            Log.e("XiamiSDK", "readAPIC, file not exists");
            return null;
        }
        return TagUtil.readAPIC(path, bitmapOption);
    }


    /**
     * 设置host
     * @param host
     */
    public static void setApiHost(String host) {
        ApiConfig.API_HOST = host;
        OAuthApiClient.API_ENDPOINT = "https://" + ApiConfig.API_HOST + "/api";
        OAuthApiClient.ENDPOINT = "https://" + ApiConfig.API_HOST + "/sdk";
        OAuthApiClient.TOKEN_URL = "https://" + ApiConfig.API_HOST + "/api/oauth2/token";
    }

    /**
     * Enable Log
     * 是否打印SDK内部日志
     * @param enable
     */
    public static void enableLog(boolean enable) {
        MusicSdk.enableLog(enable);
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Clearing the stored login is left entirely to MusicSdk.delete.
        MusicSdk.delete();
    }

    /**
     * 使用业务提供的参数发起请求
     *
     * @param method method
     * @param jsonString 请求参数
     * @return 返回的json字符串
     * @throws NoSuchAlgorithmException NoSuchAlgorithmException
     * @throws IOException IOException
     * @throws AuthExpiredException AuthExpiredException
     * @throws ResponseErrorException ResponseErrorException
     */
    public static String xiamiSDKRequest(String method, HashMap<String, Object> params) throws NoSuchAlgorithmException, IOException,
            AuthExpiredException, ResponseErrorException{
        // Sends the caller's method and params unchanged and returns the raw JSON text. Auth and
        // response failures come back as the declared exceptions, not as state codes.
        return MusicSdk.queryMusicJsonString(method, params);
    }
}
