/*
 * Static entry point for the push layer. bindPush starts the push SDK and, once local config
 * loads, syncs the account BDUSS and registers AccountUpdateListener for later account changes.
 * bindServer, syncAccountBduss and registerPush send identity data to the server through request
 * tasks, after first initialising IdentityManager. operatePushMessage parses an incoming xlife
 * message, forwards it by broadcast to other bound packages, then launches the main activity or
 * posts a notification for this app. The sound and vibrate flags are shared static state: message
 * parsing sets them and showNotification reads them afterwards.
 */
package com.baidu.xlife.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.baidu.android.pushservice.PushManager;
import com.baidu.xlife.account.EmptyLifeCallback;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;
import com.baidu.xlife.hostweb.WebActivity;
import com.baidu.xlife.upgrade.UpgradeManager;
import com.baidu.xlife.utils.FileUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class XlifePushManager {
    
    static final ILogger log = LoggerFactory.getLogger("push", "XlifePushManager");
    
    static HashMap<String, String> cache = new HashMap<String, String>();
    
    /**
     * Set from notify_type in operatePushMessage and read in showNotification. A message with no,
     * unknown or non-numeric notify_type leaves the previous setting in place.
     */
    private static boolean vibrateEnabled = false;
    
    private static boolean soundEnabled = false;
    
    /**
     * A single shared listener instance, handed to the engine each time bindPush registers for
     * account changes.
     */
    private static EmptyLifeCallback accountListener = new AccountUpdateListener();
    
    /**
     * Overwrites pkg_name only when content parses as JSON and already has that key. Empty inputs
     * or invalid JSON return content unchanged. Example: {"pkg_name":"a,b"} with pkgName b gives
     * {"pkg_name":"b"}. JSON that lacks the key is still re-serialised, so key order or spacing
     * may change.
     */
    public static String replacePkgName(String content, String pkgName){
        JSONObject js = null;
        if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(pkgName)){
            try {
                js = new JSONObject(content);
                if (js.has("pkg_name")){
                    js.put("pkg_name", pkgName);
                }
            } catch (JSONException e) {
                log.e(e.getMessage(), e);
            }
        }
        return (js!=null)?js.toString():content;
    }
    
    /**
     * 绑定push并注册服务器
     */
    public static void bindPush(Context ctx){
        IdentityManager identity = IdentityManager.getInstance();
        identity.init(ctx);
        
        String id = identity.getPushId();
        log.d(">>>>>>bindPush>id:"+id);
        String apiKey = identity.getApiKey();
        // The push SDK is started before the config check, so it runs even when initLocalConfig
        // returns false.
        startPushWork(ctx, apiKey);
        boolean initLocalConfig = UpgradeManager.getInstance().initLocalConfig(ctx, false);
        // Account sync and listener registration happen only when the local config loads.
        if(initLocalConfig){
            
            Bundle bundle = new Bundle();
            bundle.putString("action", "getBDUSSAccountSync");
            UriCommand uri = UriCommand.create("accountManagerProxy", bundle, null);
            Object obj = EngineManager.getInstance().execute(uri);
            String bduss = (obj!=null)?(String)obj:"";
            if (!TextUtils.isEmpty(bduss)) {
                identity.setBduss(bduss);
                syncAccountBduss(ctx);
            }
            
            // The same Bundle is reused, and overwriting action turns it into a listener
            // registration. It is queued rather than executed inline, and accountListener receives
            // later account updates.
            bundle.putString("action", "registListenerAsyn");
            UriCommand uriLogin = UriCommand.create("accountManagerProxy", bundle, accountListener);
            EngineManager.getInstance().enqueue(uriLogin);
        }
    }
    
    public static void startPushWork(Context ctx, String apiKey) {
        log.d(">>>>>>sdkStartWork<<<<<<:["+apiKey+"]");
        PushManager.sdkStartWork(ctx, apiKey, 0);
    }
    
    /**
     * Posts a notification that opens WebActivity with updateurl as its path. If the app ships a
     * notify_custom layout, its icon, title, content and time views are filled in; otherwise the
     * standard title and text are used.
     */
    public static void showNotification(Context ctx, String ticker, int deault, String title, String content, String time, String updateurl){
        log.i("=============showNotify=============");
        Resources res = ctx.getResources();
        String packageName = ctx.getPackageName();
        // A random id is used per call, so successive notifications normally stay separate. The
        // same id is the PendingIntent request code, so each notification keeps its own extras.
        int notfyId = UUID.randomUUID().hashCode();
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
        
        Intent notifyIntent = new Intent(ctx, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("page_src", WebActivity.PageSrcEnum.SHOW_PUSH);
        bundle.putString("path", updateurl);
        notifyIntent.putExtra("bundle", bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, notfyId, notifyIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        
        int layoutId = res.getIdentifier("notify_custom", "layout", packageName);
        log.i("layoutId:"+layoutId);
        // getIdentifier returns 0 for a missing resource, which selects the plain title/text
        // branch.
        if (layoutId > 0) {
            RemoteViews remoteViews = new RemoteViews(packageName, layoutId);
            remoteViews.setImageViewResource(res.getIdentifier("custom_icon", "id", packageName),ctx.getApplicationInfo().icon);
            remoteViews.setTextViewText(res.getIdentifier("custom_title", "id", packageName), title);
            remoteViews.setTextViewText(res.getIdentifier("custom_content", "id", packageName), content);
            remoteViews.setTextViewText(res.getIdentifier("custom_time", "id", packageName), time);

            builder.setContent(remoteViews);
        }else{
            builder.setContentTitle(title);
            builder.setContentText(content);
        }
        
        builder.setContentIntent(pendingIntent);
        builder.setWhen(System.currentTimeMillis()).setTicker(ticker); // 通知闪出来时的文字提醒
        builder.setPriority(Notification.PRIORITY_DEFAULT); //--是否为重要通知
        builder.setOngoing(false); // --常驻通知栏
        builder.setSmallIcon(ctx.getApplicationInfo().icon); // 通知图标
        builder.setAutoCancel(true);//通知点击后是否消失（默认是false）
        
        Notification mNotification = builder.build();
        // Sound is added only when the latest notify_type was 1 or 3.
        if (soundEnabled) {
            mNotification.defaults |= Notification.DEFAULT_SOUND;
            mNotification.sound = getAlarmSoundUri(ctx);
            mNotification.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
        }
        // Vibration needs both notify_type 2 or 3 and the VIBRATE permission. The pattern waits 0
        // ms, vibrates 1000 ms, pauses 1000 ms, then vibrates 1000 ms.
        if (vibrateEnabled && hasVibratePermission(ctx)) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotification.vibrate = new long[] { 0, 1000, 1000, 1000 };
        }
        notificationManager.notify(notfyId, mNotification);
    }
    
    /**
     * Builds an android.resource URI for the raw resource named alarm in this package. If that
     * resource is absent, the id in the URI is 0.
     */
    private static Uri getAlarmSoundUri(Context context) {
        int segtTone = context.getResources().getIdentifier("alarm", "raw", context.getPackageName());
        return Uri.parse(new StringBuilder().append("android.resource://")
                .append(context.getPackageName()).append("/")
                .append(segtTone).toString());
    }
    
    private static boolean hasVibratePermission(Context context) {
        return (context.getPackageManager().checkPermission(android.Manifest.permission.VIBRATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }
    
    /**
     * 绑定服务器
     * @param appkey 绑定app的key
     * @param baiduId 百度私有ID
     * @param channelId push分配的id
     */
    public static void bindServer(Context ctx, String appkey, String baiduId, String channelId){
        log.d("bindServer>>>start");
        String pkgName = ctx.getPackageName();
        if (FileUtil.findBindFile(ctx, pkgName)) {
            log.d("bindServer>>> isBinded,return.");
            return;
        }
        BindResultCallback callback = new BindResultCallback(pkgName, ctx);
        BindServerRequestTask bindTask = new BindServerRequestTask();
        bindTask.setListener(callback);
        IdentityManager identity = IdentityManager.getInstance();
        identity.init(ctx);
        identity.setAppKey(appkey);
        identity.setPushId(channelId);
        identity.setUserId(baiduId);
        bindTask.execute(new String[]{channelId, identity.getImei(), identity.getImei2(), identity.getMac(),
                identity.getCityId(), identity.getAccessToken(), identity.getBduss(), null});
    }
    
    /**
     * Sends the push id, city id, access token and current BDUSS to the server. Callers set the
     * BDUSS in IdentityManager first.
     */
    public static void syncAccountBduss(Context ctx){
        UpdateUserRequestTask syncTask = new UpdateUserRequestTask();
        IdentityManager identity = IdentityManager.getInstance();
        identity.init(ctx);
        syncTask.execute(new String[]{identity.getPushId(), identity.getCityId(), identity.getAccessToken(), identity.getBduss(),null});
    }
    
    /**
     * pkgName must be non-null. The app's own package is ignored. Any other package gets a
     * RebindThread, which updates the bind file and runs bindPush under the file lock.
     */
    public static void rebindNext(Context ctx, String pkgName){
        log.d("rebindNext>>>"+pkgName);
        if(pkgName.equals(ctx.getPackageName())){
            return;
        }
        Thread t = new RebindThread(ctx, pkgName);
        t.start();
    }
    
    /**
     * Sends the push id and city id to the server through UpdateLocationRequestTask.
     */
    public static void registerPush(Context ctx){
        UpdateLocationRequestTask rpt = new UpdateLocationRequestTask();
        IdentityManager identity = IdentityManager.getInstance();
        identity.init(ctx);
        rpt.execute(new String[]{identity.getPushId(), identity.getCityId(), null});
    }
    
    /**
     * Does nothing for an empty message, and invalid JSON is logged and dropped. Only messages
     * with msg_key xlife are processed: first they are sent to the other bound packages, then
     * handled for this app if pkg_name lists it.
     */
    public static void operatePushMessage(Context ctx, String message){
        if(!TextUtils.isEmpty(message)){
            log.d("operatePushMessage>>>");
            try {
                IdentityManager.getInstance().init(ctx);
                UpgradeManager.getInstance().initLocalConfig(ctx, false);
                JSONObject messageBody = new JSONObject(message);
                if(messageBody.has("msg_key")){
                    if (messageBody.getString("msg_key").equals("xlife")) {
                        String content = "";
                        String title = "";
                        String pkg_name = "";
                        String sdk_version = "";
                        String open_type = "";
                        String notifyType = "";
                        String extra = "";
                        if (messageBody.has("msg_type")){
                            messageBody.getString("msg_type");
                        }
                        if (messageBody.has("data_type")){
                            messageBody.getString("data_type");
                        }
                        if (messageBody.has("data")){
                            extra = messageBody.getString("data");
                        }
                        if (messageBody.has("content")){
                            content = messageBody.getString("content");
                        }
                        if (messageBody.has("title")){
                            title = messageBody.getString("title");
                        }
                        if (messageBody.has("pkg_name")){
                            pkg_name = messageBody.getString("pkg_name");
                        }
                        if (messageBody.has("sdk_version")){
                            sdk_version = messageBody.getString("sdk_version");
                        }
                        if (messageBody.has("open_type")){
                            open_type = messageBody.getString("open_type");
                        }
                        if (messageBody.has("notify_type")){
                            notifyType = messageBody.getString("notify_type");
                        }
                        
                        // Example: notify_type "2" turns vibration on and sound off. A non-numeric
                        // value is logged and leaves both flags unchanged.
                        if (!TextUtils.isEmpty(notifyType)) {
                            try {

                                int notifyTypeInt = Integer.parseInt(notifyType);

                                //--判断是否响铃和振动
                                switch (notifyTypeInt) {
                                    case 0:
                                        soundEnabled = false;
                                        vibrateEnabled = false;
                                        break;
                                    case 1:
                                        soundEnabled = true;
                                        vibrateEnabled = false;
                                        break;
                                    case 2:
                                        soundEnabled = false;
                                        vibrateEnabled = true;
                                        break;
                                    case 3:
                                        soundEnabled = true;
                                        vibrateEnabled = true;
                                        break;
                                }

                            } catch (Exception e) {
                                log.w("notifyType convert exception:" + e.getMessage());
                            }
                        }
                        
                        // pkg_name is a comma-separated list; if it is absent, the empty string
                        // splits into one entry that matches no package. Example: "a,b,c" for app
                        // b broadcasts to a and c and marks this app as a receiver.
                        String[] pkgNameGroup = pkg_name.split("\\,");
                        boolean isCurrentReceiver = false;
                        log.w("----pkg length:"+pkgNameGroup.length);
                        for (int i = 0; i<pkgNameGroup.length;i++) {
                            if(pkgNameGroup[i].equals(ctx.getPackageName())){
                                if(!isCurrentReceiver){
                                    isCurrentReceiver = true;
                                }
                                continue;
                            }
                            String currentPkg = pkgNameGroup[i];
                            try {
                                // Packages that are not installed throw NameNotFoundException and
                                // are skipped. An installed package is sent the message only if it
                                // is also in the bind file.
                                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(currentPkg, PackageManager.GET_UNINSTALLED_PACKAGES);
                                if (ai != null) {
                                    boolean isBinded = FileUtil.findBindFile(ctx, currentPkg);
                                    if(isBinded){
                                        Intent notifyBroadcast = new Intent();
                                        // The broadcast is explicit, aimed at XlifeMessageReceiver
                                        // inside the target package. Its payload has pkg_name
                                        // narrowed to that one package.
                                        notifyBroadcast.setComponent(new ComponentName(currentPkg, XlifeMessageReceiver.class.getName()));
                                        log.w("sendBroadcase===pkg:"+currentPkg);
                                        notifyBroadcast.setAction("com.baidu.xlife.push.action.DISPATCH");
                                        notifyBroadcast.putExtra("xlife_push", replacePkgName(message, currentPkg));
                                        ctx.sendBroadcast(notifyBroadcast);
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                //skip
                            }
                        }
                        
                        // hh is a 12-hour hour with no AM/PM marker, so 14:05:09 formats as
                        // 02:05:09.
                        SimpleDateFormat time = new SimpleDateFormat("hh:mm:ss");
                        
                        String alertTime = time.format(new Date());

                        if (isCurrentReceiver) {

                            //--如果sdk_version为空，则所有版本都显示通知
                            boolean showNotify = true;
                            // A non-empty sdk_version limits display to the listed versions.
                            // Example: "1.0,1.1" shows only when the SDK reports exactly 1.0 or
                            // 1.1. A mismatch returns at once, skipping open_type too.
                            if(!TextUtils.isEmpty(sdk_version)){
                                String[] sdkVersionGroup = sdk_version.split("\\,");
                                showNotify = false;
                                for (String string : sdkVersionGroup) {
                                    String sdkVer = IdentityManager.getInstance().getSdkVersion();
                                    if(string.equals(sdkVer)){
                                        showNotify = true;
                                        break;
                                    }
                                }
                            }
                            
                            if (!showNotify) {
                                return;
                            }
                            
                            // An unparsable or unknown open_type matches no case, so the default
                            // notification below is shown. Type 0 launches the main activity and
                            // still posts the notification. Type 1 posts it here and clears
                            // showNotify so it is not posted twice.
                            if (!TextUtils.isEmpty(open_type)) {
                                int openTypeInt = -1;
                                try {
                                    openTypeInt = Integer.parseInt(open_type);
                                } catch (NumberFormatException e) {
                                    log.w(e.getMessage(), e);
                                }
                                
                                switch (openTypeInt) {
                                //--打开主页面
                                case 0:       
                                    startMainActivity(ctx);
                                    break;
                                //--打开指定url的页面
                                case 1:       
                                    // The notification body is the content followed by "=" and
                                    // this app's package name.
                                    showNotification(ctx, "", 0, title, content + "=" + ctx.getPackageName(), alertTime, extra);
                                    showNotify = false;
                                    break;
                                }
                            }
                            
                            if (showNotify) {
                                showNotification(ctx, "", 0, title, content + "=" + ctx.getPackageName(), alertTime, extra);
                            }
                        }
                    } else {
                        log.w("operatePushMessage=>msg_key is't default value.");
                    }
                }
            } catch (JSONException e) {
                log.e(e.getMessage(), e);
            }
        }
    }
    
    /**
     * Scans all launcher-category activities for one that belongs to this package and starts the
     * first match. If none is found, it only logs a warning.
     */
    public static void startMainActivity(Context ctx){
        String packname = ctx.getPackageName();
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveinfoList = ctx.getPackageManager().queryIntentActivities(resolveIntent, 0);
        Intent intent = null;
        for (ResolveInfo resolveinfo : resolveinfoList) {
            ActivityInfo activityinfo = resolveinfo.activityInfo;
            
            if(activityinfo.applicationInfo.packageName.equals(packname)){
                intent = new Intent();
                intent.setClassName(ctx, activityinfo.name);
                
                break;
            }
        }
        if(intent != null){
            ctx.startActivity(intent);
        }else{
            log.w("startMainActivity, Not find pkgName:"+packname);
        }
    }
}
