/*
 * Walks a new user through the launch screens, building each one from the intent the previous
 * screen started, then signs the same phone in again. A StandInServer started per test answers the
 * profile calls, and ProfileRoutes reads back the SMS codes it sent and the profile it kept.
 * answer focuses, fills and submits the input on the ask screen, and next takes the next started
 * intent and checks its target class. A second test checks that an unknown phone gets a toast
 * while the login screen stays open.
 */
package com.telvevel.xiaoying.Functions.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Functions.face_scanning.FaceScanningActivity;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.person_info.MiAccountInfoActivity;
import com.telvevel.xiaoying.MediaHost;
import com.telvevel.xiaoying.Models.StringMessage;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.xutils.x;

import java.io.File;
import java.util.Map;

import standin.server.ProfileRoutes;
import standin.server.StandInServer;

import static com.telvevel.xiaoying.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Onboarding: look, name, sex, birthday and phone with its SMS code, then signing in by phone. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private static final String PHONE = "13812345678";
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0).useAsProxy();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Waits for a new SMS code the server sent to reach the screen. */
    static String code(String phone, String old) throws InterruptedException {
        // The code must differ from old, so passing null accepts the first code, while passing the
        // previous code waits for a new one.
        await(() -> ProfileRoutes.codeSentTo(phone) != null && !ProfileRoutes.codeSentTo(phone).equals(old));
        // After the server has the code, 25 rounds of idling the main looper with 20 ms sleeps
        // (about 500 ms in all) give the reply time to show on the screen.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ProfileRoutes.codeSentTo(phone);
    }

    private static Intent next(Activity a, Class<?> expected) {
        // Takes the next started intent off the queue and fails unless it targets the expected
        // class.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    private static void answer(Activity a, String text) {
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.activity_ask_user_et_value));
        ((EditText) a.findViewById(R.id.activity_ask_user_et_value)).setText(text);
        a.findViewById(R.id.activity_ask_user_bt_complete).performClick();
    }

    private static String lastLine(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.activity_ask_user_lv_msg);
        // The last item of the ask screen's message list must be a StringMessage.
        return ((StringMessage) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1)).getMessage();
    }

    @Test
    public void aNewUserAnswersTheQuestionsAndSignsUpWithTheSmsCodeThenSignsInByPhone() throws Exception {
        MediaHost.devices();
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // the greeting shipped with the app plays
        assertEquals(DataSource.toDataSource(index, Uri.fromFile(new File(Constants.buildFilesPath() + "index_xiaoying.wav"))),
                shadowOf(MediaHost.players.get(MediaHost.players.size() - 1)).getDataSource());
        index.findViewById(R.id.activity_index_bt_launch).performClick();
        Activity role = Robolectric.buildActivity(SelectRoleActivity.class, next(index, SelectRoleActivity.class)).setup().get();
        // Picking the second role must store roleId 2 in preferences.
        role.findViewById(R.id.activity_select_role_iv_role2).performClick();
        role.findViewById(R.id.activity_select_role_bt_complete).performClick();
        assertEquals(2, new PreferencesUtils(role).getInt("roleId"));

        Activity ask = Robolectric.buildActivity(AskUserActivity.class, next(role, AskUserActivity.class)).setup().get();
        answer(ask, "小明");
        ask.findViewById(R.id.activity_ask_user_bt_man).performClick();
        // The date button's answer appears as the sixth item, index 5, of the message list.
        ask.findViewById(R.id.activity_ask_user_bt_date).performClick();
        assertEquals("1995-06-15", ((StringMessage) ((ListView) ask.findViewById(R.id.activity_ask_user_lv_msg))
                .getAdapter().getItem(5)).getMessage());
        // This answer must lead the screen to the SMS-code prompt checked on the next line.
        answer(ask, "1234");
        assertEquals("会下发验证码给你的手机", lastLine(ask));
        answer(ask, PHONE);
        // This button makes the server send a code, which code then reads back.
        ask.findViewById(R.id.activity_ask_user_bt_right).performClick();
        String code = code(PHONE, null);
        answer(ask, "0000");
        // A wrong code must show the toast and leave the screen waiting for another try.
        assertEquals("您输入的验证码不正确", ShadowToast.getTextOfLatestToast());
        answer(ask, code);
        // The right code finishes the ask screen, and only then is its next intent read.
        await(ask::isFinishing);
        // the head scan opens; skipping it leads to the main page
        Activity scan = Robolectric.buildActivity(FaceScanningActivity.class, next(ask, FaceScanningActivity.class)).create().get();
        // Only create runs on the scan screen, not the full setup, and it must not finish on its
        // own.
        assertFalse(scan.isFinishing());
        scan.findViewById(R.id.avoid_face_scanning).performClick();
        next(scan, MainPageActivity.class);

        String id = AppApplication.getInstance().getUserId_2();
        Map<String, String> kept = ProfileRoutes.user(id);
        // The server's kept profile must hold what was answered, with the birthday stored as
        // digits only and the role as the text 2.
        assertEquals(PHONE, kept.get("phone"));
        assertEquals("小明", kept.get("nickname"));
        assertEquals("19950615", kept.get("birthday"));
        assertEquals("2", kept.get("role"));
        // The sex is checked in the app's local xUtils database, by the user row that has this
        // phone.
        User user = x.getDb(AppApplication.getDaoConfig()).selector(User.class).where("phone", "=", PHONE).findFirst();
        assertEquals("男", user.getSex());

        // the same phone signs in on a fresh start
        AppApplication.getInstance().setUserId("");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_et_phone)).setText(PHONE);
        login.findViewById(R.id.activity_login_bt_code).performClick();
        ((EditText) login.findViewById(R.id.activity_login_et_code)).setText(code(PHONE, code));
        login.findViewById(R.id.activity_login_bt_launch).performClick();
        await(login::isFinishing);
        next(login, MainPageActivity.class);
        // Signing in must bring back the same user id that sign-up created.
        assertEquals(id, AppApplication.getInstance().getUserId_2());
    }

    @Test
    public void anUnknownPhoneCannotSignInAndTheXiaomiScreensStayClosedOnThisChannel() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_et_phone)).setText("13900001111");
        login.findViewById(R.id.activity_login_bt_code).performClick();
        ((EditText) login.findViewById(R.id.activity_login_et_code)).setText(code("13900001111", null));
        login.findViewById(R.id.activity_login_bt_launch).performClick();
        // The toast arrives only after the server replies, so it is waited for rather than read at
        // once.
        await(() -> "该用户未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());

        // The account-info screen must finish as soon as it is set up.
        assertTrue(Robolectric.buildActivity(MiAccountInfoActivity.class).setup().get().isFinishing());
    }
}
