package com.telvevel.xiaoying.Utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.xutils.x;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import standin.server.ProfileRoutes;
import standin.server.StandInServer;

import static com.telvevel.xiaoying.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushed messages become notifications and chat rows; pulled messages become alarms and feedback. */
@RunWith(RobolectricTestRunner.class)
public class PushedAndPulledMessagesTest {
    /**
     * The Robolectric application; broadcasts, system services and preferences all go through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ActivityController<MainPageActivity> page;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0).useAsProxy();
        AppApplication.getInstance().setUserId("100001");
        ProfileRoutes.user("100001");
    }

    @After
    public void stop() {
        // page is never assigned in start, so a test that leaves it null makes this line throw.
        page.destroy();
        server.stop();
    }

    private void push(String json) {
        // The JSON travels in the push library's message extra, and setPackage limits the
        // broadcast to this app; idling the main looper delivers it before the caller's next
        // assertion.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ChatMessage lastRow() {
        return page.get().getChatAdapter().getItem(page.get().getChatAdapter().getCount() - 1);
    }

    @Test
    public void aWeatherAndAParcelPushShowTheirNotificationAndRow() throws Exception {
        // The page is set up and then paused, so every push below arrives while it is not in
        // front.
        page = Robolectric.buildActivity(MainPageActivity.class).setup().pause();
        push("{\"alarm_type\":\"暴雨\",\"title\":\"暴雨预警\",\"msg\":\"今天下午有暴雨, 出门记得带伞\"}");
        assertEquals(1, notifications().size());
        assertEquals("今天下午有暴雨, 出门记得带伞", lastRow().getMsg());

        push("{\"alarm_type\":\"kuaidi\",\"title\":\"你的快递有新动态\",\"answers\":[\"顺丰快递\",\"已到达派送点\"]}");
        assertEquals(2, notifications().size());
        assertEquals("你的快递有新动态", shadowOf(notifications().get(1)).getContentText());
        // The parcel push is checked by its row type rather than by text.
        assertEquals(391, lastRow().getMsgType());

        // Neither an unknown alarm type nor feedback addressed to UserID 9 adds a notification,
        // and that feedback leaves user 100001 with nothing unread.
        push("{\"alarm_type\":\"不认识\",\"title\":\"?\",\"msg\":\"?\"}");
        push("{\"Message\":\"给别人的反馈\",\"OccurTime\":\"2024-01-01 08:00:00\",\"Status\":2,\"UserID\":\"9\"}");
        assertEquals(2, notifications().size());
        assertEquals(0, AppApplication.getInstance().unReadFeedback("100001"));
    }

    @Test
    public void pulledMessagesSetTheReminderAlarmKeepTheFeedbackAndUpdateTheSplash() throws Exception {
        // One hour ahead, in the format the pull parser reads, so the reminder is still in the
        // future when it is scheduled.
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000));
        // Both messages are queued on the server before the page is built, so they wait for the
        // page's start-up pull.
        ProfileRoutes.addMessage("100001", "该去开会了", at, 1);
        ProfileRoutes.addMessage("100001", "谢谢你的反馈, 已经修好了", "2024-01-01 08:00:00", 2);
        page = Robolectric.buildActivity(MainPageActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Waits for two background results: a scheduled alarm, and a splash file size above zero
        // in the preferences.
        await(() -> alarms.peekNextScheduledAlarm() != null
                && new PreferencesUtils(app).getInt("splashfilesize") > 0);
        assertEquals(1, AppApplication.getInstance().unReadFeedback("100001"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger time comes from the app's own parser for the same string, so the
        // check compares like with like.
        assertEquals(new PullMessageUtils(app).parseTimeStringToMills(at), alarm.getTriggerAtMs());

        // The page is paused and the alarm's PendingIntent is then sent by hand, which stands in
        // for the reminder firing while the page is in the background.
        page.pause();
        int shown = page.get().getChatAdapter().getCount();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The reminder must become the user's last stored chat message, add one row to the page
        // and post a notification with id 1.
        List<ChatMessage> kept = x.getDb(AppApplication.getDaoConfig()).selector(ChatMessage.class)
                .where("uid", "=", "100001").findAll();
        assertEquals("该去开会了", kept.get(kept.size() - 1).getMsg());
        assertEquals(shown + 1, page.get().getChatAdapter().getCount());
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1));
    }
}
