/*
 * Routes a pushed JSON payload to a handler chosen by its kind and turns it into notifications,
 * broadcasts or a message handled by PullMessageUtils. getType classifies the payload. An
 * "alarm_type" key picks a function type, and any value not listed counts as a weather warning.
 * "Message" together with "OccurTime" means a user message, and anything else is INVALIDTYPE,
 * which the switch ignores. The function handlers notify only while MainPageActivity is not in
 * front, then broadcast the content so an open screen can show it.
 */
package com.telvevel.xiaoying.Utils;

import android.content.Context;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushedMessageUtils {

    /**
     * Kinds returned by getType and dispatched by processPushedMessage.
     */
    public static final int INVALIDTYPE = -1;
    public static final int FOOTBALLNEWS = 1;
    public static final int WEATHERWARNING = 2;
    public static final int MESSAGE = 3;
    public static final int NEWS = 4;
    public static final int KUAIDI = 5;
    public static final int OLYMPIC = 6;
    public static final int CONCERT = 7;

    /**
     * Warning name to icon, built on the first weather warning and kept for the life of the
     * process.
     */
    private static Map<String, Integer> weatherMap = null;

    /**
     * There is no default branch, so INVALIDTYPE does nothing.
     */
    public static void processPushedMessage(Context context, JSONObject jsonObject){
            int type = getType(jsonObject);
            switch(type){
                case FOOTBALLNEWS:
                    processFootballNews(jsonObject, context);
                    break;
                case WEATHERWARNING:
                    processWeatherWarning(jsonObject, context);
                    break;
                case MESSAGE:
                    processMessage(jsonObject, context);
                    break;
                case NEWS:
                    processNews(jsonObject, context);
                    break;
                case KUAIDI:
                    processKuaidi(jsonObject, context);
                    break;
                case OLYMPIC:
                    processOlympic(jsonObject, context);
                    break;
                case CONCERT:
                    processConcert(jsonObject,context);
                    break;
            }
    }

    private static int getType(JSONObject jsonObject) {
        int ret;
        try {
            // alarm_type is tested first, so a payload carrying both alarm_type and Message is
            // treated as a function push.
            boolean isFunction = jsonObject.has("alarm_type");
            boolean isMessage = jsonObject.has("Message") && jsonObject.has("OccurTime");
            if (isFunction) {
                String type = jsonObject.getString("alarm_type");
                if (type.equals("足球")) {
                    ret = FOOTBALLNEWS;
                } else if (type.equals("新闻")) {
                    ret = NEWS;
                } else if (type.equals("kuaidi")) {
                    ret = KUAIDI;
                } else if (type.equals("olympic")) {
                    ret = OLYMPIC;
                } else if (type.equals("concert")) {
                    ret = CONCERT;
                }else {
                    // Any alarm_type not matched above lands here; processWeatherWarning then
                    // drops it unless it is a key in weatherMap.
                    ret = WEATHERWARNING;
                }
            } else if (isMessage) {
                ret = MESSAGE;
            } else {
                ret = INVALIDTYPE;
            }
        }catch (Exception e){
            e.printStackTrace();
            // A failed read, such as a non-string alarm_type, makes the payload invalid.
            ret = INVALIDTYPE;
        }
        return ret;
    }

    /**
     * Concerts reuse the news path; processNews accepts CONCERT and broadcasts under PUSHED_NEWS.
     */
    private static void processConcert(JSONObject jsonObject, Context context) {
        processNews(jsonObject,context);
    }

    private static void processOlympic(JSONObject jsonObject, Context context) {
        try{
            // A payload without a title throws here, so neither notification nor broadcast is
            // sent.
            String shortMsg = jsonObject.getString("title");

            PullMessageUtils pmu = new PullMessageUtils(context);
            if (!MainPageActivity.isForground) {
                pmu.showNotificationForFunction(shortMsg);
            }
            // The whole payload goes out as JSON under the Olympic action.
            pmu.sendBroadcastJsonForFunction(jsonObject.toString(), PullMessageUtils.PUSHED_OLYMPIC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void processNews(JSONObject jObj, Context context) {
        try {
            // title, desc and url must all be present, or the handler stops in the catch below
            // with nothing sent.
            String shortMsg = jObj.getString("title");
            String longMsg = jObj.getString("desc");
            String url = jObj.getString("url");
            // Only news and concert payloads pass.
            if(getType(jObj) == NEWS || getType(jObj)==CONCERT) {
                TextAndLink tl = new TextAndLink();
                tl.setLink(url);
                tl.setMsg(longMsg);
                AppApplication.gson().toJson(tl);
                PullMessageUtils pmu = new PullMessageUtils(context);
                if (!MainPageActivity.isForground) {
                    pmu.showNotificationForFunction(shortMsg);
                }
                pmu.sendBroadcastJsonForFunction(jObj.toString(), PullMessageUtils.PUSHED_NEWS);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void processFootballNews(JSONObject jObj, Context context) {
        try {
            String shortMsg = jObj.getString("title");
            // The msg text is broadcast as a ChatMessage under the WEATHER_WARNING action, the
            // same path weather warnings use.
            String longMsg = jObj.getString("msg");
            if(getType(jObj) == FOOTBALLNEWS) {
                PullMessageUtils pmu = new PullMessageUtils(context);
                if (!MainPageActivity.isForground) {
                    pmu.showNotificationForFunction(shortMsg);
                }
                pmu.sendBroadcastForFunction(longMsg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void processKuaidi(JSONObject jObj, Context context) {
        try{
            if(getType(jObj) == KUAIDI) {
                // A missing title is caught below with nothing printed, so nothing is shown or
                // sent.
                String title = jObj.getString("title");
                PullMessageUtils pmu = new PullMessageUtils(context);
                if (!MainPageActivity.isForground) {
                    pmu.showNotificationForFunction(title);
                }
                pmu.sendBroadcastJsonForFunction(jObj.toString(), PullMessageUtils.PUSHED_KUAIDI);
            }
        } catch (Exception e){

        }
    }

    private static void processMessage(JSONObject jsonObject, Context context) {
        try{
            // Needs Status, Message, UserID and OccurTime; a missing key ends the handler in the
            // catch.
            int msgType = jsonObject.getInt("Status");
            String msg = jsonObject.getString("Message");
            String uid = jsonObject.getString("UserID");
            String occurTime = jsonObject.getString("OccurTime");
            new PreferencesUtils(context);
            String currUid = AppApplication.getInstance().getUserId_2();
            // Messages addressed to another user id are dropped.
            if(currUid.equals(uid)){
                PullMessageUtils pmu = new PullMessageUtils(context);
                PullMessageUtils.PullMessage pm = pmu.createMessage();
                pm.setMessage(msg);
                pm.setOccurtime(occurTime);
                pm.setStatus(msgType);
                // Status 1 schedules a reminder alarm and status 2 stores feedback; other statuses
                // do nothing.
                pmu.savePushedMessage(pm);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void processWeatherWarning(JSONObject jObj,Context context){
        if(weatherMap == null){
            constructWeatherWaringMap();
        }
        try {
            String shortMsg = jObj.getString("title");
            String longMsg = jObj.getString("msg");
            String warningType = jObj.getString("alarm_type");
            // Warning types with no entry in the map are ignored; sendWeatherNotification makes
            // its own foreground check.
            if(weatherMap.containsKey(warningType)) {
                PullMessageUtils pmu = new PullMessageUtils(context);
                int resId = weatherMap.get(warningType);
                pmu.sendWeatherNotification(resId, shortMsg);
                pmu.sendBroadcastForFunction(longMsg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The last four entries share the launcher icon, and since the icon is also the notification
     * id, those warnings replace one another's notice.
     */
    private static void constructWeatherWaringMap(){
        weatherMap = new HashMap<>();
        weatherMap.put("暴雨", R.drawable.icon_weather_rainstorm);
        weatherMap.put("暴雪", R.drawable.icon_weather_snowstorm);
        weatherMap.put("冰雹", R.drawable.icon_weather_hail);
        weatherMap.put("大风", R.drawable.icon_weather_wind);
        weatherMap.put("大雾", R.drawable.icon_weather_fog);
        weatherMap.put("道路结冰", R.drawable.icon_weather_iceroad);
        weatherMap.put("干旱", R.drawable.icon_weather_drought);
        weatherMap.put("高温", R.drawable.icon_weather_hot);
        weatherMap.put("寒潮", R.drawable.icon_weather_cold);
        weatherMap.put("雷电", R.drawable.icon_weather_lightning);
        weatherMap.put("霾", R.drawable.icon_weather_haze);
        weatherMap.put("霜冻", R.drawable.icon_weather_frost);
        weatherMap.put("台风", R.drawable.icon_weather_typhone);
        weatherMap.put("雷雨大风", R.mipmap.ic_launcher);
        weatherMap.put("沙尘暴", R.mipmap.ic_launcher);
        weatherMap.put("寒冷", R.mipmap.ic_launcher);
        weatherMap.put("森林火险", R.mipmap.ic_launcher);
    }
}
