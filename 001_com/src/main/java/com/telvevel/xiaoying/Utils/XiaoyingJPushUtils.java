/*
 * Registers this device's push tags and alias with the JPush SDK and logs the result codes that
 * arrive later through callbacks. It also offers two test helpers built on hard-coded reply
 * strings. setTags and setAlias each create their callback only when the static field is still
 * null, so one callback instance is reused across calls, and the constructor also overwrites the
 * tag callback. unsetAlias reuses the alias callback stored by setAlias. testRemind wraps a fixed
 * reply in a ChatMessage and broadcasts it, while produceJson trims a fixed command string to its
 * marker and logs it without the marker.
 */
package com.telvevel.xiaoying.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Models.ChatMessage;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds only static state; an instance exists just so the constructor can install the tag
 * callback.
 */
public class XiaoyingJPushUtils {
    private static final String TAG = XiaoyingJPushUtils.class.getSimpleName();
    /**
     * Shared by every setTags call; stays null until the constructor or the first setTags call
     * creates it.
     */
    private static TagAliasCallback mTagsCallback = null;
    /**
     * Created on the first setAlias call and reused by unsetAlias afterwards; stays null until
     * then.
     */
    private static TagAliasCallback mAliasCallback = null;

    /**
     * Each construction replaces mTagsCallback with a new callback of identical behaviour, so
     * creating an instance before or after setTags changes only which object receives the results,
     * not what gets logged.
     */
    public XiaoyingJPushUtils() {
        mTagsCallback = new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // Code 0 is logged at info as success and 6002 at info as a timeout; any other
                // code goes to the error log with its number, so for example code 17 yields
                // "Failed with errorCode = 17".
                switch (code) {
                    case 0:
                        String logs = "Set tag success";
                        LogUtils.i(TAG, logs);
                        break;

                    case 6002:
                        logs = "Failed to set tags due to timeout. Try again after 60s.";
                        LogUtils.i(TAG, logs);
                        break;

                    default:
                        logs = "Failed with errorCode = " + code;
                        LogUtils.e(TAG, logs);
                }
            }
        };
    }

    /**
     * Sends a one-element tag set holding city, with a null alias so that only tags are part of
     * this request.
     */
    public static void setTags(Context context, String city) {
        // Builds the callback here only if neither the constructor nor an earlier call has already
        // done so.
        if (mTagsCallback == null) {
            mTagsCallback = new TagAliasCallback() {

                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    switch (code) {
                        case 0:
                            String logs = "Set tag success";
                            LogUtils.i(TAG, logs);
                            break;

                        case 6002:
                            logs = "Failed to set tags due to timeout. Try again after 60s.";
                            LogUtils.i(TAG, logs);
                            break;

                        default:
                            logs = "Failed with errorCode = " + code;
                            LogUtils.e(TAG, logs);
                    }
                }
            };
        }
        // LinkedHashSet keeps insertion order; with one element the set is just {city}, and a null
        // city would still be stored as a single element.
        Set<String> set = new LinkedHashSet<>();
        set.add(city);
        LogUtils.d(TAG, "tags:" + LocationUtils.getCity());
        // The outcome arrives later on mTagsCallback rather than as a return value, so this method
        // cannot report failure to its caller.
        JPushInterface.setAliasAndTags(context, null, set, mTagsCallback);
    }

    /**
     * Binds the device alias to uid, passing null tags so that only the alias is part of this
     * request; the outcome is only logged by the callback.
     */
    public static void setAlias(Context context, String uid) {
        if (mAliasCallback == null) {
            mAliasCallback = new TagAliasCallback() {

                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    // Logs through android.util.Log rather than LogUtils, with the same code
                    // mapping as the tag callback: 0 means success, 6002 means timeout, and every
                    // other code is logged as an error.
                    String logs;
                    switch (code) {
                        case 0:
                            logs = "Set alias success";
                            Log.i(TAG, logs);
                            break;

                        case 6002:
                            logs = "Failed to set alias due to timeout. Try again after 60s.";
                            Log.i(TAG, logs);
                            break;

                        default:
                            logs = "Failed with errorCode = " + code;
                            Log.e(TAG, logs);
                    }
                }
            };
        }
        JPushInterface.setAliasAndTags(context, uid, null, mAliasCallback);
        // Runs right after the request is issued, so it records only the requested uid, not
        // whether registration succeeded.
        LogUtils.d(TAG, "alias:" + uid);
    }

    /**
     * Sends an empty alias with null tags and reuses the callback that setAlias stored, so the
     * result is reported through the same alias logging.
     */
    public static void unsetAlias(Context context) {
        JPushInterface.setAliasAndTags(context, "", null, mAliasCallback);
    }

    /**
     * Builds a ChatMessage from a fixed reply string and broadcasts it to the app's own receivers,
     * without any push delivery involved.
     */
    public static void testRemind(Context context) {
        // Fixed reply as a JSON object whose answer field carries a "[CMD]:" prefix, followed by
        // an escaped JSON command with a type, title, buttons and a list of news items.
        String contentStr = "{\"return\":0,\"answer\":\"[CMD]:{\\\"type\\\":\\\"news\\\",\\\"title\\\":\\\"\u5c0f\u5f71\u5e26\u6765\u4e86\u6700\u65b0\u6700\u70ed\u7684\u65b0\u95fb\uff0c\u5feb\u6765\u770b\u770b\u5427\uff01\\\",\\\"rewrite\\\":\\\"\\\",\\\"button\\\":[\\\"\u67e5\u627e\u4e95\u67cf\u7136\u7684\u65b0\u95fb\\\",\\\"\u6765\u51e0\u6761\u4f55\u8d5b\u98de\u7684\u65b0\u95fb\\\",\\\"\u6700\u8fd1\u6709\u4ec0\u4e48\u8d22\u7ecf\u65b0\u95fb\\\",\\\"\u6765\u70b9\u519b\u4e8b\u65b0\u95fb\\\",\\\"\u4e01\u4fca\u6656\u7684\u65b0\u95fb\\\",\\\"\u60f3\u770b\u8212\u6dc7\u7684\u65b0\u95fb\\\"],\\\"items\\\":[{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u7f51\u6613\u65b0\u95fb\\\",\\\"title\\\":\\\"\u725f\u5176\u4e2d\u72f1\u4e2d16\u5e74\u4e0e\u6b7b\u795e\u64e6\u80a9\u800c\u8fc7\u5199\u6570\u767e\u4e07\u5b57\u7b14\u8bb0\\\",\\\"link\\\":\\\"http:\\/\\/news.163.com\\/16\\/0927\\/12\\/C1VI2L8B00011229.html\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http:\\/\\/img2.cache.netease.com\\/cnews\\/2016\\/9\\/27\\/2016092712193663870_550.jpg\\\",\\\"width\\\":549,\\\"height\\\":355}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u56fd\u5185\u65b0\u95fb\\\",\\\"title\\\":\\\"\u5e7f\u5dde\u706b\u70e7\u5c97\u5783\u573e\u586b\u57cb\u573a\u53d1\u751f\u706b\u707e\u7cfb\u81ea\u71c3\u975e\u6cbc\u6c14\u6cc4\u9732\\\",\\\"link\\\":\\\"http:\\/\\/news.qq.com\\/a\\/20160927\\/029031.htm\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http:\\/\\/img1.gtimg.com\\/news\\/pics\\/hv1\\/216\\/162\\/2134\\/138804876.jpg\\\",\\\"width\\\":495,\\\"height\\\":252}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u817e\u8baf\u65b0\u95fb\\\",\\\"title\\\":\\\"\u5927\u8d27\u8f66\u4ece\u5929\u800c\u964d\u7838\u7a7f\u5e7c\u513f\u56ed\u5bbf\u820d\u5899\\\",\\\"link\\\":\\\"https:\\/\\/view.inews.qq.com\\/a\\/NEW2016092701182701\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http:\\/\\/inews.gtimg.com\\/newsapp_match\\/0\\/620344224\\/0\\\",\\\"width\\\":525,\\\"height\\\":700}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u817e\u8baf\u65b0\u95fb\\\",\\\"title\\\":\\\"\u56fd\u4ea7\u536b\u661f\u4ece\u592a\u7a7a\u4e2d\u770b\u4e2d\u56fd\u5929\u773c\\\",\\\"link\\\":\\\"https:\\/\\/view.inews.qq.com\\/a\\/NEW2016092702782201\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http:\\/\\/inews.gtimg.com\\/newsapp_match\\/0\\/620950039\\/0\\\",\\\"width\\\":980,\\\"height\\\":634}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u641c\u72d0\u65b0\u95fb\\\",\\\"title\\\":\\\"\u56fd\u884cnote7\u88ab\u66dd\u56db\u70b8\u673a\u4e3b\u7cfb\u5b98\u65b9\u6807\u6ce8\u5b89\u5168\u7248\u672c\\\",\\\"link\\\":\\\"http:\\/\\/3g.k.sohu.com\\/t\\/n158733299\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http:\\/\\/n1.itc.cn\\/img7\\/adapt\\/wb\\/sohulife\\/2016\\/09\\/27\\/147495038264935594_620_1000.JPEG\\\",\\\"width\\\":600,\\\"height\\\":396}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u641c\u72d0\u65b0\u95fb\\\",\\\"title\\\":\\\"\u5feb\u653e\u5047\u5566\u522b\u9ad8\u5174\u592a\u65e9\u67097\u4e2a\u574f\u6d88\u606f\u63d0\u524d\u544a\u8bc9\u4f60\\\",\\\"link\\\":\\\"http:\\/\\/3g.k.sohu.com\\/t\\/n158737553\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http:\\/\\/n1.itc.cn\\/img7\\/adapt\\/wb\\/common\\/2016\\/09\\/27\\/147495245161998364_620_1000.JPEG\\\",\\\"width\\\":580,\\\"height\\\":591}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u7f51\u6613\u65b0\u95fb\\\",\\\"title\\\":\\\"\u53d7\u53f0\u98ce\u9c87\u9c7c\u5f71\u54cd\u798f\u5dde\u5e02\u5404\u5b66\u6821\u505c\u8bfe\u4e24\u5929\\\",\\\"link\\\":\\\"http:\\/\\/news.163.com\\/photoview\\/00AP0001\\/2200973.html\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http:\\/\\/img2.cache.netease.com\\/photo\\/0001\\/2016-09-27\\/C1VC1CGS6VVV0001.jpg\\\",\\\"width\\\":550,\\\"height\\\":360}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u817e\u8baf\u65b0\u95fb\\\",\\\"title\\\":\\\"\u4e91\u5357\u817e\u51b2\u5168\u6c11\u5bfb\u5b9d\u6316\u5730\u4e00\u5c3a\u5fc5\u6709\u7389\\\",\\\"link\\\":\\\"https:\\/\\/view.inews.qq.com\\/a\\/NEW2016092702854002\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http:\\/\\/inews.gtimg.com\\/newsapp_match\\/0\\/621167117\\/0\\\",\\\"width\\\":383,\\\"height\\\":453}]}],\\\"intent\\\":\\\"\\\",\\\"source\\\":\\\"\\\"}\",\"emotion\":\"\",\"msg\":\"\",\"url\":\"\",\"uuid\":364604,\"iformat\":\"text\",\"oformat\":\"text\",\"ChatNum\":\"1\",\"topic_mood\":\"\u4e2d\u602790.000000\",\"Level\":\"L1\"}";
        // The reminder is attributed to the id returned by getUserId_2 on the application
        // singleton, so that singleton must already be initialised when this runs.
        ChatMessage cm = ChatMessage.createReminderMsg(AppApplication.getInstance().getUserId_2(), "0", contentStr);
        // The message travels as a Serializable inside a Bundle, and that Bundle is itself the
        // "MsgFlag" extra of the intent; a receiver has to unwrap both layers using the same key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("MsgFlag", cm);
        // Only receivers registered for this exact action string get the broadcast; sendBroadcast
        // returns at once and delivery happens asynchronously.
        Intent intent = new Intent("com.telvevel.xiaoying.Utils.PullMessageUtils");
        intent.putExtra("MsgFlag", bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the fixed command string starting at its first "[CMD]:" marker and logs the same
     * text with that marker removed; the returned value keeps the marker.
     */
    private static String produceJson() {
        String input = "[CMD]:{\"type\":\"reminder\", \"data\":{\"msgjson\":{\"return\":0,\"answer\":\"[CMD]:{\\\"type\\\":\\\"news\\\",\\\"title\\\":\\\"\u5c0f\u5f71\u5e26\u6765\u4e86\u6700\u65b0\u6700\u70ed\u7684\u65b0\u95fb\uff0c\u5feb\u6765\u770b\u770b\u5427\uff01\\\",\\\"rewrite\\\":\\\"\\\",\\\"button\\\":[\\\"\u53f0\u6e7e\u65b0\u95fb\\\",\\\"\u6700\u8fd1\u6709\u4ec0\u4e48\u5f20\u96e8\u7eee\u7684\u65b0\u95fb\\\",\\\"\u6765\u70b9\u52a0\u5185\u7279\u7684\u65b0\u95fb\\\",\\\"\u60f3\u770b\u6e2f\u6fb3\u65b0\u95fb\\\",\\\"\u6211\u60f3\u770b\u8212\u6dc7\u7684\u65b0\u95fb\\\",\\\"\u6709\u6ca1\u6709\u7761\u7f8e\u4eba\u7684\u65b0\u95fb\\\"],\\\"items\\\":[{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u56fd\u5185\u65b0\u95fb\\\",\\\"title\\\":\\\"\u725f\u5176\u4e2d\u72f1\u4e2d16\u5e74\u4e0e\u6b7b\u795e\u64e6\u80a9\u800c\u8fc7 \u5199\u4e0b\u6570\u767e\u4e07\u5b57\\\",\\\"link\\\":\\\"http://news.qq.com/a/20160927/026115.htm\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http://img1.gtimg.com/news/pics/hv1/146/154/2134/138802766.jpg\\\",\\\"width\\\":640,\\\"height\\\":414}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u56fd\u5185\u65b0\u95fb\\\",\\\"title\\\":\\\"\u725f\u5176\u4e2d\u552f\u4e00\u4ee3\u7406\u4eba\u590f\u5b97\u4f1f\u6211\u4e0d\u7ba1\u4ed6\u4ed6\u600e\u4e48\u529e\\\",\\\"link\\\":\\\"http://news.qq.com/a/20160927/026667.htm\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http://img1.gtimg.com/news/pics/hv1/97/156/2134/138803227.jpg\\\",\\\"width\\\":640,\\\"height\\\":416}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u56fd\u5185\u65b0\u95fb\\\",\\\"title\\\":\\\"\u5e7f\u5dde\u706b\u70e7\u5c97\u5783\u573e\u586b\u57cb\u573a\u53d1\u751f\u706b\u707e \u7cfb\u81ea\u71c3\u975e\u6cbc\u6c14\u6cc4\u9732\\\",\\\"link\\\":\\\"http://news.qq.com/a/20160927/029031.htm\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http://img1.gtimg.com/news/pics/hv1/216/162/2134/138804876.jpg\\\",\\\"width\\\":495,\\\"height\\\":252}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u817e\u8baf\u65b0\u95fb\\\",\\\"title\\\":\\\"\u5927\u8d27\u8f66\u4ece\u5929\u800c\u964d\u7838\u7a7f\u5e7c\u513f\u56ed\u5bbf\u820d\u5899\\\",\\\"link\\\":\\\"https://view.inews.qq.com/a/NEW2016092701182701\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http://inews.gtimg.com/newsapp_match/0/620344224/0\\\",\\\"width\\\":525,\\\"height\\\":700}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u817e\u8baf\u65b0\u95fb\\\",\\\"title\\\":\\\"\u56fd\u4ea7\u536b\u661f\u4ece\u592a\u7a7a\u4e2d\u770b\u4e2d\u56fd\u5929\u773c\\\",\\\"link\\\":\\\"https://view.inews.qq.com/a/NEW2016092702782201\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http://inews.gtimg.com/newsapp_match/0/620950039/0\\\",\\\"width\\\":980,\\\"height\\\":634}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u641c\u72d0\u65b0\u95fb\\\",\\\"title\\\":\\\"\u56fd\u884cnote7\u88ab\u66dd\u56db\u70b8 \u673a\u4e3b\u7cfb\u5b98\u65b9\u6807\u6ce8\u5b89\u5168\u7248\u672c\\\",\\\"link\\\":\\\"http://3g.k.sohu.com/t/n158733299\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http://n1.itc.cn/img7/adapt/wb/sohulife/2016/09/27/147495038264935594_620_1000.JPEG\\\",\\\"width\\\":600,\\\"height\\\":396}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u641c\u72d0\u65b0\u95fb\\\",\\\"title\\\":\\\"\u5feb\u653e\u5047\u5566\u522b\u9ad8\u5174\u592a\u65e9\u67097\u4e2a\u574f\u6d88\u606f\u63d0\u524d\u544a\u8bc9\u4f60\\\",\\\"link\\\":\\\"http://3g.k.sohu.com/t/n158737553\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http://n1.itc.cn/img7/adapt/wb/common/2016/09/27/147495245161998364_620_1000.JPEG\\\",\\\"width\\\":580,\\\"height\\\":591}]},{\\\"channelName\\\":\\\"\u56fd\u5185\u6700\u65b0\\\",\\\"source\\\":\\\"\u7f51\u6613\u65b0\u95fb\\\",\\\"title\\\":\\\"\u53d7\u53f0\u98ce\u9c87\u9c7c\u5f71\u54cd \u798f\u5dde\u5e02\u5404\u5b66\u6821\u505c\u8bfe\u4e24\u5929\\\",\\\"link\\\":\\\"http://news.163.com/photoview/00AP0001/2200973.html\\\",\\\"imageUrls\\\":[{\\\"url\\\":\\\"http://img2.cache.netease.com/photo/0001/2016-09-27/C1VC1CGS6VVV0001.jpg\\\",\\\"width\\\":550,\\\"height\\\":360}]}],\\\"intent\\\":\\\"\\\",\\\"source\\\":\\\"\\\"}\",\"emotion\":\"\",\"msg\":\"\",\"url\":\"\",\"uuid\":364584,\"iformat\":\"text\",\"oformat\":\"text\",\"ChatNum\":\"14\",\"topic_mood\":\"\u4e2d\u6027 90.000000\",\"Level\":\"L1\"}}}";
        // The literal begins with the marker, so index is 0 and substring(0) leaves input
        // unchanged; a string without the marker would give -1, and substring would throw
        // StringIndexOutOfBoundsException.
        int index = input.indexOf("[CMD]:");
        input = input.substring(index);
        // The brackets are escaped because unescaped they form a character class: "[CMD]:" used as
        // a regex would match a single C, M or D followed by a colon, not the literal marker.
        String regex = "\\[CMD\\]:";
        // replaceFirst produces a new string used only for this log line; input itself is
        // unchanged because Java strings are immutable.
        LogUtils.d(TAG, "input replace:" + input.replaceFirst(regex, ""));
        return input;
    }
}
