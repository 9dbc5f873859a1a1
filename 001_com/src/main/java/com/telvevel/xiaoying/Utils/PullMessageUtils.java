/*
 * Pulls queued messages from the server and turns them into stored feedback or scheduled reminder
 * alarms. It also refreshes the splash image and posts the notifications and broadcasts the push
 * handlers rely on. getMessageFromServer fetches the reply. On return code 0 it runs
 * processSplash, maps the body onto PulledMessages with Gson, keeps the list in msgs and hands
 * each entry to savePushedMessage. Status 2 entries are saved as feedback, followed by a
 * notification and a NEWFEEDBACK broadcast. Status 1 entries become a ChatMessage delivered later
 * by an AlarmManager broadcast to filterFlag. Splash downloads finish in SplashDownloadCallback,
 * which records the file's name and size in preferences.
 */
package com.telvevel.xiaoying.Utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.telvevel.xiaoying.Functions.settings.Feedback.FeedbackMessage;
import com.telvevel.xiaoying.Models.ChatMessage;
import com.telvevel.xiaoying.R;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PullMessageUtils {

    /**
     * Fixed notification id for sendNotification, so each call replaces the notice that call
     * showed before.
     */
    private static final int NOTIFICATION_FLAG = 1;
    /**
     * Action broadcast after a feedback reply has been saved and its notification posted.
     */
    public static final String NEWFEEDBACK = "com.telvevel.xiaoying.newfeedback";
    private DbManager db;
    private static final String TAG = PullMessageUtils.class.getSimpleName();
    private AlarmManager am;
    private NotificationManager manager;
    private PreferencesUtils preferencesUtils;
    private Gson gson;
    private Context mContext;
    private Intent broadcastSender;
    /**
     * Action of the reminder broadcast that savePushedMessage schedules through AlarmManager.
     */
    public static final String filterFlag = "com.telvevel.xiaoying.Utils.PullMessageUtils";
    /**
     * Key used twice: for the Bundle extra on the reminder intent and for the ChatMessage inside
     * that Bundle.
     */
    public static final String cmIntentFlag = "MsgFlag";
    /**
     * Static, so the counter is shared by every instance; generateNotiId hands out 100, 101, 102
     * and so on.
     */
    private static int id = 100;
    /**
     * Actions that callers pass as the type of sendBroadcastJsonForFunction; WEATHER_WARNING is
     * the fixed action of sendBroadcastForFunction.
     */
    public static final String PUSHED_NEWS =  "com.telvevel.xiaoying.pushednews";
    public static final String PUSHED_OLYMPIC =  "com.telvevel.xiaoying.olympic";
    public static final String WEATHER_WARNING = "com.telvevel.xiaoying.weatherwarning";
    public static final String PUSHED_KUAIDI = "com.telvevel.xiaoying.kuaidi";

    /**
     * Same text as the extra key that both sendBroadcast...ForFunction methods put their payload
     * under.
     */
    public static final String wIntentFlag = "weather_warning";
    public static final String BundleIntentFlag = "MsgFlag";




    private AppApplication app;

    /**
     * The query string built by CHKUtil is appended straight after the trailing "?".
     */
    private String url = URLConstant.BASE_URL + "getMessage.php?";
    /**
     * Request code of the most recent reminder PendingIntent; it is drawn at random per message so
     * that two reminders don't match and replace each other.
     */
    private int amRequestCode = 0;
    /**
     * Filled by the response handler and read by savePulledMessages, so that method needs a
     * successful reply to have set it first.
     */
    private List<PullMessage> msgs;

    /**
     * Needs AppApplication already set up, because it reads the shared Gson, the app instance and
     * the DaoConfig used to open the xUtils database.
     */
    public PullMessageUtils(Context ct) {
        mContext = ct;
        preferencesUtils = new PreferencesUtils(ct);
        gson = AppApplication.gson();
        app = AppApplication.getInstance();
        db = x.getDb(AppApplication.getDaoConfig());
        // One intent is reused for every scheduled reminder. Extras put on it overwrite those set
        // by earlier calls on this instance. The package lets the manifest's receiver get it.
        broadcastSender = new Intent(filterFlag).setPackage(ct.getPackageName());
        manager = ((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE));
        am = ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * PullMessage is a non-static inner class and needs an enclosing instance; this gives outside
     * callers one to fill in.
     */
    public PullMessage createMessage(){
        return new PullMessage();
    }

    /**
     * Asynchronous: the request returns at once and the reply is handled in onSuccess, with a
     * connection timeout of 60 seconds.
     */
    public void getMessageFromServer(){
        String param = CHKUtil.generateParameterForGetMessage(preferencesUtils);
        RequestParams params = new RequestParams(url + param);
        LogUtils.d(TAG, url + param);
        params.setConnectTimeout(60000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.d(TAG, "RESUTL:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only return code 0 is processed; any other value is dropped without a log.
                    int status = jsonObject.getInt("return");
                    if (status == 0) {
                        // processSplash catches its own errors, so a reply without image fields
                        // still reaches the message parsing below.
                        processSplash(jsonObject);
                        PulledMessages pms = new PulledMessages();
                        // Gson fills the fields by JSON key: image_name, image_size, image_url,
                        // num and the msg array.
                        pms = gson.fromJson(s, PulledMessages.class);
                        msgs = pms.getMessages();
                        // A reply without a msg array leaves msgs null; the resulting exception
                        // lands in the catch below and nothing is saved.
                        if(msgs.size() > 0){
                            savePulledMessages();
                        }
                        LogUtils.d(TAG, "" + pms);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The image size works as the change marker: if the stored size is 20480 and the reply says
     * 20480, nothing is downloaded; a reply of 30000 starts a download.
     */
    public void processSplash(JSONObject jObj){
        try {
            String filename = jObj.getString("image_name");
            int filesize = jObj.getInt("image_size");
            String url = jObj.getString("image_url");
            // An empty name or URL, or a size of zero or less, skips the splash update.
            if(filename != null && !filename.equals("") && filesize > 0 && url != null && !url.equals("")){
                int oldSplashSize = preferencesUtils.getInt("splashfilesize");
                if(oldSplashSize != filesize) {
                    loadSplashFile(filename, filesize, url);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * loadFile with no image options delivers the downloaded file to the callback, which moves it
     * into place.
     */
    private void loadSplashFile(String filename, int filesize, String url) {
        SplashDownloadCallback splashDownloadCallback = new SplashDownloadCallback(filename, filesize, url);
        x.image().loadFile(url, null, splashDownloadCallback);
    }



    /**
     * Status 2 means a feedback reply and status 1 a reminder; any other status is ignored.
     */
    public void savePushedMessage(PullMessage pm){
        if(pm.getStatus() == 2){
            FeedbackMessage fm = new FeedbackMessage();
            fm.setUid(AppApplication.getInstance().getUserId_2());
            fm.setMessage(pm.getMessage());
            fm.setDatatime(pm.getOccurtime());
            fm.setStatus(1);
            fm.save(db);
            postReceivedFeedback();
        } else if (pm.getStatus() == 1){
            // A random request code per reminder keeps each alarm's PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT doesn't overwrite an earlier pending reminder.
            amRequestCode = UUID.randomUUID().hashCode();
            LogUtils.i("Pullnotifi", "Message:" + pm.getMessage() + " Occurtime:" + pm.getOccurtime() + " id:" + amRequestCode);
            // A time that fails to parse yields 0, a moment in the past, so AlarmManager fires
            // that reminder right away.
            long occurTime = parseTimeStringToMills(pm.getOccurtime());
            ChatMessage cm = null;
            if(FunctionTypeReplyUtils.getInstance().isReminder(pm.getMessage())){
                cm = FunctionTypeReplyUtils.getInstance().produceReminderMsg(pm.getMessage());
            }
            // Covers both text that isn't a reminder and a reminder that produceReminderMsg
            // couldn't build.
            if(cm == null){
                cm = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0",
                        770, pm.getMessage(), "neutral");
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable(cmIntentFlag, cm);
            // broadcastSender is shared, so this replaces whatever bundle an earlier reminder from
            // this instance left on it.
            broadcastSender.putExtra(cmIntentFlag, bundle);
            broadcastSender.putExtra("testStr", "content");
            // Android 12 and later require a PendingIntent to state its mutability, which
            // FLAG_IMMUTABLE does.
            PendingIntent pi = PendingIntent.getBroadcast(mContext, amRequestCode, broadcastSender, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // setExact exists from API 19, where plain set may be deferred and batched by the
            // system.
            if(Build.VERSION.SDK_INT >= 19){
                am.setExact(AlarmManager.RTC_WAKEUP, occurTime, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, occurTime, pi);
            }
        }
    }

    /**
     * Parses in the device's default time zone and returns 0 when the text doesn't match the
     * pattern.
     */
    public long parseTimeStringToMills(String timeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
        long result = 0;
        try {
            Date date = sdf.parse(timeString);
            result = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Handles the list in reply order; each status 1 entry gets its own alarm.
     */
    public void savePulledMessages(){
        for(PullMessage pm : msgs){
            savePushedMessage(pm);
        }
    }

    /** A notification builder on the app's channel, which API 26 and later need to show it. */
    public static Notification.Builder newBuilder(Context context){
        // Builders before API 26 take no channel.
        if(Build.VERSION.SDK_INT < 26){
            return new Notification.Builder(context);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Called on every build; creating a channel whose id already exists keeps the user's
        // settings for it.
        nm.createNotificationChannel(new NotificationChannel("xiaoying", "小影", NotificationManager.IMPORTANCE_DEFAULT));
        return new Notification.Builder(context, "xiaoying");
    }

    /**
     * The feedback row is already saved when this runs, so the unread count shown in the
     * notification includes it.
     */
    private void postReceivedFeedback() {
        sendBroadcastForFeedback();
    }

    private void sendBroadcastForFeedback(){
        showNotification();
        Intent intent = new Intent(NEWFEEDBACK);
        mContext.sendBroadcast(intent);
    }

    /**
     * Shared by football news and weather warnings: the text is wrapped in a ChatMessage and sent
     * under the WEATHER_WARNING action.
     */
    public void sendBroadcastForFunction(String longMsg){
        ChatMessage cm = ChatMessage.createTextMsg(AppApplication.getInstance().getUserId_2(), "0",
                770, longMsg, "neutral");
        Intent intent = new Intent(WEATHER_WARNING);
        intent.putExtra("weather_warning", cm);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends the raw JSON string rather than a ChatMessage, under whichever action the caller
     * picks.
     */
    public void sendBroadcastJsonForFunction(String json,String type){
        Intent intent = new Intent(type);
        intent.putExtra("weather_warning", json);
        mContext.sendBroadcast(intent);
    }


    /**
     * Shown only while the main page is not in front. The notification id is the icon resource, so
     * a new warning replaces an earlier one that used the same icon.
     */
    public void sendWeatherNotification(int resId, String shortMsg){
        LogUtils.d("weather notify", "here");

        if(!MainPageActivity.isForground) {
            Intent i = new Intent(mContext, MainPageActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.noti_weather_warning);
            rv.setImageViewResource(R.id.iv_weather, resId);
            rv.setTextViewText(R.id.tv_desc, shortMsg);
            Notification noti = newBuilder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher_48)
                    .setTicker("小影天气预警")
                    .setContentTitle("小影天气预警")
                    .setContent(rv)
                    .setContentIntent(pendingIntent).getNotification();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            ((NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE)).notify(resId, noti);
        }
    }

    /**
     * Always uses notification id 0, so each new feedback notice replaces the previous one instead
     * of stacking.
     */
    private void showNotification(){
        Intent i = new Intent(mContext, MainPageActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int num = app.unReadFeedback(AppApplication.getInstance().getUserId_2());
        Notification noti = newBuilder(mContext)
                    .setSmallIcon(R.drawable.ic_launcher_48)
                    .setTicker("您有新的反馈")
                    .setContentTitle("小影")
                    .setContentText("你有" + num + "条新的反馈")
                    .setContentIntent(pendingIntent).getNotification();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager)mContext.getSystemService(mContext.NOTIFICATION_SERVICE)).notify(0, noti);
    }

    /**
     * Each call takes a fresh id from generateNotiId, so these notices stack rather than replace
     * each other.
     */
    public void showNotificationForFunction(String msg){
        Intent i = new Intent(mContext, MainPageActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification noti = newBuilder(mContext)
                .setSmallIcon(R.drawable.ic_launcher_48)
                .setTicker("您有新的推送")
                .setContentTitle("小影")
                .setContentText(msg)
                .setContentIntent(pendingIntent).getNotification();
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager)mContext.getSystemService(mContext.NOTIFICATION_SERVICE)).notify(generateNotiId(), noti);
    }

    /**
     * Post-increment: the first call returns 100 and leaves 101 for the next.
     */
    private int generateNotiId(){
        return id++;
    }

    /**
     * saveOrUpdate inserts the message or replaces the row with the same key; failures are only
     * printed.
     */
    public void saveMsg(ChatMessage cm){
        try{
            db.saveOrUpdate(cm);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void sendNotification(String text){
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                new Intent(mContext, MainPageActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification  = newBuilder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("小影:" + text)
                .setContentTitle("小影")
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setNumber(1)
                .setDefaults(Notification.DEFAULT_SOUND)
                .getNotification();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(NOTIFICATION_FLAG, notification);
        // Called after notify so the screen lights up with the new notification already posted.
        lightScreen();
    }

    public void lightScreen(){
        PowerManager pm = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE));
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; releasing it at
        // once leaves no lock held afterwards.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wl.acquire();
        wl.release();
    }

    /**
     * One entry of the msg array, filled by Gson or through createMessage; its status picks the
     * branch in savePushedMessage.
     */
    public class PullMessage{
        private String message;
        private String occurtime;
        private int status;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getOccurtime() {
            return occurtime;
        }

        public void setOccurtime(String occurtime) {
            this.occurtime = occurtime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Gson target for the whole getMessage reply, with field names matching the JSON keys; the
     * message list is exposed as getMessages.
     */
    public class PulledMessages{
        private String image_name;
        private int image_size;
        private String image_url;
        private int num;
        private List<PullMessage> msg;
        public String getImage_name() {
            return image_name;
        }
        public void setImage_name(String image_name) {
            this.image_name = image_name;
        }
        public int getImage_size() {
            return image_size;
        }
        public void setImage_size(int image_size) {
            this.image_size = image_size;
        }
        public String getImage_url() {
            return image_url;
        }
        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
        public int getNum() {
            return num;
        }
        public void setNum(int num) {
            this.num = num;
        }
        public List<PullMessage> getMessages() {
            return msg;
        }
        public void setMessages(List<PullMessage> messages) {
            this.msg = messages;
        }

        @Override
        public String toString() {
            String ret = "";
            // Puts each message on its own line, each preceded by a newline.
            for(PullMessage message:msg){
                ret += "\n" + message.getMessage();
            }
            return ret;
        }
    }

    /**
     * Finishes a splash download started by loadSplashFile; the expected name and size travel with
     * it.
     */
    class SplashDownloadCallback implements Callback.CacheCallback<File>{

        private String mFilename;
        private int mFilesize;
        private String mURL;
        public SplashDownloadCallback(String filename, int filesize, String url){
            mFilename = filename;
            mFilesize = filesize;
            mURL = url;
        }

        @Override
        public boolean onCache(File file) {
            // Returning false declines a cached copy as the result.
            return false;
        }

        /**
         * Accepts only a single name with no path part: "splash.png" passes, while "a/b.png",
         * "..\\x.png", "." and ".." fail.
         */
        private boolean isPlainFileName(String name) {
            return name != null && !name.isEmpty()
                    && !name.equals(".") && !name.equals("..")
                    && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                    && name.indexOf(File.separatorChar) < 0
                    && new File(name).getName().equals(name);
        }

        @Override
        public void onSuccess(File file) {
            // The target is the splash directory joined with the file name from the reply.
            String path = Constants.buildSplashPath() + mFilename;
            int oldSplashSize = preferencesUtils.getInt("splashfilesize");
            // The size is checked again, since the stored value may have changed while the
            // download ran; an unsafe name skips both the move and the preference update.
            if(oldSplashSize != mFilesize && isPlainFileName(mFilename)) {
                file.renameTo(new File(path));
                preferencesUtils.setString("splashfilename", mFilename);
                // Stored after the move, so the next reply with the same size won't download
                // again.
                preferencesUtils.setInt("splashfilesize", mFilesize);
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            throwable.printStackTrace();
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }
}
