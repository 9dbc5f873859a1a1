/*
 * Shared constants for the xlife code: callback type codes, two web-activity exit types, string
 * keys for bundles and settings, option names, and the name of the preferences file that
 * DebugManager and IdentityManager read and write.
 */
package com.baidu.xlife.bean;

public class Constant {

    // 回调类型
    public final static int CODE_ON_PRE_EXECUTE = 0x01;
    /**
     * The callback codes are 0x01 to 0x04. They are kept distinct so a receiver can switch on
     * them.
     */
    public final static int CODE_ON_ERROR = 0x02;
    public final static int CODE_ON_UPDATE = 0x03;
    public final static int CODE_ON_FINISH = 0x04;
    // webactivity退出类型
    public final static int TYPE_WEBACTIVITY_CLOSE = 101;
    /**
     * The exit types start at 101, so they never collide with the callback codes 0x01 to 0x04.
     */
    public final static int TYPE_WEBACTIVITY_HOOK_EXIT = 102;

    /**
     * Plain string keys. Any code that writes one of these keys and any code that reads it must
     * use the same constant, or the lookup silently misses.
     */
    public final static String KEY_VIEW_ID = "viewId";
    public final static String KEY_LAYOUT_ID = "layoutId";
    public final static String KEY_CONFIG_ITEM = "configItem";
    public final static String KEY_ANIM_ID = "animId";
    public final static String KEY_STATUSBAR_ALPHA = "statusBarAlpha";
    public final static String KEY_WEBACTIVITY_EXIT_TYPE = "webactivity_exit_type";
    public final static String KEY_ENGINE_START_WEBACTIVITY = "engineStartWebActivity";
    public final static String KEY_HEIGHT = "height";
    public final static String KEY_WIDTH = "width";
    public final static String KEY_GRAVITY = "gravity";
    public final static String KEY_OPEN = "open";
    public final static String KEY_STATUSBAR_RESOURCE_ID = "statusBarTintResourceID";
    public final static String KEY_SHOW_ERROR_HTML = "showErrorHtml";
    public final static String KEY_DRAWABLE_RESOURCE = "drawableResource";

    /**
     * MovieTypeEnum has two values with no fields or behaviour of their own.
     */
    public static enum MovieTypeEnum {
        ON_SHOW, UP_COME
    }

    public final static String XLIFE_JUMP_HTML = "xlifeJump.html";
    /**
     * Used as the preferences file name for every persisted value in DebugManager and
     * IdentityManager.
     */
    public static final String XLIFE = "xlife";
    public final static String OPTION_STATUS_BAR = "status_bar";
    public final static String OPTION_HTML_PROGRESS_BAR = "xlife_html_progress_bar";
    public final static String OPTION_HTML_LOAD_DIALOG = "xlife_html_loading_dialog";
    public final static String OPTION_WEBACTIVITY_LOAD_DIALOG = "xlife_web_activity_load_dialog";
    public final static String OPTION_HTML_QUICK_EXIT_VIEW = "xlife_html_quick_exit_view";
    /**
     * Holds only the scheme prefix. It carries no path.
     */
    public final static String XLIFE_JUMP_HTML_PREFIX = "file://";
    public static final String DATA_TYPE = "data_type";
    public static final String REQUEST_ID = "request_id";
    public static final String SIGN = "sign";
    public static final String CATEGORY_KEY = "category_key";
    public static final String XLIFE_JUMP_HTML_HOOK = "xlife_jump";

}
