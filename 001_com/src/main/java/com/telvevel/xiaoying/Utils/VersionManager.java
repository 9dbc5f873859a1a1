/*
 * Checks a server for a newer build of the app, offers it in an update dialog, downloads the APK
 * with progress shown in a notification, and starts installation only when the downloaded package
 * has this app's name and signing certificates. checkUpdate reads the installed version code, then
 * getVersionOnServer sends an asynchronous request. Its success callback stores the server
 * version, title, description and forced flag, builds the dialog through init, and posts
 * VERSION_GET_SUCCESS to VersionHandler, which shows the dialog only when hasNewVersion is true.
 * The dialog's update action calls startDownload, whose callback drives the notification and posts
 * APK_GET_SUCCESS, which leads to installNewApk.
 */
package com.telvevel.xiaoying.Utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Constants.Constants;
import com.telvevel.xiaoying.Constants.URLConstant;
import com.telvevel.xiaoying.R;
import com.telvevel.xiaoying.Views.UpdateDialogFragment;
import com.telvevel.xiaoying.Views.WarningToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本更新检查单例
 */
public class VersionManager {
    /**
     * Message codes dispatched by VersionHandler: a parsed server response and a finished APK
     * download.
     */
    public static final int VERSION_GET_SUCCESS = 1;
    public static final int APK_GET_SUCCESS = 2;

    /**
     * Installed version code cached by getCurVersionCode; it keeps its previous value (0 at first)
     * if the lookup fails, and hasNewVersion compares against it.
     */
    private int curVersionCode;

    /**
     * Built by init; showDialog dereferences it, so init must run before showDialog.
     */
    UpdateDialogFragment dialogFragment;

    WarningToast toast;

    /**
     * Handle returned by x.http().get for the APK download; each startDownload call replaces it.
     */
    org.xutils.common.Callback.Cancelable cancelable;

    /**
     * Created once by getInstance, so the context given by the first caller is the one every later
     * caller shares.
     */
    private static VersionManager instance;

    /**
     * Written only inside the success callback of getVersionOnServer, so until a response arrives
     * it holds the previous result, or 0.
     */
    private int srvrVersionCode;

    /**
     * Installed version code captured at request time; the response callback uses it to choose
     * between a single object and a list.
     */
    int versionCode = 0;

    /**
     * Gson target for the server response; an isforced value of 1 marks a forced update.
     */
    class Version{
        private int versionCode;
        private String description;
        private String title;
        private int isforced;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIsforced() {
            return isforced;
        }

        public void setIsforced(int isforced) {
            this.isforced = isforced;
        }
    }

    /**
     * Returns the version from the last completed check, not a live value.
     */
    public int getSrvrVersionCode(){
        return srvrVersionCode;
    }

    private Context context;

    /**
     * The listener is called only after a successful response has been parsed, never on request
     * error.
     */
    public void setAfterVersionCheckListener(AfterVersionCheckListener avcl) {
        this.avcl = avcl;
    }

    private AfterVersionCheckListener avcl;

    private String versionUrl = URLConstant.VERSION_URL;
    private String apkDownloadUrl = URLConstant.APK_DOWNLOAD + "Xiaoying_Yyb.apk";

    private String description, title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public interface AfterVersionCheckListener{
        void afterVersionCheck(boolean hasNewVersion,
                               int srvrVersion,
                               int isForced);
    }

    private PreferencesUtils preferencesUtils;

    /**
     * Handler() binds to the Looper of the thread that constructs this object, so the manager must
     * be created on a thread that has one.
     */
    private VersionHandler handler = new VersionHandler(this);

    /**
     * 从服务器下载新APK
     */
    class ApkDownloadCallback implements org.xutils.common.Callback.CommonCallback<File>,
            org.xutils.common.Callback.ProgressCallback<File>{

        /**
         * Hands the file to the handler rather than installing here, so installation runs through
         * the same message path as the version check.
         */
        @Override
        public void onSuccess(File result) {
            if(result != null){
                Message msg = new Message();
                // obtainMessage sets the target handler and the APK_GET_SUCCESS code; obj carries
                // the downloaded File.
                msg = handler.obtainMessage(APK_GET_SUCCESS);
                msg.obj = result;
                handler.sendMessage(msg);

            }else{
                Toast.makeText(context,"下载文件失败",Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(context,"下载文件失败",Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            Log.d("download","cancel");
        }

        /**
         * Clears the progress notification that onStarted created.
         */
        @Override
        public void onFinished() {
            removeNoti();
        }

        @Override
        public void onStarted() {
            Toast.makeText(context,"开始下载",Toast.LENGTH_LONG).show();
            startProgressNoti();
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Multiplying before dividing keeps integer precision: with total 2,000,000 and
            // current 500,000, 100*500000/2000000 gives 50, while current/total first would give
            // 0.
            long percent = 100 * current / total;
            String percentage = percent + "%";
            changeProgress(percentage,percent);
        }
    }

    /**
     * PreferencesUtils supplies the parameters that getVersionOnServer adds to the version request
     * URL.
     */
    public VersionManager(Context context){
        this.context = context;
        preferencesUtils = new PreferencesUtils(context);
    }

    /**
     * Double-checked locking creates the instance once; after that, the context argument is
     * ignored.
     */
    public  static VersionManager getInstance(Context context){
        if(instance == null){
            synchronized (VersionManager.class){
                if(instance == null){
                    instance = new VersionManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * type receives the forced flag from the response; the dialog's update action starts the APK
     * download.
     */
    public UpdateDialogFragment init(Context context,String title, String desc, int type){
        dialogFragment = UpdateDialogFragment.newInstance(title, desc, type);
        dialogFragment.setListener(new UpdateDialogFragment.UpdateAppInterface() {
            @Override
            public void updateApp() {
                startDownload();
            }
        });
        toast = new WarningToast(context);
        return dialogFragment;
    }

    /**
     * 安装新的apk文件，并关闭当前Activity
     * @param file
     */
    public void installNewApk(File file){
        // A null file does nothing; a package that fails the name and signature check gets the
        // failure toast instead of the installer.
        if(file != null) {
            if(!isSignedLikeThisApp(file)){
                Toast.makeText(context,"下载文件失败",Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority packageName + ".fileprovider" must match a FileProvider declared by
            // the app, and the read-permission flag lets the installer open the content URI.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);

            ((Activity)context).finish();
        }
    }

    /**
     * Returns false if the archive cannot be parsed, has another package name, either side has no
     * signatures, or any exception occurs. The certificate arrays are compared as sets, so order
     * and duplicates don't matter: {A,B} against {B,A} passes, while {A} against {A,B} fails.
     */
    private boolean isSignedLikeThisApp(File file){
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if(archive == null || !context.getPackageName().equals(archive.packageName)){
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if(archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0){
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 启动新的apk下载任务
     */
    public void startDownload(){
        RequestParams params = new RequestParams(apkDownloadUrl);
        // The download is saved under the path from Constants.buildDownloadPath() with the fixed
        // name xiaoying.apk.
        params.setSaveFilePath(Constants.buildDownloadPath() + "xiaoying.apk");
        cancelable = x.http().get(params,new ApkDownloadCallback());
    }

    public void showDialog(){
        // Activity.isDestroyed exists only from API 17, so on older devices the dialog is never
        // shown. The context must be an AppCompatActivity for the fragment manager cast.
        if(Build.VERSION.SDK_INT>=17) {
            if(!((Activity)context).isDestroyed()) {
                dialogFragment.show(((AppCompatActivity) context)
                        .getSupportFragmentManager(), "update");
            }
        }
    }

    /**
     * Stores the result in curVersionCode as well as returning it; on failure it returns the
     * previously cached value.
     */
    public int getCurVersionCode(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            curVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curVersionCode;
    }

    /**
     * Reads the version name through the application context instead of the stored context, and
     * returns null if the lookup fails.
     */
    public String getCurVersionName(){
        String version = null;
        try {
            PackageInfo packageInfo = AppApplication.getInstance().getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(AppApplication.getInstance()
                            .getApplicationContext().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private Gson gson = AppApplication.gson();

    /**
     * The return value is read right after the request is queued, before the response arrives, so
     * it is the result of an earlier check.
     */
    public int getVersionOnServer(){
        versionCode = getCurVersionCode(context);
        String url = versionUrl + "?"
                + CHKUtil.generateParameterForGet(preferencesUtils)
                + "&num=" + versionCode + "&appSource=Yyb";
        Log.d("VERSION","URL:"+url);
        RequestParams params = new RequestParams(url);
        x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("version",result);
                    if(result != null) {
                        int isforced = 0;
                        // 版本号为0时服务器返回单个对象，否则返回版本列表
                        if (versionCode == 0) {
                            Version version = gson.fromJson(result, Version.class);
                            srvrVersionCode = version.getVersionCode();
                            description = version.getDescription();
                            title = version.getTitle();
                            isforced = version.getIsforced();
                        } else {
                            // From a list, isforced becomes 1 if any entry is forced, and the last
                            // entry supplies the version, title and description. For example, [{5,
                            // forced 1}, {6, forced 0}] yields server version 6 with isforced 1. A
                            // null or empty list leaves the earlier values and isforced 0.
                            List<Version> versionList = gson.fromJson(result, new TypeToken<List<Version>>() {
                            }.getType());
                            if (versionList != null && !versionList.isEmpty()) {
                                int size = versionList.size();
                                for (int i = 0; i < size; i++) {
                                    Version version = versionList.get(i);
                                    if(version.getIsforced() == 1){
                                        isforced = 1;
                                        break;
                                    }
                                }
                                Version version = versionList.get(size - 1);
                                srvrVersionCode = version.getVersionCode();
                                description = version.getDescription();
                                title = version.getTitle();
                            }
                        }
                        // The dialog must exist before VERSION_GET_SUCCESS is posted, because the
                        // handler may call showDialog.
                        init(context, title, description, isforced);
                        handler.sendEmptyMessage(VERSION_GET_SUCCESS);
                        if(avcl!=null){
                            avcl.afterVersionCheck(hasNewVersion(), srvrVersionCode, isforced);
                        }

                    }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("version","error");
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        return srvrVersionCode;
    }

    /**
     * getVersionOnServer reads the installed code again, so the first call only refreshes
     * curVersionCode before the request.
     */
    public void checkUpdate(){
        getCurVersionCode(context);
        getVersionOnServer();
    }

    /**
     * Strictly greater means a newer build: server 12 against installed 11 is true, and 12 against
     * 12 is false.
     */
    public boolean hasNewVersion(){
        boolean hasNew = false;
        if(srvrVersionCode > curVersionCode) {
            hasNew = true;
            Log.d("version", "has new version");
        }
        return hasNew;
    }

    /**
     * Notification state shared by startProgressNoti and changeProgress; every call posts under
     * notiId, so each update replaces the same notification.
     */
    private RemoteViews remoteView;
    private Notification noti;
    private String downloading = "正在下载:";
    private int notiId = 1000;

    private void startProgressNoti(){
        remoteView = new RemoteViews(context.getPackageName(), R.layout.noti_download_progress);
        remoteView.setImageViewResource(R.id.iv_weather, R.mipmap.ic_launcher);
        remoteView.setTextViewText(R.id.tv_title, downloading + "0%");
        remoteView.setProgressBar(R.id.bar, 100,0,false);
        noti = PullMessageUtils.newBuilder(context)
                .setSmallIcon(R.drawable.ic_launcher_48)
                .setTicker("开始下载")
                .setContentTitle("开始下载")
                .setContent(remoteView)
                .getNotification();
        // Assigning the flag sets FLAG_ONLY_ALERT_ONCE, so the repeated notify calls for progress
        // do not alert each time.
        noti.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notiId,noti);
    }

    private void changeProgress(String percentage,long percent){
        // Progress that arrives before startProgressNoti has built the views is dropped.
        if(remoteView != null && noti != null) {
            remoteView.setTextViewText(R.id.tv_title, downloading + percentage);
            remoteView.setProgressBar(R.id.bar, 100, (int) percent, false);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notiId, noti);
        }
    }

    private void removeNoti(){
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notiId);
    }

    /**
     * Routes the two message codes to the dialog and install steps on the handler's thread.
     */
    class VersionHandler extends Handler {

        public VersionHandler(VersionManager versionManager){
            reference = new WeakReference<VersionManager>(versionManager);
        }

        WeakReference<VersionManager> reference;

        @Override
        public void handleMessage(Message msg) {
            VersionManager versionManager = reference.get();
            switch(msg.what){
                case VERSION_GET_SUCCESS:
                    if(hasNewVersion()){
                        showDialog();
                    }
                    break;
                case APK_GET_SUCCESS:
                    File file = (File)msg.obj;
                    try {
                        installNewApk(file);
                    }catch(ActivityNotFoundException e){
                        Toast.makeText(context,
                                context.getResources().getText(R.string.err_no_activity_for_install),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
