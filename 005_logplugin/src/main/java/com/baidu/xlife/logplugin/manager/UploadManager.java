/*
 * Uploads stored log files through one shared instance. startUpload reads the city id from the
 * engine's identity info and, if it wins the isAlreadyUpload flag, starts an UploadTask thread.
 * That thread calls updateConfig for size and count limits and, only on success, uploadErrorLogs,
 * which passes the error-log directory's entries to processLogFiles. processLogFiles sends the
 * newest directories to uploadLogDir and deletes the rest, while uploadLogDir posts each file and
 * deletes it on success. reset clears the flag, which stops a running pass at its next check.
 */
package com.baidu.xlife.logplugin.manager;

import android.content.Context;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.common.IdentityInfo;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.engine.plugin.EngineProxy;
import com.baidu.xlife.logplugin.net.UpdateLogConfigNetTask;
import com.baidu.xlife.logplugin.net.UploadLogNetTask;
import com.baidu.xlife.utils.FileUtil;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.NetWorkUtils;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;
import com.baidu.xlife.utils.log.service.FileLogConfig;
import com.baidu.xlife.utils.log.service.FileLogService;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
* @Description 日志上传逻辑管理
*/
public class UploadManager {
    /**
     * Double-checked locking in getInstance relies on volatile here; reset sets it back to null so
     * the next getInstance builds a fresh manager.
     */
    private static volatile UploadManager instance;
    ILogger logger = LoggerFactory.getLogger("logplugin", "LogManager");
    /**
     * Set by startUpload before the worker thread starts, then sent as city_id by the config
     * request and every file upload.
     */
    private String cityId = "";

    /**
     * Set by compareAndSet in startUpload, so a second startUpload on the same instance is refused
     * while it holds true; only reset clears it, and UploadTask and uploadLogDir abort once it
     * reads false.
     */
    AtomicBoolean isAlreadyUpload = new AtomicBoolean(false);

    private FileLogService fileLogService = FileLogService.get();
    private FileLogConfig fileLogConfig = FileLogService.get().getFileLogConfig();

    private UploadManager() {
    }

    public static UploadManager getInstance() {

        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the network is connected, the HTTP code is 200 through 305 and errno
     * is 0; a body that is not JSON throws. Sharding size and amount are stored only if both are
     * positive, amount sets both the per-folder file limit and the folder limit, and true is
     * returned even when they are skipped.
     */
    final boolean updateConfig(Context context) throws Exception {
        logger.d("******update Log Config******");
        boolean configUpdated = false;
        if (NetWorkUtils.isNetworkConnected(context)) {
            UpdateLogConfigNetTask configNetTask = new UpdateLogConfigNetTask(cityId);
            NetTask.XlifeHttpResponse resp = configNetTask.execute();
            if (resp != null) {
                String result = resp.getContent();
                logger.d("updateConfig response = " + result);
                if (resp.responseCode >= 200 && resp.responseCode <= 305) {
                    JSONObject resultJson =  new JSONObject(result);
                    int errono = resultJson.optInt("errno");
                    if (errono == 0) {
                        JSONObject dataObj  = resultJson.optJSONObject("data") ;
                        JSONObject shardingObj = dataObj.optJSONObject("sharding");
                        long logMaxSize = shardingObj.optLong("size");
                        int logMaxAmount  = shardingObj.optInt("amount");
                        if (logMaxSize > 0 && logMaxAmount > 0) {
                            fileLogConfig.setMaxLogFileSize(context, logMaxSize);
                            fileLogConfig.setMaxLogFilesOnetime(context, logMaxAmount);
                            fileLogConfig.setMaxUploadDirs(context, logMaxAmount);
                        }
                        configUpdated = true;
                    }
                }
            }
        }
        return configUpdated;
    }


    /**
     * Does nothing when the error-log path is missing or not a directory; otherwise its entries,
     * files and folders alike, go to processLogFiles.
     */
    final void uploadErrorLogs(Context context) {

        File dir = new File(fileLogConfig.getErrorLogPath());
        if (dir.exists() && dir.isDirectory()) {
            processLogFiles(context,dir.listFiles());

        }
    }

    /**
     * Any exception before the thread starts, such as a null identity, is reported as error 100002
     * followed by onFinish.
     */
    public void startUpload(final Context context, EngineProxy engineProxy, final ILifeCallback iLifeCallback) {
        try {
            logger.d("******begin upload Log******");
            String currentLogFileDir = fileLogService.getCurrentLogDir();
            logger.d("currentLogFileDir : " +currentLogFileDir);
            IdentityInfo identity = (IdentityInfo) engineProxy.execSync("getIdentityInfo", null);
            final Context appContext = context.getApplicationContext();
            cityId = identity.getCityId();
            // A refused duplicate call gets only onFinish with an empty object, no error.
            if (isAlreadyUpload.compareAndSet(false, true)) {
                new Thread(new UploadTask(this,appContext, iLifeCallback)).start();

            } else {
                logger.w("duplicate upload log");
                if (iLifeCallback != null) {
                    iLifeCallback.onFinish(new JSONObject());
                }

            }

        } catch (Exception e) {
            logger.w(e.getMessage(),e);
            if (iLifeCallback != null) {
                iLifeCallback.onError(
                        JSONUtil.buildErrorJSONObject("startUploadLogAsyn",
                                100002,
                                e.getMessage()));
                iLifeCallback.onFinish(new JSONObject());
            }
        }
    }


    /**
     * Sends at most getMaxLogFilesOnetime files, the last ones by sorted name, deleting each whose
     * reply has errno 0. At the first file reached with Wi-Fi off or the flag cleared it throws
     * LifeException 100005; the catch rethrows any Throwable unchanged through sneakyThrow, so
     * that exception reaches UploadTask's handler.
     */
    public void uploadLogDir(Context context,File fileFolder) {
        try {
            File[] files = fileFolder.listFiles();
            if (files != null) {
                Arrays.sort(files);
                int fileTotalNum = files.length;

                // Example: 12 files with a limit of 5 give startIndex 7 and amount 5, so files[7]
                // to files[11] are sent and files[0] to files[6] stay in place.
                int startIndex = 0;
                int amount = fileTotalNum;
                if ( fileTotalNum > fileLogConfig.getMaxLogFilesOnetime()) {
                    startIndex =  fileTotalNum - fileLogConfig.getMaxLogFilesOnetime();
                    amount = fileLogConfig.getMaxLogFilesOnetime();
                }
                int uploadSuccessTime = 0;
                for(int i= startIndex; i < fileTotalNum; i++) {
                    logger.d("upload logfile = " + files[i].getAbsolutePath());
                    if (NetWorkUtils.isWifiConnected(context) && isAlreadyUpload.get()) {
                        String data = FileUtil.fileToString(files[i],"utf-8");

                        // The folder name goes out as both timestamp and logfile_id, amount is the
                        // batch size, and the file name is the index.
                        UploadLogNetTask uploadLogNetTask = new UploadLogNetTask(cityId,fileFolder.getName(),amount ,
                                fileFolder.getName(),data,files[i].getName());
                        NetTask.XlifeHttpResponse httpResponse = uploadLogNetTask.execute();
                        if (httpResponse != null) {
                            String result = httpResponse.getContent();
                            logger.d("upLoadFile "+files[i].getAbsolutePath()+" response = " +result);
                            if (httpResponse.responseCode >= 200 && httpResponse.responseCode <= 305) {
                                JSONObject resultJson =  new JSONObject(result);
                                int errono = resultJson.optInt("errno");
                                if (errono == 0) {
                                    FileUtil.deleteFile(files[i].getAbsolutePath());
                                    uploadSuccessTime++;
                                }
                            }
                        }
                    } else {
                        logger.w("give up uploadLog : not wifi or mIsAlreadyUpload == false");
                        throw new LifeException(100005, "not wifi or mIsAlreadyUpload == false");
                    }
                }
                // The folder is deleted only when every file in the batch succeeded; one failure
                // leaves it for a later pass.
                if (uploadSuccessTime == amount) {
                    FileUtil.deleteFile(fileFolder.getAbsolutePath());
                }

            }  else {
                // A null listing, as for a path that is not a directory, leads to deleting the
                // path itself.
                FileUtil.deleteFile(fileFolder.getAbsolutePath());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }



    /**
     * Walks entries from the highest sorted name down, skipping the path that equals the current
     * log directory, ignoring case. Directories within the last getMaxUploadDirs indexes are
     * uploaded and everything else is deleted: 6 entries with a limit of 3 give endIndex 5, so
     * indexes 5 to 3 are uploaded if directories and 2 to 0 deleted. A skipped current directory
     * still uses one of those indexes.
     */
    public void processLogFiles(Context context,File[] files ) {

        String currentLogFileDir = fileLogService.getCurrentLogDir();
        if (files != null) {
            Arrays.sort(files);
            int endIndex = files.length -1 ;
            for (int i = endIndex; i>=0 ;i--) {
                if (!currentLogFileDir.equalsIgnoreCase(files[i].getAbsolutePath())) {
                    if (files[i].isDirectory() && (i > endIndex -fileLogConfig.getMaxUploadDirs())) {
                        uploadLogDir(context,files[i]);
                    } else {
                        FileUtil.deleteFile(files[i].getAbsolutePath());
                    }
                }

            }
        }
    }


    /**
     * A worker still holding this instance sees the cleared flag after its delay or before its
     * next file and stops.
     */
    public void reset() {
        isAlreadyUpload.set(false);
        instance = null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
