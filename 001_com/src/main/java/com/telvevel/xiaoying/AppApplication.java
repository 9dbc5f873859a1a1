/*
 * Starts xUtils and Fresco once per process and exposes the application through a static instance.
 * Getters and setters backed by preferences hold the user id, the chosen role picture and the
 * switches for the messaging assistant, while the screen size is kept only in memory. A single
 * static Gson and a single DaoConfig are shared, so every caller works with the same serializer
 * and the same database settings.
 */
package com.telvevel.xiaoying;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.telvevel.xiaoying.Functions.settings.Feedback.FeedbackMessage;
import com.telvevel.xiaoying.Utils.PreferencesUtils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The application: sets up xUtils (HTTP and the local database) and Fresco, and keeps what every
 * screen shares: the user id, the screen size, the robot's look and the WeChat assistant switches.
 */
public class AppApplication extends Application {

    public static final String KEY_USER_ID = "userId";
    private static final String KEY_WX_CHAT = "WXChat";
    private static final String KEY_WX_USE_TAIL = "WXUseTail";
    private static final String KEY_WX_TAIL_MSG = "WXTailMsg";

    /**
     * Set in onCreate. getInstance returns null before that, and the static WX methods then fail
     * because they dereference it.
     */
    private static AppApplication instance;
    private static final Gson GSON = new Gson();
    /**
     * Every caller passes this same config, so all of them open xiaoying.db at version 1.
     */
    private static final DbManager.DaoConfig DAO_CONFIG = new DbManager.DaoConfig()
            .setDbName("xiaoying.db")
            .setDbVersion(1);

    private PreferencesUtils preferencesUtils;
    /**
     * Screen size lives only in memory. It is 0 until a screen calls the setters and is lost when
     * the process ends.
     */
    private int screenWidth;
    private int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first, so anything later in startup that calls getInstance gets this
        // object.
        instance = this;
        x.Ext.init(this);
        Fresco.initialize(this);
        // preferencesUtils is null until this line, so no preference getter or setter may run
        // before onCreate.
        preferencesUtils = new PreferencesUtils(this);
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static Gson gson() {
        return GSON;
    }

    /**
     * Returns the same shared instance as the static gson().
     */
    public Gson getGson() {
        return GSON;
    }

    public static DbManager.DaoConfig getDaoConfig() {
        return DAO_CONFIG;
    }

    public PreferencesUtils getPreferencesUtils() {
        return preferencesUtils;
    }

    /** The signed-up user's id, "" before sign-up. */
    public String getUserId_2() {
        return preferencesUtils.getString(KEY_USER_ID);
    }

    public void setUserId(String userId) {
        preferencesUtils.setString(KEY_USER_ID, userId);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /** The head picture of the robot look the user chose (pref "roleId"), the first one if none. */
    public int getXiaoyingRole() {
        // Values 2 to 13 pick the matching picture, and any other value falls to ic_role1. For
        // example, roleId 5 gives ic_role5.
        switch (preferencesUtils.getInt("roleId")) {
            case 2: return R.drawable.ic_role2;
            case 3: return R.drawable.ic_role3;
            case 4: return R.drawable.ic_role4;
            case 5: return R.drawable.ic_role5;
            case 6: return R.drawable.ic_role6;
            case 7: return R.drawable.ic_role7;
            case 8: return R.drawable.ic_role8;
            case 9: return R.drawable.ic_role9;
            case 10: return R.drawable.ic_role10;
            case 11: return R.drawable.ic_role11;
            case 12: return R.drawable.ic_role12;
            case 13: return R.drawable.ic_role13;
            default: return R.drawable.ic_role1;
        }
    }

    /** Count of the user's feedback replies not yet read (status 1). */
    public int unReadFeedback(String uid) {
        try {
            // count() returns a long, which is cast to int. A database error is printed and counts
            // as 0.
            return (int) x.getDb(DAO_CONFIG).selector(FeedbackMessage.class)
                    .where("uid", "=", uid).and("status", "=", 1).count();
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean getWXChat() {
        // Stored as 1 or 0 in an int preference, and any value other than 1 reads as off. The same
        // pattern applies to WXUseTail below.
        return instance.preferencesUtils.getInt(KEY_WX_CHAT) == 1;
    }

    public static void setWXChat(boolean on) {
        instance.preferencesUtils.setInt(KEY_WX_CHAT, on ? 1 : 0);
    }

    public boolean isWXUseTail() {
        return preferencesUtils.getInt(KEY_WX_USE_TAIL) == 1;
    }

    public void setWXUseTail(boolean useTail) {
        preferencesUtils.setInt(KEY_WX_USE_TAIL, useTail ? 1 : 0);
    }

    public String getWxTailMsg() {
        return preferencesUtils.getString(KEY_WX_TAIL_MSG);
    }

    public void setWxTailMsg(String msg) {
        preferencesUtils.setString(KEY_WX_TAIL_MSG, msg);
    }
}
