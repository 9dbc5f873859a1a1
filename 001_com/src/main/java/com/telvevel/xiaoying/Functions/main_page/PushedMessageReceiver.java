/*
 * Turns broadcasts into chat rows on the main page. filter() lists the five actions the activity
 * must register this receiver for. onReceive picks a branch by action, builds or unpacks a
 * ChatMessage, then shows and saves it through the activity passed to the constructor. The
 * reminder branch only shows its row and returns early. Any exception while reading an extra drops
 * the broadcast without showing anything.
 */
package com.telvevel.xiaoying.Functions.main_page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.Utils.PullMessageUtils;
import com.telvevel.xiaoying.Utils.TextAndLink;

import org.json.JSONObject;

/**
 * Shows on the chat page the rows of pushed messages (weather and football text, news link,
 * parcel, Olympic medals) and of reminders whose alarm fires, as PullMessageUtils broadcasts them.
 */
public class PushedMessageReceiver extends BroadcastReceiver {
    private MainPageActivity mMainPageActivity;

    public PushedMessageReceiver(MainPageActivity mainPageActivity) {
        mMainPageActivity = mainPageActivity;
    }

    public static IntentFilter filter() {
        // The base action is the reminder one; adding the other four lets one registration reach
        // every branch of onReceive.
        IntentFilter filter = new IntentFilter(PullMessageUtils.filterFlag);
        filter.addAction(PullMessageUtils.WEATHER_WARNING);
        filter.addAction(PullMessageUtils.PUSHED_NEWS);
        filter.addAction(PullMessageUtils.PUSHED_KUAIDI);
        filter.addAction(PullMessageUtils.PUSHED_OLYMPIC);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The uid is read on every broadcast but only used as the owner of messages built here,
        // not of ready-made ones.
        String uid = AppApplication.getInstance().getUserId_2();
        ChatMessage cm;
        try {
            // A missing bundle or extra throws NullPointerException, which is caught below so
            // nothing is shown.
            if (PullMessageUtils.filterFlag.equals(action)) {
                // ReminderAlarmReceiver keeps the reminder's row.
                mMainPageActivity.showMsg((ChatMessage) intent.getBundleExtra(PullMessageUtils.cmIntentFlag)
                        .getSerializable(PullMessageUtils.BundleIntentFlag));
                return;
            } else if (PullMessageUtils.WEATHER_WARNING.equals(action)) {
                // Weather arrives as a finished ChatMessage, while the other branches build one
                // from a string extra.
                cm = (ChatMessage) intent.getSerializableExtra(PullMessageUtils.wIntentFlag);
            } else if (PullMessageUtils.PUSHED_KUAIDI.equals(action)) {
                cm = ChatMessage.createKuaidiMsg(uid, intent.getStringExtra(PullMessageUtils.wIntentFlag));
            } else if (PullMessageUtils.PUSHED_OLYMPIC.equals(action)) {
                cm = ChatMessage.createOlympicMsg(uid, "0", intent.getStringExtra(PullMessageUtils.wIntentFlag));
            } else {
                // Every action not matched above ends here, which from filter() can only be
                // PUSHED_NEWS. The extra must be JSON with "desc" and "url" fields, or a
                // JSONException skips it.
                JSONObject news = new JSONObject(intent.getStringExtra(PullMessageUtils.wIntentFlag));
                TextAndLink tl = new TextAndLink();
                tl.setMsg(news.getString("desc"));
                tl.setLink(news.getString("url"));
                // The text and link are serialized with the app's Gson and stored as the message
                // body.
                cm = ChatMessage.createTextLinkMsg(uid, "0", 770, AppApplication.gson().toJson(tl), "neutral");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here also keeps an unassigned cm from reaching show and save.
            return;
        }
        // Shown first, then saved, for the four non-reminder branches.
        mMainPageActivity.showMsg(cm);
        mMainPageActivity.saveMsg(cm);
    }
}
