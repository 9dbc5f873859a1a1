/*
 * Writes app log records to rotating files on disk, and moves a run's logs into an upload folder
 * once a record reaches the upload level. A single instance, obtained with get(), owns one
 * FileLogConfig and a single-thread executor. init and log only submit tasks, so config loading,
 * directory cleanup and every write run one at a time, in the order they were submitted. init must
 * run first: it loads the config, picks a new temp directory named by the current time, and prunes
 * old directories. Until the config reports success, log drops records. Each write goes through
 * getCurLogFile, which rotates numbered files in the current directory, and then through a shared
 * append stream that is closed whenever the target file changes.
 */
package com.baidu.xlife.utils.log.service;

import android.content.Context;
import android.util.Log;

import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.utils.FileUtil;
import com.baidu.xlife.utils.TimeFormatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志存储逻辑
 * 
 */
public class FileLogService {
    public static final String TAG = "FileLogService";
    /**
     * Numeric name of the file being written in mCurrentLogDir. It starts at 1 and grows by one on
     * each rotation.
     */
    int                         mFileIndex       = 1;                     // log
    /**
     * Directory for this run. It starts under the temp path and is moved under the error path by
     * moveLogToErrorPath.
     */
    String                      mCurrentLogDir;
    private File                mCurrentLogFile;
    /**
     * Append stream on mCurrentLogFile, opened lazily by log. Null means the next write opens a
     * new stream, which is why each switch to another file calls closeStream first.
     */
    FileOutputStream            mFileOutputStream;
    private static volatile FileLogService sInstance;                    // 实例对象
    /**
     * One worker thread, so init and log tasks never run at the same time, and they run in
     * submission order.
     */
    private ExecutorService     mExecutor        = Executors.newSingleThreadExecutor();
    /** FileLogConfig:日志存储信息 */
    FileLogConfig               mFileLogConfig   = new FileLogConfig();

    private FileLogService() {

    }

    /**
     * 清理无用的log文件（上次运行过程中使用过的所有临时目录，以及error目录中超出允许数量的文件夹）
     */
    final synchronized void clearUselessFile() {
        try {
            // 清理所有上次使用的临时目录
            FileUtil.deleteFile(mFileLogConfig.getTempLogPath());
            FileUtil.checkAndMakeDir(mFileLogConfig.getTempLogPath());

            // 清理error目录中超过当前允许的最大文件夹数之外的文件夹
            File errorLogDir = new File(mFileLogConfig.getErrorLogPath());
            File[] files = errorLogDir.listFiles();
            if (files != null) {
                // Directories moved here are named by millisecond timestamps, so sorting by name
                // puts the oldest first. With 5 directories and a limit of 3, the first 2 are
                // deleted and then the loop stops.
                Arrays.sort(files);
                int remainingDirs = files.length;
                for (int i = 0; i < files.length; i++) {
                    if (remainingDirs <= mFileLogConfig.getMaxUploadDirs()) {
                        break;
                    }
                    FileUtil.deleteFile(files[i].getAbsolutePath());
                    remainingDirs--;
                }
            }
            FileUtil.checkAndMakeDir(mFileLogConfig.getErrorLogPath());
        } catch (Exception e) {
            if(DebugManager.isDebug()) {
                Log.e( TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Closing the stream and setting it to null makes the next write reopen on whatever
     * mCurrentLogFile is at that time. Errors on close are only logged.
     */
    final synchronized void closeStream() {
        try {
            if (mFileOutputStream != null) {
                mFileOutputStream.close();
                mFileOutputStream = null;
            }
        } catch (Exception e) {
            if(DebugManager.isDebug()) {
                Log.e( TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 获取实例对象
     * 
     * @return
     */
    public static FileLogService get() {
        // Double-checked locking on the volatile field, so only one instance is built even if
        // several threads make the first call at once.
        if (sInstance == null) {
            synchronized (FileLogService.class) {
                if (sInstance == null) {
                    sInstance = new FileLogService();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取最新的日志文件
     * 
     * @param contentSize
     * @return
     * @throws IOException
     */
    final synchronized File getCurLogFile(long contentSize) throws IOException {
        // A limit of zero or less, which a stored preference can set, stops all writing: null is
        // returned and the record is dropped.
        if (mFileLogConfig.getMaxLogFileSize() <= 0) {
            if(DebugManager.isDebug()) {
                Log.w(TAG, "MAX_LOG_FILES_ONETIME not bigger than zero");
            }
            return null;
        }

        // A record at least as large as the limit could never fit in one file, so it is refused
        // rather than starting a rotation.
        if (contentSize >= mFileLogConfig.getMaxLogFileSize()) {
            if(DebugManager.isDebug()) {
                Log.w(TAG, "Log content is too big : " + contentSize);
            }
            return null;
        }

        final String currentLogDir = getCurrentLogDir();
        // Rebuilds the file when none is set yet or it no longer exists on disk. The stream is
        // closed first so it does not keep writing to the old file.
        if (mCurrentLogFile == null || !mCurrentLogFile.exists()) {
            closeStream();
            mCurrentLogFile = new File(currentLogDir, String.valueOf(mFileIndex));
            if (!FileUtil.checkAndMakeDir(currentLogDir)) {
                if(DebugManager.isDebug()) {
                    Log.e(TAG, "getCurLogFile 1 : checkAndMakeDir fail");
                }
                return null;
            }

            if (!mCurrentLogFile.exists() && !mCurrentLogFile.createNewFile()) {
                if(DebugManager.isDebug()) {
                    Log.e(TAG, "getCurLogFile 1 : create createNewFile fail");
                }
                return null;
            }
        }

        // 当前日志空间是否足够
        if (mCurrentLogFile.length() + contentSize > mFileLogConfig.getMaxLogFileSize()) {
            closeStream();

            // 该日志以达到最大限制大小
            mFileIndex++;
            // Keeps at most getMaxLogFilesOnetime files. With a limit of 3, moving to index 4
            // deletes file 1 and leaves files 2, 3 and 4.
            if (mFileIndex > mFileLogConfig.getMaxLogFilesOnetime()) { // 需要删除最旧的文件
                String deleteFilePath = FileUtil.mergePath(currentLogDir,
                        String.valueOf(mFileIndex - mFileLogConfig.getMaxLogFilesOnetime()));
                Log.e(TAG, "getCurLogFile 2 : delete file : " + deleteFilePath);
                if (!FileUtil.deleteFile(deleteFilePath)) {
                    if(DebugManager.isDebug()) {
                        Log.e(TAG, "getCurLogFile 2 : delete old file fail : " + deleteFilePath);
                    }
                }
            }

            mCurrentLogFile = new File(currentLogDir, String.valueOf(mFileIndex));
            if (!FileUtil.checkAndMakeDir(currentLogDir)) {
                if(DebugManager.isDebug()) {
                    Log.e(TAG, "getCurLogFile 2 : checkAndMakeDir fail");
                }
                return null;
            }

            if (!mCurrentLogFile.exists() && !mCurrentLogFile.createNewFile()) {
                if(DebugManager.isDebug()) {
                    Log.e(TAG, "getCurLogFile 2 : create createNewFile fail");
                }
                return null;
            }
        }
        return mCurrentLogFile;
    }

    /**
     * move tmp file to error path
     */
    final synchronized void moveLogToErrorPath() {
        // Called before an upload-level record is written, so that record itself lands in the
        // moved directory.
        try {
            File currentLogDirFile = new File(getCurrentLogDir());
            if (currentLogDirFile.exists()) {
                // Once the directory sits under the error path this test fails, so only the first
                // upload-level record of a run moves it; later records are written in place.
                if (!currentLogDirFile.getParent().equalsIgnoreCase(mFileLogConfig.getErrorLogPath())) {
                    closeStream();
                    // 删除存在的文件夹
                    String errorDirPath = FileUtil.mergePath(mFileLogConfig.getErrorLogPath(), currentLogDirFile.getName());
                    // Clears any directory with the same name in the error path so the move does
                    // not run into it.
                    FileUtil.deleteFile(errorDirPath);

                    if (!FileUtil.move(currentLogDirFile, mFileLogConfig.getErrorLogPath())) { // 移动文件夹到上传等待目录准备等待上传
                        if(DebugManager.isDebug()) {
                            Log.e(TAG, "changeToErrorPath fail : " + currentLogDirFile.getAbsolutePath());
                        }
                    } else {
                        // After a successful move, writing follows the directory: same index, new
                        // parent, so rotation goes on in the moved copy. If the move fails,
                        // writing stays in the temp directory.
                        mCurrentLogDir = errorDirPath;
                        mCurrentLogFile = new File(mCurrentLogDir, String.valueOf(mFileIndex));
                    }
                }
            } else {
                // If the directory does not exist, writing is just pointed at the same name under
                // the error path; getCurrentLogDir creates it when it is next called.
                closeStream();
                mCurrentLogDir = FileUtil.mergePath(mFileLogConfig.getErrorLogPath(), currentLogDirFile.getName());
                mCurrentLogFile = new File(mCurrentLogDir, String.valueOf(mFileIndex));
            }
        } catch (Exception e) {
            if(DebugManager.isDebug()) {
                Log.e( TAG, e.getMessage(), e);
            }
        }
    }

    public void destroy() {
        // Only the static reference is cleared. The next get() builds a new instance with its own
        // executor and config, and that instance needs init again.
        sInstance = null;
    }

    /**
     * Recreates the directory if it was deleted. The result of checkAndMakeDir is not checked, so
     * the path is returned even if creation failed.
     */
    public synchronized String getCurrentLogDir() {
        File log = new File(mCurrentLogDir);
        if (!log.exists()) {
            FileUtil.checkAndMakeDir(mCurrentLogDir);
        }
        return mCurrentLogDir;
    }
    
    public FileLogConfig getFileLogConfig() {
        return mFileLogConfig;
    }

    /**
     * 初始化文件信息
     * 
     * @param context
     *            通过它获取配置文件的文件根目录
     * @param isReload
     */
    public void init(final Context context, final boolean isReload) {
        // Runs on the executor, so it is ordered with log calls made before and after it.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Skipped after a successful init unless isReload is set. A reload starts a new
                // run directory and goes back to file 1.
                if (context != null && (!mFileLogConfig.isInit() || isReload)) {
                    mFileLogConfig.init(context);
                    // 创建本次运行用的临时目录
                    mCurrentLogDir = FileUtil.mergePath(mFileLogConfig.getTempLogPath(), String.valueOf(System.currentTimeMillis()));
                    mFileIndex = 1;
                    closeStream();
                    clearUselessFile();
                }
            }
        });
    }

    /**
     * 写入一条日志，type 为 FileLogConfig 中的日志级别
     * 
     * @param tag
     * @param text
     */
    public void log(int type, String tag, String text) {
        log(type, tag, text, null);
    }

    public void log(final int type, final String tag, final String text, final Throwable t) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Records that arrive before init has succeeded, or that are below the file
                    // level, are dropped, not kept for later.
                    if (!mFileLogConfig.isInit() ||
                            type < mFileLogConfig.getLogFileType()) {
                        return;
                    }
                    // 达到上传级别，将当前日志目录移到error目录
                    if (type >= mFileLogConfig.getUploadType()) {
                        moveLogToErrorPath();
                    }

                    // 写入新日志
                    StringBuilder logStringBuilder = new StringBuilder();
                    String dateStr = TimeFormatUtil.getNowTimeString();
                    String priority = "";
                    // An unknown type gets an empty priority prefix but is still written if it
                    // passes the level checks.
                    switch (type) {
                    case FileLogConfig.DEBUG_TYPE:
                        priority = "D/";
                        break;
                    case FileLogConfig.INFO_TYPE:
                        priority = "I/";
                        break;
                    case FileLogConfig.VERBOSE_TYPE:
                        priority = "V/";
                        break;
                    case FileLogConfig.WARN_TYPE:
                        priority = "W/";
                        break;
                    case FileLogConfig.ERROR_TYPE:
						priority = "E/";
						break;
					default:
						break;
                    }
                    // Line format: time, tab, level prefix and tag, tab, text, newline, and then
                    // the stack trace of t if one was given.
                    logStringBuilder.append(dateStr + '\t' + priority).append(tag + '\t').append(text + '\n');
                    if (t != null) {
                        logStringBuilder.append(Log.getStackTraceString(t) + '\n');
                    }
                    File logFile = null;
                    // The size passed in is the character count of the record, while the file
                    // length and the limit are in bytes.
                    if ((logFile = getCurLogFile(logStringBuilder.length())) == null
                            || !logFile.exists()) {
                        if(DebugManager.isDebug()) {
                            Log.w(TAG, "not found log file");
                        }
                        return;
                    }
                    // The same stream is reused across records until closeStream. It opens in
                    // append mode, so a reopened file keeps what it already holds.
                    if (mFileOutputStream == null) {
                        mFileOutputStream = new FileOutputStream(logFile, true);
                    }
                    // getBytes encodes with the platform default charset.
                    byte[] bytes = logStringBuilder.toString().getBytes();
                    mFileOutputStream.write(bytes, 0, bytes.length);
                } catch (Exception e) {
                    if(DebugManager.isDebug()) {
                        Log.e( TAG, e.getMessage(), e);
                    }
                }
            }
        });
    }
}
