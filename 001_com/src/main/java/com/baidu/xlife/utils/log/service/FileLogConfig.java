/*
 * Holds the settings for file logging: the lowest level written to disk, the level that moves a
 * run's logs to the upload folder, the directory layout under the app's files directory, and three
 * size and count limits. init builds the xlog/temp and xlog/files paths, lowers both levels to
 * VERBOSE in debug builds, and loads the limits from the "xlife" shared preferences, capping each
 * at its default. The setters only store new limits, so init must run again before they apply.
 * isInit reports whether init reached its end without an exception.
 */
package com.baidu.xlife.utils.log.service;

import android.content.Context;
import android.util.Log;

import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.utils.FileUtil;
import com.baidu.xlife.utils.ShareprefrenceUtil;

public class FileLogConfig {
    /**
     * The logger compares levels by number: a record is written only if its type is at least
     * mLogFileType, so with the default DEBUG (3), both VERBOSE (1) and INFO (2) are dropped.
     */
    public static final int  VERBOSE_TYPE    = 1;   // VERBOSE
    public static final int  INFO_TYPE       = 2;   // INFO
    public static final int  DEBUG_TYPE      = 3;   // DEBUG
    public static final int  WARN_TYPE       = 4;   // WARN
    public static final int  ERROR_TYPE      = 5;   // ERROR
    public int               mLogFileType    = DEBUG_TYPE;
    /**
     * A record at or above this level makes the logger move the current run's directory under the
     * error path before the record is written.
     */
    public int               mUploadType     = ERROR_TYPE;
    public static final int DEFAULT_MAX_LOG_FILES_ONETIME   = 3;
    public static final int DEFAULT_MAX_UPLOAD_DIRS         = 3;
    /**
     * 200 * 1024 = 204800 bytes, which is also the upper cap for any stored size limit.
     */
    public static final long DEFAULT_MAX_LOG_FILE_SIZE      = 200 * 1024;             // byte
    
    /**
     * Keys in the "xlife" preferences file that override the three limits.
     */
    public static final String KEY_MAX_LOG_FILES_ONETIME       = "key_max_log_files_onetime";
    public static final String KEY_MAX_LOG_UPLOAD_DIRS         = "key_max_log_upload_dirs";
    public static final String KEY_MAX_LOG_FILE_SIZE           = "key_max_log_file_size";
    private long mMaxLogFileSize                                = DEFAULT_MAX_LOG_FILE_SIZE; // byte
    private int mMaxUploadDirs                                  = DEFAULT_MAX_UPLOAD_DIRS;
    private int mMaxLogFilesOnetime                             = DEFAULT_MAX_LOG_FILES_ONETIME;
    /**
     * These stay empty until init succeeds; the two paths below then become <files dir>/xlog/temp
     * and <files dir>/xlog/files.
     */
    private String mFileRoot                     = "";
    private String mTempLogPath                  = "";                    // tmp
    private String mErrorLogPath                 = "";                    // error
    /**
     * Set true only as the last step of init, so an exception at any earlier step leaves it false,
     * and the logger ignores every record.
     */
    private boolean mIsInitSucc                  = false;
    
    public String getErrorLogPath() {
        return mErrorLogPath;
    }

    public int getLogFileType() {
        return mLogFileType;
    }
    
    public long getMaxLogFileSize() {
        return mMaxLogFileSize;
    }
    
    public int getMaxLogFilesOnetime() {
        return mMaxLogFilesOnetime;
    }
    
    public int getMaxUploadDirs() {
        return mMaxUploadDirs;
    }
    
    public String getTempLogPath() {
        return mTempLogPath;
    }

    public int getUploadType() {
        return mUploadType;
    }
    
    /**
     * Does nothing when context is null. It can run again; each run rebuilds the paths and reloads
     * the limits.
     */
    public synchronized void init(Context context) {
        if(context != null) {
            try {
                mFileRoot = context.getFilesDir().getAbsolutePath();
                mFileRoot = FileUtil.mergePath(mFileRoot, "xlog");
                mTempLogPath  = FileUtil.mergePath(mFileRoot, "temp");
                mErrorLogPath = FileUtil.mergePath(mFileRoot, "files");
                if(DebugManager.isDebug()) {
                    mLogFileType = VERBOSE_TYPE;
                    mUploadType = VERBOSE_TYPE;
                }
                
                // A stored value can only lower a limit: a stored 512000 becomes 204800, while a
                // stored 0 or a negative value is kept as it is.
                mMaxLogFileSize = ShareprefrenceUtil.getLong(context, "xlife", KEY_MAX_LOG_FILE_SIZE, DEFAULT_MAX_LOG_FILE_SIZE);
                if(mMaxLogFileSize > DEFAULT_MAX_LOG_FILE_SIZE) {
                    mMaxLogFileSize = DEFAULT_MAX_LOG_FILE_SIZE;
                }
                mMaxUploadDirs = ShareprefrenceUtil.getInt(context, "xlife", KEY_MAX_LOG_UPLOAD_DIRS, DEFAULT_MAX_UPLOAD_DIRS);
                if(mMaxUploadDirs > DEFAULT_MAX_UPLOAD_DIRS) {
                    mMaxUploadDirs = DEFAULT_MAX_UPLOAD_DIRS;
                }
                mMaxLogFilesOnetime = ShareprefrenceUtil.getInt(context, "xlife", KEY_MAX_LOG_FILES_ONETIME, DEFAULT_MAX_LOG_FILES_ONETIME);
                if(mMaxLogFilesOnetime > DEFAULT_MAX_LOG_FILES_ONETIME) {
                    mMaxLogFilesOnetime = DEFAULT_MAX_LOG_FILES_ONETIME;
                }
                
                mIsInitSucc = true;
            } catch (Exception e) {
                if(DebugManager.isDebug()) {
                    Log.e("FileLogConfig", e.getMessage(), e);
                }
            }
        }
    }

    public synchronized boolean isInit() {
        return mIsInitSucc;
    }
    
    /**
     * Stores the new size only if it differs from the value now loaded and is at most the default.
     * The field itself is not changed, so the new value applies after the next init.
     */
    public void setMaxLogFileSize(Context context, long maxLogFileSize) {
        try {
            if (context != null && mMaxLogFileSize != maxLogFileSize && maxLogFileSize <= DEFAULT_MAX_LOG_FILE_SIZE) {
                ShareprefrenceUtil.saveLong(context, "xlife", KEY_MAX_LOG_FILE_SIZE, maxLogFileSize);
            }
        } catch (Exception e) {
            if(DebugManager.isDebug()) {
                Log.e("FileLogConfig", e.getMessage(), e);
            }
        }
    }
    
    /**
     * Same rule as setMaxLogFileSize: the value is stored only if it changed and is at most 3, and
     * it applies after the next init.
     */
    public void setMaxLogFilesOnetime(Context context, int maxLogFilesOnetime) {
        try {
            if (context != null && mMaxLogFilesOnetime != maxLogFilesOnetime && maxLogFilesOnetime <= DEFAULT_MAX_LOG_FILES_ONETIME) {
                ShareprefrenceUtil.saveInt(context, "xlife", KEY_MAX_LOG_FILES_ONETIME, maxLogFilesOnetime);
            }
        } catch (Exception e) {
            if(DebugManager.isDebug()) {
                Log.e("FileLogConfig", e.getMessage(), e);
            }
        }
    }
    
    /**
     * Same rule: the value is stored only if it differs from the loaded one and is at most 3, and
     * it takes effect when init reloads.
     */
    public void setMaxUploadDirs(Context context, int maxUploadDirs) {
        try {
            if (context != null && mMaxUploadDirs != maxUploadDirs && maxUploadDirs <= DEFAULT_MAX_UPLOAD_DIRS) {
                ShareprefrenceUtil.saveInt(context, "xlife", KEY_MAX_LOG_UPLOAD_DIRS, maxUploadDirs);
            }
        } catch (Exception e) {
            if(DebugManager.isDebug()) {
                Log.e("FileLogConfig", e.getMessage(), e);
            }
        }
    }
}
