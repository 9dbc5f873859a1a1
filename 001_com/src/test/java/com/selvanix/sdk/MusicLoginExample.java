/*
 * Walks the music SDK's public calls in the order an app makes them, printing each result instead
 * of asserting. It makes a signed search, then a token login whose bind callback opens the login
 * page through XiamiSDK.bind. A login is posted on that page, isLogin is printed before and after
 * logout, and a play is tracked. The page is a real XMLoginActivity built from the Intent that
 * bind started. MusicTestSupport.logInOnPage does the web engine's part of submitting its form.
 */
package com.selvanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvanix.sdk.account.ILoginCallback;
import com.selvanix.sdk.account.XMLoginActivity;
import com.selvanix.sdk.entities.TrackSong;
import com.selvanix.sdk.utils.UTUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The music SDK's caller, and no more: init, a signed search, token login that asks to bind, the login page
 * (logged in as music_user / music_pass), isLogin, logout, a play tracked. Not a test: run it with
 * mvn -B -o test -pl 001_com -am -Dtest=MusicLoginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicLoginExample {
    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0).useAsProxy();
        // Sends android.util.Log output to standard out, so the SDK's log lines appear between the
        // prints.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        XiamiSDK.init(app, "YOUR_XIAMI_APP_KEY", "YOUR_XIAMI_APP_SECRET");
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", "晴天的风");
        System.out.println("search.songs: " + XiamiSDK.xiamiSDKRequest("search.songs", params));

        final Activity caller = Robolectric.setupActivity(Activity.class);
        // The callbacks run before login returns (MusicLoginTest checks this), so the bind Intent
        // is already queued on caller when the next lines read it.
        XiamiSDK.login("app-user-1", new ILoginCallback() {
            public void onBindAccount(String openId, long userId) {
                System.out.println("login: bind first");
                XiamiSDK.bind(caller, "app-user-1", null);
            }
            public void onLoginSuccess(String openId, long userId) { System.out.println("login: user " + userId); }
            public void onError(int result) { System.out.println("login: error " + result); }
        });
        // getNextStartedActivity returns the Intent bind started, so XMLoginActivity is built
        // exactly as the SDK asked for it.
        XMLoginActivity page = Robolectric.buildActivity(XMLoginActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The WebView is taken as the first child of the first child of the content frame. This
        // depends on XMLoginActivity's layout: a different layout gives a ClassCastException or
        // NullPointerException here.
        WebView view = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        System.out.println("login page: " + shadowOf(view).getLastLoadedUrl());
        MusicTestSupport.logInOnPage(view, "music_user", "music_pass");
        System.out.println("isLogin: " + XiamiSDK.isLogin() + ", login page closed: " + page.isFinishing());
        XiamiSDK.logout();
        System.out.println("after logout, isLogin: " + XiamiSDK.isLogin());

        UTUtil.init(app);
        UTUtil.trackPlay(new TrackSong("102", "晴天的风", "林远", false), "online", 198000);
        server.stop();
    }
}
