/*
 * Holds the server endpoint strings the app calls. A static initializer picks HOST from FLAVOR,
 * and every later HOST-based constant is built by concatenating paths onto it. Java initializes
 * static fields in textual order, so the static block must stay above every constant that reads
 * HOST. Moved above it, those constants would be built from a null HOST and begin with the text
 * "null". The voice, speech and policy constants are absolute strings and do not depend on HOST.
 */
package com.telvevel.xiaoying.Constants;

public class URLConstant {

    public static final int ENV_SETTING = 0;
    /**
     * FLAVOR is lower-cased before each comparison, so matching ignores case. With the current
     * value, neither named branch matches and the else branch sets HOST.
     */
    public static final String FLAVOR = "Yyb";
    public static final String VOICE_DETECT_INFO = "http://203.0.113.10:11805/speaker-verification-get";
    public static final String VOICE_DETECT = "http://203.0.113.10:11805/speaker-verification";
    public static final String TEXT_TO_SPEECH = "http://192.168.1.140:11803/text-to-speech";

    /**
     * HOST is public and non-final, but the derived constants copy its value once, at class
     * initialization. Reassigning HOST later changes none of them.
     */
    public static String HOST;

    static {
        // The first and last branches assign the same host. Only a FLAVOR that lower-cases to the
        // second name gets a different HOST.
        if (FLAVOR.toLowerCase().equals("emotibotinternal")) {
            HOST = "http://app-prod.example/";
        } else if (FLAVOR.toLowerCase().equals("fanhe")) {
            HOST = "http://partner.example:8009/";
        } else {
            HOST = "http://app-prod.example/";
        }
    }

    public static final String PRIVATE_POLICY = "http://docs.example/htmlmessage/app/protocol.html";
    /**
     * BASE_URL ends in a slash, so each endpoint below appends only a script name. For example,
     * LOGIN is HOST followed by "api/APP/checkLogin.php".
     */
    public static final String BASE_URL = HOST + "api/APP/";
    public static final String PIC_FIGHT = HOST + "doutu/";
    public static final String H5_URL = HOST + "htmlmessage/Telvevel_APP_WEB/";
    public static final String SHARE_BASE_URL = HOST + "htmlmessage/share/share.php";
    public static final String FILE_URL = HOST + "Files/AppImages/";
    /**
     * The HTML page constants build on H5_URL, which itself builds on HOST, so they must come
     * after H5_URL in the file.
     */
    public static final String HTML_SERVICE = H5_URL + "service.html";
    public static final String HTML_ABOUT = H5_URL + "about.html";

    public static final String LOGIN = BASE_URL + "checkLogin.php";
    public static final String FACE_SCANNING_REGISTER = BASE_URL + "uploadImage.php";
    public static final String FACE_SCANNING_LOGIN = BASE_URL + "checkFaceLogin.php";
    public static final String CHAT_CONNECTION = BASE_URL + "chat.php";
    public static final String FEEDBACK = BASE_URL + "userFeedBack.php";
    public static final String HEAD_UPLOAD = BASE_URL + "uploadHeadImage.php";
    public static final String HEAD_IMAGE_URI = HOST + "headimage/";
    public static final String REGISTER = BASE_URL + "register.php";
    public static final String CHECK_PHONE = BASE_URL + "checkPhone2.php";
    public static final String GET_AUTH = BASE_URL + "getAuth.php";
    public static final String CHECK_THIRD_ACCOUNT = BASE_URL + "checkAccountPhone.php";
    public static final String BIND_THIRD_ACCOUNT = BASE_URL + "setAccountPhone.php";
    /**
     * Unlike its neighbours, this endpoint adds a subdirectory under BASE_URL before the script
     * name.
     */
    public static final String UPLOAD_VOICE = BASE_URL + "AppVoice/uploadVoice.php";
    public static final String SET_CITY = BASE_URL + "setCity.php";
    public static final String GET_USER_INFO = BASE_URL + "getUserTable.php";
    public static final String UPDATE_USER = BASE_URL + "updateUser.php";
    public static final String GET_GREETING = BASE_URL + "getGreeting.php";
    /**
     * SHADOW_STORY, HEAD_IMAGE_URI and a few others are built from HOST directly rather than from
     * BASE_URL, so they sit outside the api/APP/ path.
     */
    public static final String SHADOW_STORY = HOST + "shadow/shadow.html";
    public static final String CLOTH_COMMET = BASE_URL + "getFashion.php";
    public static final String GET_BEAUTY_FIlTER = BASE_URL + "getBeautyFilter.php";
    public static final String GET_FACE_LANDMARK = BASE_URL + "getFaceLandmark.php";
    public static final String GET_PORNOGRAPHIC_FILTER = BASE_URL + "getPornographicFilter.php";
    public static final String GET_CARTON_CAMERA = BASE_URL + "getCartoonCamera.php";
    public static final String TELVEVEL_EYE1 = BASE_URL + "getEmotiEyE1.php";
    public static final String TELVEVEL_EYE2 = BASE_URL + "getEmotiEyE2.php";
    public static final String GET_FACE_SWAP1 = BASE_URL + "getFaceSwap1.php";
    public static final String GET_FACE_SWAP2 = BASE_URL + "getFaceSwap2.php";
    public static final String VERSION_URL = BASE_URL + "android_version.php";
    public static final String APK_DOWNLOAD = HOST + "/Files/App_download/";
    public static final String SET_TAG = BASE_URL + "setTag.php";
    public static final String SET_QUESTIONNAIRE = BASE_URL + "setQuestionnaire.php";
    public static final String GET_REMINDS = BASE_URL + "getFutureMessage.php";
    public static final String GET_STAR = BASE_URL + "getHoroscope.php";
    public static final String SET_CONSTELLATION = BASE_URL + "setConstellation.php";
    public static final String CHAT_FUNCTION = HOST + "Files/";
    public static final String GET_IP = BASE_URL + "getIps.php";
    public static final String SET_SHARE_IMG = BASE_URL + "setShareImg.php";
    public static final String FEEDBACK_URL = HOST + "FeedBack/FeedbackType.php";

}
