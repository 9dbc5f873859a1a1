/*
 * Covers the music SDK's account against a StandInServer shared by both tests. The first test
 * follows an unbound token through login's bind callback, the page XiamiSDK.bind opens, and a form
 * login. After logout, the same token logs in directly as user 1001. The second test gets a token
 * via the server's login form and account.sdk-login, and stores it with 0 as its third argument.
 * The next request then replaces the access token. Storing the old, already-spent refresh token
 * again makes the following request throw AuthExpiredException.
 */
package com.selvanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.selvanix.api.MusicSdk;
import com.selvanix.api.parser.GsonParser;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.util.CipherHelper;
import com.selvanix.sdk.account.ILoginCallback;
import com.selvanix.sdk.account.XMLoginActivity;
import com.selvanix.sdk.entities.TokenInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The music SDK's account: token login, binding on the login page, the session, token refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicLoginTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0).useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void unboundTokenBindsOnTheLoginPageThenLogsInDirectly() throws Exception {
        MusicTestSupport.initSdk();
        // Callbacks are appended in the order they run, so one string comparison checks both which
        // ran and in what sequence.
        final StringBuilder calls = new StringBuilder();
        ILoginCallback callback = new ILoginCallback() {
            public void onBindAccount(String openId, long userId) { calls.append("bind;"); }
            public void onLoginSuccess(String openId, long userId) { calls.append("login ").append(userId).append(';'); }
            public void onError(int result) { calls.append("error ").append(result).append(';'); }
        };
        XiamiSDK.login("app-user-1", callback);
        // A token not yet bound reaches only onBindAccount, and no session exists yet.
        assertEquals("bind;", calls.toString());

        Activity caller = Robolectric.setupActivity(Activity.class);
        XiamiSDK.bind(caller, "app-user-1", null);
        XMLoginActivity page = Robolectric.buildActivity(XMLoginActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView view = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Once the page is set up, CookieManager must be accepting cookies.
        assertTrue(CookieManager.getInstance().acceptCookie());
        MusicTestSupport.logInOnPage(view, "music_user", "music_pass");
        assertTrue(XiamiSDK.isLogin());
        // A successful login on the page finishes XMLoginActivity by itself.
        assertTrue(page.isFinishing());

        XiamiSDK.logout();
        assertFalse(XiamiSDK.isLogin());
        XiamiSDK.login("app-user-1", callback);
        // The binding made on the page outlasts logout: the same token now goes straight to
        // onLoginSuccess with user 1001, after the earlier "bind;".
        assertEquals("bind;login 1001;", calls.toString());
        assertTrue(XiamiSDK.isLogin());
    }

    @Test
    public void expiredTokenIsRefreshedAndAUsedRefreshTokenEndsTheSession() throws Exception {
        MusicTestSupport.initSdk();
        // The token is bound to an account on the server's login form first, so account.sdk-login
        // returns token data instead of asking to bind.
        MusicTestSupport.http("http://openlogin.selvanix.com/login",
                "api_key=" + MusicTestSupport.KEY + "&token=app-user-2&account=listener&password=listen123");
        Map<String, Object> params = new HashMap<>();
        params.put("token", "app-user-2");
        TokenInfo t = new GsonParser<>(TokenInfo.class).parse(MusicSdk.queryMusic("account.sdk-login", params).getData());
        String userId = String.valueOf(t.getUserId());
        MusicSdk.storeToken(t.getAccessToken(), t.getRefreshToken(), 0, userId, t.getOpenId());

        assertEquals(0, MusicApiTest.request("search.songs", "key", "夜航船").get("state").getAsInt());
        // The SDK keeps the access token encrypted in the boas_user_auth preferences. Decrypting
        // it and finding a different value shows the search renewed the token.
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("boas_user_auth", 0).getString("access_token", null);
        assertNotEquals(t.getAccessToken(), new CipherHelper().decrypt(stored));

        // This puts back a refresh token that the renewal above already spent, so the next request
        // cannot renew the session.
        MusicSdk.storeToken(t.getAccessToken(), t.getRefreshToken(), 0, userId, t.getOpenId());
        try {
            MusicApiTest.request("search.songs", "key", "夜航船");
            fail("a used refresh token must end the session");
        } catch (AuthExpiredException expected) {
        }
    }
}
