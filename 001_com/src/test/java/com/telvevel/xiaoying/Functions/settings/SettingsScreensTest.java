/*
 * Covers the settings screens with the StandInServer as proxy: the chat background picker and its
 * photo option, the feedback badge fed by stored and pushed messages, the update check with its
 * download and install path, the about and feedback web pages, and the reply assistant switches.
 * setUp fixes a user, the screen size and the camera and storage permissions. It also empties
 * FileProvider's cached roots so content URIs resolve against this test's data folder. Lists are
 * laid out by hand through cell() before their rows are clicked.
 */
package com.telvevel.xiaoying.Functions.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.settings.Feedback.CheckFeedbackViewActivity;
import com.telvevel.xiaoying.Functions.settings.Feedback.FeedbackMessage;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import standin.server.StandInServer;

import static com.telvevel.xiaoying.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens: chat background, feedback badge and messages, update check, about and feedback
 * pages, WeChat assistant switches.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * A new server per test, stopped in stop().
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0).useAsProxy();
        AppApplication.getInstance().setUserId("100001");
        // as the splash screen stores them
        AppApplication.getInstance().setScreenWidth(1080);
        AppApplication.getInstance().setScreenHeight(1920);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its roots for the process; each test here has a new data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A RecyclerView in a test window has no size until it is measured. 1080 x 20000 px is tall
     * enough for every position up to 16 to have a bound view. Layout is repeated on each call, so
     * positions can still be read after the adapter changes.
     */
    private static View cell(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void aSystemBackgroundIsChosenAndShownAndAPhotoBecomesACustomOne() throws Exception {
        Activity a = Robolectric.buildActivity(ChatBackgroudActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_chat_bgs);
        // Seventeen backgrounds are listed. Tapping position 1's image and then the toolbar text
        // saves the choice and closes the screen.
        assertEquals(17, rv.getAdapter().getItemCount());
        assertEquals("系统背景", ((TextView) cell(rv, 1).findViewById(R.id.tv_desc)).getText().toString());
        cell(rv, 1).findViewById(R.id.iv_bg).performClick();
        a.findViewById(R.id.toolbar_text).performClick();
        assertTrue(a.isFinishing());

        final ImageView bg = new ImageView(a);
        // A fresh ImageView is handed over and filled asynchronously from the saved choice, so the
        // bitmap is awaited before its width is checked.
        ChatBackgroundUtils.setChatBackground(bg);
        await(() -> bg.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertEquals(90, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());

        a = Robolectric.buildActivity(ChatBackgroudActivity.class).setup().get();
        rv = (RecyclerView) a.findViewById(R.id.rv_chat_bgs);
        // A reopened picker must mark position 1 as selected, which shows the choice was stored.
        assertEquals(View.VISIBLE, cell(rv, 1).findViewById(R.id.ic_selected).getVisibility());
        // Position 16, the last of the seventeen, opens the photo dialog. Taking a picture starts
        // a capture intent with a content output URI, which the test fills with a 40 x 60 JPEG
        // before returning RESULT_OK.
        cell(rv, 16).findViewById(R.id.iv_bg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_takepic).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        try (OutputStream os = a.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo adds an eighteenth entry and exactly one ChatBackground record for user
        // 100001, and that record's file is not empty.
        assertEquals(18, rv.getAdapter().getItemCount());
        List<ChatBackground> custom = x.getDb(AppApplication.getDaoConfig()).selector(ChatBackground.class)
                .where("uid", "=", "100001").findAll();
        assertEquals(1, custom.size());
        assertTrue(new File(custom.get(0).getPath()).length() > 0);
    }

    @Test
    public void newFeedbackShowsItsBadgeWhichOpensTheMessagesAndMarksThemRead() throws Exception {
        // One message with status 1 is saved locally before settings open, so the badge starts at
        // one.
        FeedbackMessage fm = new FeedbackMessage();
        fm.setUid("100001");
        fm.setMessage("谢谢你的建议");
        fm.setDatatime("2024-05-06 07:08:09");
        fm.setStatus(1);
        fm.save(x.getDb(AppApplication.getDaoConfig()));
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        TextView badge = (TextView) settings.get().findViewById(R.id.tv_unread);
        assertEquals("1条新反馈", badge.getText().toString());
        // a reply pushed while the settings are shown
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"Message\":\"问题已经修好了\",\"OccurTime\":\"2024-05-07 08:00:00\","
                        + "\"Status\":2,\"UserID\":\"100001\"}"));
        // Idling lets the receiver run on the main looper. The badge then reads two, and the first
        // notification shows the same count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2条新反馈", badge.getText().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("你有2条新的反馈", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        // The badge tap starts the message viewer, which is then built from that same intent.
        badge.performClick();
        Intent open = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(CheckFeedbackViewActivity.class.getName(), open.getComponent().getClassName());

        Activity a = Robolectric.buildActivity(CheckFeedbackViewActivity.class, open).setup().get();
        // The viewer opens on the newest message, so only the previous button is shown; pressing
        // it brings up the older one.
        assertEquals("问题已经修好了", ((TextView) a.findViewById(R.id.text2)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_prev).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_next).getVisibility());
        a.findViewById(R.id.btn_prev).performClick();
        assertEquals("谢谢你的建议", ((TextView) a.findViewById(R.id.text1)).getText().toString());
        // Pausing and resuming settings makes them count again. With both messages seen, the badge
        // is gone.
        settings.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
    }

    /**
     * The check finishes asynchronously, so the dialog fragment tagged update is awaited before
     * its dialog is returned.
     */
    private static Dialog updateDialog(AppCompatActivity a) throws InterruptedException {
        await(() -> a.getSupportFragmentManager().findFragmentByTag("update") != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("update")).getDialog();
    }

    @Test
    public void theUpdateCheckOffersTheNewVersionAndTheDownloadMustBeSignedLikeTheApp() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.item_check_update).performClick();
        Dialog dialog = updateDialog(a);
        assertEquals("小影 1.2", ((TextView) dialog.findViewById(R.id.update_dialog_title)).getText().toString());
        // Here the offered version is not forced, so the force text stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.update_dialog_force).getVisibility());
        dialog.findViewById(R.id.update_dialog_ok).performClick();
        // The download is written to the download path, but without a matching signature nothing
        // is installed. A failure toast shows, no VIEW intent is fired and settings stay open.
        await(() -> "下载文件失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(Constants.buildDownloadPath() + "xiaoying.apk").length() > 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
        assertFalse(a.isFinishing());

        // an installed version 1 is offered 2 and 3, and 2 forces the update
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 1;
        a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.item_check_update).performClick();
        dialog = updateDialog(a);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_dialog_force).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.update_dialog_bt_ll).getVisibility());
    }

    @Test
    public void aDownloadSignedLikeTheAppIsHandedToTheInstaller() throws Exception {
        AppCompatActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // behind the signature check: the installed app and the downloaded archive carry the same signature
        Signature[] same = {new Signature("3082010a0282010100")};
        // The same array is set on the installed package and on the archive info registered for
        // the download path, so the comparison sees equal signatures.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).signatures = same;
        File apk = new File(Constants.buildDownloadPath() + "xiaoying.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = a.getPackageName();
        archive.signatures = same;
        shadowOf(a.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        a.findViewById(R.id.item_check_update).performClick();
        updateDialog(a).findViewById(R.id.update_dialog_ok).performClick();
        // With matching signatures, settings finish and a VIEW intent of the package-archive type
        // is started. Reading its content URI must give exactly the downloaded file's length.
        await(a::isFinishing);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = a.getContentResolver().openInputStream(install.getData())) {
            assertEquals(apk.length(), in.available());
        }
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is left after the handoff to the installer.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void aboutAndFeedbackOpenTheirPagesInTheWebScreen() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each settings item is paired with its expected title and URL. The started intent feeds a
        // new WebViewActivity, whose WebView shadow reports the last URL it loaded.
        String[][] pages = {{"关于小影", URLConstant.HTML_ABOUT}, {"意见反馈", URLConstant.FEEDBACK_URL}};
        int[] items = {R.id.item_about, R.id.item_feedback};
        for (int i = 0; i < items.length; i++) {
            settings.findViewById(items[i]).performClick();
            Activity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(settings).getNextStartedActivity())
                    .setup().get();
            assertEquals(pages[i][0], ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals(pages[i][1], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void weChatAssistantSwitchesAndTheSystemSettings() {
        Activity a = Robolectric.buildActivity(WXChatSettingActivity.class).setup().get();
        Switch service = (Switch) a.findViewById(R.id.sw_service_status);
        // The service switch starts off, and tapping it turns the app-wide flag on.
        assertFalse(service.isChecked());
        service.performClick();
        assertTrue(AppApplication.getWXChat());
        assertTrue(service.isChecked());
        // The tail switch turns on the tail and its default text. A newly built screen shows it
        // checked, so the setting is stored.
        a.findViewById(R.id.sw_tail_status).performClick();
        assertTrue(AppApplication.getInstance().isWXUseTail());
        assertEquals("——来自小影的自动回复", AppApplication.getInstance().getWxTailMsg());
        Activity again = Robolectric.buildActivity(WXChatSettingActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.sw_tail_status)).isChecked());
        // The system settings item opens the accessibility settings.
        a.findViewById(R.id.item_system_setting).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // A second tap on the service switch turns the app-wide flag back off.
        service.performClick();
        assertFalse(AppApplication.getWXChat());
    }
}
