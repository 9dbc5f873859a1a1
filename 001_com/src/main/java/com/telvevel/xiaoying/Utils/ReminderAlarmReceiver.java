/*
 * Reads the ChatMessage from the alarm intent and stores it through PullMessageUtils. It then
 * decides on a notification from MainPageActivity's static isForground flag.
 */
package com.telvevel.xiaoying.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Models.ChatMessage;

/**
 * Fires a reminder that PullMessageUtils set as an alarm: its row is kept in the chat history and,
 * while the chat page is not in front, a notification tells of it. The chat page in front shows the
 * row itself from the same broadcast.
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry the bundle under cmIntentFlag; without it, getBundleExtra returns
        // null and this line throws.
        ChatMessage cm = (ChatMessage) intent.getBundleExtra(PullMessageUtils.cmIntentFlag)
                .getSerializable(PullMessageUtils.BundleIntentFlag);
        PullMessageUtils pmu = new PullMessageUtils(context);
        // The message is saved before the foreground check, so the reminder reaches the history
        // whether or not a notification follows.
        pmu.saveMsg(cm);
        if (!MainPageActivity.isForground) {
            pmu.sendNotification(cm.getMsg());
        }
    }
}
