/*
 * Signs up a new user by running the splash screen against the StandInServer, then checks the
 * profile editing screens: nickname, sex, head image, level-up dialogs, log out and the tag
 * picker. Every test uses the id captured at sign-up. Each compares the local xUtils database,
 * preferences or views with what ProfileRoutes reports the server holds. The MediaHost
 * NativeMemory shadow is installed for every test through @Config.
 */
package com.telvevel.xiaoying.Functions.person_info;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Functions.launch.IndexActivity;
import com.telvevel.xiaoying.Functions.launch.SplashActivity;
import com.telvevel.xiaoying.Functions.level.LevelUtilsImp;
import com.telvevel.xiaoying.Functions.level.ManUpgradeFragment;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.MediaHost;
import com.telvevel.xiaoying.Models.User;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Utils.DensityUtils;
import com.telvevel.xiaoying.Utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import standin.server.ProfileRoutes;
import standin.server.StandInServer;

import static com.telvevel.xiaoying.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the splash's sign-up, editing the profile: the nickname is saved on the device and on the server
 * and shown in My info; head image; sex and level-up; the tag rules of PropertyActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaHost.NativeMemory.class)
public class ProfileEditTest {
    private StandInServer server;
    /**
     * The id generated at sign-up; it is the key for both local and server lookups.
     */
    private String userId;

    @Before
    public void signUp() throws Throwable {
        server = StandInServer.start(0).useAsProxy();
        // Building the splash starts sign-up. One second of looper time lets its delayed steps
        // run, and the await then waits for the splash to finish.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(splash::isFinishing);
        // The splash must hand over to the main page, which shows that sign-up completed.
        assertEquals(MainPageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        userId = AppApplication.getInstance().getUserId_2();
        // Storage permissions are granted only after sign-up, so the later screens can read and
        // write files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Opens the edit screen in nickname mode, saves through the toolbar and waits for the screen
     * to close. The name must then appear in three places: the local User record whose phone
     * equals the id, the server profile, and the success toast. It is called twice in a row, so
     * the second call checks that a rename overwrites the first everywhere.
     */
    private void rename(String name) throws Exception {
        final UpdateUserActivity a = Robolectric.buildActivity(UpdateUserActivity.class,
                new Intent().putExtra("mode", UpdateUserActivity.TO_NICKNAME)).setup().get();
        ((EditText) a.findViewById(R.id.update_user_nickname_et)).setText(name);
        a.findViewById(R.id.toolbar_ok).performClick();
        await(a::isFinishing);
        User user = x.getDb(AppApplication.getDaoConfig()).selector(User.class).where("phone", "=", userId).findFirst();
        assertEquals(name, user.getNickName());
        assertEquals(name, ProfileRoutes.user(userId).get("nickname"));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewNicknameIsSavedOnTheDeviceAndTheServerAndShownInMyInfo() throws Exception {
        // Sign-up must also have stored the user id as the alias in the push library's
        // preferences.
        assertEquals(userId, RuntimeEnvironment.getApplication().getSharedPreferences("jpush_standin", 0)
                .getString("alias", null));
        rename("小明");
        rename("阿花");
        // My info is built after both renames, so it must show the second name.
        Activity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("阿花", ((TextView) info.findViewById(R.id.my_info_name_tv)).getText().toString());
    }

    @Test
    public void logOutClearsTheUserAndOpensTheOnboarding() {
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        info.findViewById(R.id.my_info_log_out_bt).performClick();
        // Log out finishes the screen at once, leaves the stored user id empty and starts the
        // onboarding screen.
        assertTrue(info.isFinishing());
        assertEquals("", AppApplication.getInstance().getUserId_2());
        assertEquals(IndexActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoBecomesTheRoundHeadImageKeptOnTheDeviceAndUploaded() throws Exception {
        // Camera permission is added only in this test. The native graphics mode on the method
        // makes JPEG encoding and decoding real, which the size checks need.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        info.findViewById(R.id.my_info_avatar_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The avatar tap shows a chooser dialog fragment tagged with the activity's name; the idle
        // above lets it attach.
        android.app.DialogFragment chooser = (android.app.DialogFragment) info.getFragmentManager().findFragmentByTag("MyInfoActivity");
        chooser.getDialog().findViewById(R.id.change_avatar_take_photo_tv).performClick();
        // Taking a photo starts a camera intent whose output must be a content URI. The test
        // writes a 300 x 200 JPEG there itself and then delivers RESULT_OK, playing the camera's
        // part.
        Intent camera = shadowOf(info).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        try (OutputStream os = info.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload happens after the result is handled, so the server's bytes are awaited before
        // they are decoded.
        await(() -> ProfileRoutes.headImage(userId) != null);
        Bitmap head = BitmapFactory.decodeByteArray(ProfileRoutes.headImage(userId), 0, ProfileRoutes.headImage(userId).length);
        // The uploaded head must be square at 144 dp whatever the photo's 300 x 200 shape; for
        // example, at density 2 both sides are 288 px.
        int size = DensityUtils.dip2px(info, 144);
        assertEquals(size, head.getWidth());
        assertEquals(size, head.getHeight());
        // A PNG named after the user id must also be kept under the head image path.
        assertTrue(new File(Constants.buildHeadImagePath() + userId + ".png").exists());
        SimpleDraweeView avatar = (SimpleDraweeView) info.findViewById(R.id.my_info_avatar_iv);
        // The drawee view loads its image asynchronously, so hasImage is awaited.
        await(avatar.getHierarchy()::hasImage);
    }

    @Test
    public void aHigherLevelShowsItsUpgradeOnceAndMyInfoShowsTheLevel() throws Exception {
        UpdateUserActivity sex = Robolectric.buildActivity(UpdateUserActivity.class,
                new Intent().putExtra("mode", UpdateUserActivity.TO_SEX)).setup().get();
        // Tapping the male row must show its check mark before the save, and the server must then
        // hold 男.
        sex.findViewById(R.id.update_user_man_ll).performClick();
        assertEquals(View.VISIBLE, sex.findViewById(R.id.update_user_man_iv).getVisibility());
        sex.findViewById(R.id.toolbar_ok).performClick();
        await(sex::isFinishing);
        assertEquals("男", ProfileRoutes.user(userId).get("sex"));

        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Tied to My info, so any upgrade dialog lands in that activity's support fragment
        // manager.
        LevelUtilsImp level = new LevelUtilsImp(info);
        level.checkLevelUp("L1", 10);
        // Checking L1 and then L3 back to back must leave exactly one dialog, the one for L3 with
        // three stars.
        level.checkLevelUp("L3", 40);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = info.getSupportFragmentManager().getFragments();
        assertEquals(1, shown.size());
        ManUpgradeFragment upgrade = (ManUpgradeFragment) shown.get(0);
        Dialog dialog = upgrade.getDialog();
        assertEquals("L3", ((TextView) dialog.findViewById(R.id.dialog_man_upgrade_tv_level)).getText().toString());
        assertEquals(3, ((ViewGroup) dialog.findViewById(R.id.dialog_man_upgrade_ll_stars)).getChildCount());
        dialog.findViewById(R.id.dialog_man_upgrade_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the dialog is closed, checking the same L3 again with more points shows nothing,
        // so each level's upgrade is shown only once.
        level.checkLevelUp("L3", 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.getSupportFragmentManager().getFragments().isEmpty());

        // A new My info screen must read the stored level back into its label and image.
        info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("L3", ((TextView) info.findViewById(R.id.activity_my_info_tv_level)).getText().toString());
        assertEquals(R.drawable.man_lv2, shadowOf(((ImageView) info.findViewById(R.id.activity_my_info_iv_level))
                .getDrawable()).getCreatedFromResId());
    }

    /**
     * Assumes the child at index is a CheckBox; otherwise the cast throws.
     */
    private static void check(PropertyActivity a, int groupId, int index) {
        ((CheckBox) ((ViewGroup) a.findViewById(groupId)).getChildAt(index)).setChecked(true);
    }

    @Test
    public void tagsNeedGroupsTwoToSevenAndAtMostFifteen() throws Exception {
        PropertyActivity a = Robolectric.buildActivity(PropertyActivity.class).setup().get();
        int[] groups = {R.id.property_ll_one, R.id.property_ll_two, R.id.property_ll_three, R.id.property_ll_four,
                R.id.property_ll_five, R.id.property_ll_six, R.id.property_ll_seven};
        // Every group but the fourth gets one tag, so the save must stop with the toast about
        // group four.
        for (int g : groups) {
            if (g != R.id.property_ll_four) {
                check(a, g, 0);
            }
        }
        a.findViewById(R.id.toolbar_ok).performClick();
        assertEquals("第4项至少要选择一个哦!", ShadowToast.getTextOfLatestToast());

        // Checking every box goes past the limit. The max hint shows, the screen stays open and
        // nothing is sent, so the server still has no tag.
        for (int g : groups) {
            ViewGroup group = (ViewGroup) a.findViewById(g);
            for (int i = 0; i < group.getChildCount(); i++) {
                check(a, g, i);
            }
        }
        a.findViewById(R.id.toolbar_ok).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.property_tv_max).getVisibility());
        assertFalse(a.isFinishing());
        assertNull(ProfileRoutes.user(userId).get("tag"));

        // A fresh screen drops the boxes checked above; one tag per group stays within the limit.
        a = Robolectric.buildActivity(PropertyActivity.class).setup().get();
        for (int g : groups) {
            check(a, g, 1);
        }
        a.findViewById(R.id.toolbar_ok).performClick();
        await(a::isFinishing);
        // Each saved tag is the box's label, a double dash and its group's zero-based index, with
        // tags comma-separated in group order. For example, the second box of the first group
        // gives 上班族--0.
        String tag = "上班族--0,安静--1,读书--2,摇滚--3,科幻--4,篮球--5,甜点--6";
        assertEquals(tag, new PreferencesUtils(a).getString("tag"));
        assertEquals(tag, ProfileRoutes.user(userId).get("tag"));
    }
}
