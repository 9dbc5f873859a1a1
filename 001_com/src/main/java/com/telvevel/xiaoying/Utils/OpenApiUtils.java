/*
 * Builds and sends POST requests to the open API through xUtils. Every request carries the app id
 * as a query parameter, and callers supply parameter maps keyed by the constants here, with
 * commands given by the Command enum's string form. The short form posts to
 * OpenApiConstants.BASE_URL with all parameters in the query string, either asynchronously or
 * blocking. The long form targets any URL, splits query and body parameters, can send multipart,
 * and applies the caller's timeout.
 */
package com.telvevel.xiaoying.Utils;

import com.telvevel.xiaoying.Constants.OpenApiConstants;

import java.io.File;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OpenApiUtils {
    /**
     * Shared instance, created by the first getInstance call.
     */
    private static OpenApiUtils instance = null;
    /**
     * Parameter names used as map keys; VOICE gets special handling in addRequestBodyParams.
     */
    public static final String APPID = "appid";
    public static final String CMD = "cmd";
    public static final String TEXT = "text";
    public static final String LOCATION = "location";
    public static final String USERID = "userid";
    public static final String VOICE = "voice";
    public static final String FILE = "file";
    public static final String IFORMAT = "iformat";
    public static final String OFORMAT = "oformat";
    public static final String NICKNAME = "nickname";
    public static final String BIRTHDAY = "birthday";
    public static final String SEX = "sex";
    public static final String APPSOURCE = "appSource";


    public static OpenApiUtils getInstance() {
        if (instance == null) {
            instance = new OpenApiUtils();
        }

        return instance;
    }

    /**
     * Asynchronous: xUtils invokes the callback once the request completes.
     */
    public void callOpenApi(Map<String, String> params, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = produceBaseRequestParams();
        addRequestParams(requestParams, params);

        x.http().post(requestParams, callback);
    }

    public void callOpenApi(String url, Map<String, String> paramsQuery,
    		Map<String, String> paramsBody, boolean isMultipart, int timeout, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.addQueryStringParameter(APPID, OpenApiConstants.AppId);
        // The timeout argument set below replaces this 60-second value, so the caller's value, in
        // milliseconds, is what applies.
        requestParams.setConnectTimeout(60 * 1000);
        addRequestParams(requestParams, paramsQuery);
        addRequestBodyParams(requestParams, paramsBody);
        // isMultipart decides whether the body is encoded as multipart form data.
        requestParams.setMultipart(isMultipart);
        
        // Change Time Out
        requestParams.setConnectTimeout(timeout);
        x.http().post(requestParams, callback);
    }

    /**
     * Shared starting point: BASE_URL, the appid query parameter, and a 60-second connect timeout.
     */
    public RequestParams produceBaseRequestParams() {
        RequestParams ret = new RequestParams(OpenApiConstants.BASE_URL);
        ret.addQueryStringParameter(APPID, OpenApiConstants.AppId);
        ret.setConnectTimeout(60 * 1000);
        return ret;
    }

    /**
     * query string
     * @param requestParams
     * @param param
     */
    public void addRequestParams(RequestParams requestParams, Map<String, String> param) {
        // A null map adds nothing; otherwise each entry becomes a query parameter, in the map's
        // iteration order.
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
    }
    
    /**
     * body parameters; a voice entry is sent as a file
     * 
     * @param requestParams
     * @param param
     */
    public void addRequestBodyParams(RequestParams requestParams, Map<String, String> param) {
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
            	// A voice entry's value is a local file path and is sent as a file part under the
            	// key "file" rather than "voice"; all other entries go as plain text fields.
            	if (entry.getKey().equals(VOICE)) {
            		final String path = entry.getValue();
            		File voiceFile = new File(path);
            		requestParams.addBodyParameter(FILE, voiceFile);
            	} else {
            		requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            	}
            }
        }
    }

    /**
     * Blocks the calling thread until the response arrives. Any failure is printed and returns "",
     * the same value as an empty body.
     */
    public String callOpenApiSync(Map<String, String> params) {
        String result = "";
        RequestParams requestParams = produceBaseRequestParams();
        addRequestParams(requestParams, params);

        try {
            result = x.http().postSync(requestParams, String.class);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return result;
    }

    /**
     * Command names whose toString gives the string sent to the API. For example, PICTURE sends
     * "image", PICTURE1 sends "picture", and FOOD sends "food_recommend".
     */
    public enum Command {
        REGISTER("register"),
        UPDATE_USER("updateUser"),
        GET_USERTABLE("getUserTable"),
        CHAT("chat"),
        VOICE("voice"),
        MUSICE("music"),
        SONG("song"),
        NEWS("news"),
        TAXI("taxi"),
        AUDIO("audio"),
        KUAIDI("kuaidi"),
        PICTURE("image"),
        PICTURE1("picture"),
        CONCERT("concert"),
        MOVIE("movie"),
        REMINDER("reminder"),
        TICKET("ticket"),
        COOKING("cooking"),
        STOCK("stock"),
        NBA("nba"),
        FOOD("food_recommend"),
        EXCHANGERAGE("exchangerate"),
        KNOWLEDGE("knowledge"),
        TRANSLATE("translate"),
        SCENARIO("scenario"),
        PHONECALL("phone_call"),
    	SENDMESSAGE("send_message"),
    	SENDMAIL("send_mail");

        private String cmd;

        Command(String command) {
            cmd = command;
        }

        /**
         * Returns the API string rather than the constant name, so Command.CHAT + "" yields
         * "chat".
         */
        @Override
        public String toString() {
            return cmd;
        }
    }

    /**
     * Input message type: text or url.
     */
    public enum TYPE {
        TEXT("text"),
        URL("url");

        private String mUrl;

        TYPE(String url) {
            mUrl = url;
        }

        /**
         * Returns "text" or "url" rather than the constant name.
         */
        @Override
        public String toString() {
            return mUrl;
        }
    }
}
