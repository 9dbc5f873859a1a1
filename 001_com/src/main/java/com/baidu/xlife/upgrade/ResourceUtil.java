/*
 * Manages three app-private directories under the files directory, dwork, dcache and dtemp, and
 * seeds dwork from bundled assets. initWorkDir runs at startup. When the shared-preference flag
 * cache_success is set, it moves dwork aside into dtemp, renames dcache to dwork and clears the
 * flag, so the swap happens once. It then makes sure dwork exists, copies config.json and every
 * module listed in it out of assets, and unzips zip modules in place. The remaining helpers move,
 * copy or delete single relative paths between the directories, resolving them through getWorkDir,
 * getCacheDir or getTempDir so callers pass only relative names.
 */
package com.baidu.xlife.upgrade;

import android.content.Context;
import android.content.res.AssetManager;

import com.baidu.xlife.utils.FileUtil;
import com.baidu.xlife.utils.ShareprefrenceUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {

    private static final ILogger logger = LoggerFactory.getLogger(
            "upgrade", "ResourceUtil");

    /**
     * Returns false only when dwork cannot be created or the bundled config cannot be copied or
     * parsed. Failures in the cache swap, the xlifeJump.html copy or individual module copies are
     * only logged and do not stop initialization.
     */
    public static boolean initWorkDir(Context context) {
        // 如果有升级
        if (isCacheSuccess(context)) {
            logger.w("a new version arrival.");
            // dwork must be moved out of the way before dcache can be renamed onto its path. If
            // either step fails, the flag is not cleared, so the swap is tried again on the next
            // call.
            boolean deleteWorkDir = backupWorkDir(context, null);
            logger.w("delete work directory:" + deleteWorkDir);
            if (deleteWorkDir) {
                boolean success = moveCacheToWork(context, null);
                logger.w("rename dcache directory as dwork:" + success);
                if (success) {
                    setCacheSuccess(context, false);
                    logger.w("update version complete.");
                } else {
                    logger.e("update version error at: rename dcache directory as dwork.");
                }
            } else {
                logger.e("update version error at: delete workDir failed.");
            }
        }
        // 如果没有mkdir
        if (!createWorkDir(context)) {
            return false;
        }

        // The jump page goes into the files directory itself, not into dwork, and a failed copy is
        // only logged.
        if (copyAssetFileToDir(context, "xlifeJump.html", context.getFilesDir().getAbsolutePath())) {
            logger.i("success copy xlifeJump.html to "
                    + context.getFilesDir().getAbsolutePath());
        } else {
            logger.i("failed copy xlifeJump.html to "
                    + context.getFilesDir().getAbsolutePath());
        }
        /* 首先拷贝assets中的config配置文件 */
        String workDir = getWorkDir(context);
        File configFile = new File(workDir, "config.json");
        // A non-empty dwork that already holds config.json counts as initialized. Assets are then
        // not recopied, so a version swapped in from dcache is not overwritten.
        if (!FileUtil.isEmptyDir(workDir) && configFile.exists()) { // dontneedcopy
            return true;
        }
        if (!copyAssetFileToWork(context, "config.json")) {
            logger.e("copy config.json from Asset to dwork failed.");
            return false;
        }
        /* 如果有zip文件，也需要确保zip文件存在，并且解压 */
        ConfigLoader configLoader = new ConfigLoader();
        if (!configLoader.loadLocalConfig(context, getWorkDir(context))) {
            logger.e("load config.json from Asset to dwork failed.");
            return false;
        }
        // Example: if the module path "m/home.zip" is missing from assets, the asset directory
        // "m/home" is copied instead and the loop continues. If neither exists, path becomes
        // "m/home", which no longer ends in .zip, so the unzip step below is skipped.
        for (String path : configLoader.getModulePaths(context)) {
            // 拷贝文件
            if (!ResourceUtil.copyAssetFileToWork(context, path)) {
                if (path.endsWith(".zip")) {
                    String assetDir = path.substring(0,
                            path.lastIndexOf(".zip"));
                    if (ResourceUtil.copyAssetDirToWork(context, assetDir)) {
                        continue;
                    }
                    logger.w("copyFileFromAssetToWork error: neither dir "
                            + assetDir + " nor " + assetDir + ".zip exist !!");
                    path = assetDir;
                } else {
                    logger.w("copyFileFromAssetToWork error: can not copy " + path);
                }
            }
            // 解压zip模块
            if (path.endsWith(".zip")) {
                // For "m/home.zip" the archive at dwork/m/home.zip is extracted into
                // dwork/m/home/, beside it.
                String workPath = FileUtil.mergePath(ResourceUtil.getWorkDir(context), path);
                String assetDirPath = workPath.substring(0,
                        workPath.lastIndexOf(".zip"));
                if (!FileUtil.unZip(new File(workPath), assetDirPath
                        + File.separator)) {
                    logger.w("copyFileFromAssetToWork error: can not unzip " + path);
                }
            }
        }
        return true;
    }

    // 创建xlife工作目录
    public static boolean createWorkDir(Context context) {
        // Creates dwork and any missing parents; a directory that already exists counts as
        // success.
        String dir = getWorkDir(context);
        File file = new File(dir);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Deletes dtemp first so the rename has a free target, then renames dwork/fName to
     * dtemp/fName. Any failure returns false and leaves dwork where it was.
     */
    public static boolean backupWorkDir(Context context, String fName) {
        String workDir = getWorkDir(context);
        String tempDir = getTempDir(context);
        if (FileUtil.deleteFile(tempDir)) {
            String workName = FileUtil.mergePath(workDir, fName);
            String tempName = FileUtil.mergePath(tempDir, fName);
            try {
                return FileUtil.rename(workName, tempName);
            } catch (IOException e) {
                logger.w("deleteWorkDir : rename failed.", e);
            }
        } else {
            logger.w("deleteWorkDir : deleteTempDir failed.");
        }
        return false;
    }

    // 创建缓存目录
    public static boolean createCacheDir(Context context) {
        String dir = getCacheDir(context);
        File file = new File(dir);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Moves dtemp/path into the directory that should contain dcache/path; for "config.json" that
     * destination is dcache itself.
     */
    public static boolean moveTempToCache(Context context, String path) {

        String tempPath = FileUtil.mergePath(getTempDir(context), path);
        String cachePath = FileUtil.mergePath(getCacheDir(context), path);
        File cacheFile = new File(cachePath);
        String cacheDirPath = cacheFile.getParentFile().getAbsolutePath();

        try {
            return FileUtil.move(tempPath, cacheDirPath);
        } catch (IOException e) {
            logger.w("moveFileFromTempToCache failed:" + path, e);
            return false;
        }

    }

    /**
     * Same pattern in the other direction: dwork/path is moved into the parent directory of
     * dtemp/path.
     */
    public static boolean moveWorkToTemp(Context context, String path) {

        String workPath = FileUtil.mergePath(getWorkDir(context), path);
        String tempPath = FileUtil.mergePath(getTempDir(context), path);
        File tempFile = new File(tempPath);
        String tempDirPath = tempFile.getParentFile().getAbsolutePath();

        try {
            return FileUtil.move(workPath, tempDirPath);
        } catch (IOException e) {
            logger.w("moveFileFromTempToCache failed:" + path, e);
            return false;
        }

    }

    /**
     * Renames dcache/relativePath onto dwork/relativePath. initWorkDir moves dwork away with
     * backupWorkDir before calling this.
     */
    public static boolean moveCacheToWork(Context context, String relativePath) {
        String cacheDir = getCacheDir(context);
        String workDir = getWorkDir(context);
        String cachePath = FileUtil.mergePath(cacheDir, relativePath);
        String workPath = FileUtil.mergePath(workDir, relativePath);
        try {
            return FileUtil.rename(cachePath, workPath);
        } catch (IOException e) {
            logger.w("moveDirFromCacheToWork failed:" + workDir, e);
            return false;
        }
    }

    /**
     * Copies one asset to dir/path, keeping the asset's relative layout, and creates the parent
     * directories and an empty target first. The result compares the copied count with -1, so a
     * copy of zero bytes still reports success. A null stream means the asset could not be opened
     * as a file; copyAssetDirToDir relies on this to detect subdirectories.
     */
    public static boolean copyAssetFileToDir(Context context, String path, String dir) {
        InputStream is = FileUtil.openAssetFile(context.getAssets(), path);
        if (is == null) {
            logger.w("copyFromAssetsToCacheDir failed, asset not exists:" + path);
            return false;
        }

        String tarPath = FileUtil.mergePath(dir, path);
        File targetFile = new File(tarPath);
        File targetDir = targetFile.getParentFile();
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            logger.w("copyFromAssetsToCacheDir failed, createNewFile error:" + path);
            return false;
        }

        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                logger.w("copyFromAssetsToCacheDir failed, createNewFile error:" + path);
                return false;
            }
        }

        return FileUtil.copyDataToTarget(is, tarPath) > -1;
    }

    public static boolean copyAssetFileToWork(Context context, String path) {
        return copyAssetFileToDir(context, path, getWorkDir(context));
    }

    public static boolean copyAssetDirToWork(Context context, String path) {
        return copyAssetDirToDir(context, path, getWorkDir(context));
    }

    /**
     * Mirrors an asset directory into dir under the same relative path and recurses into any entry
     * that cannot be opened as a file. An unlistable or empty asset directory returns false.
     * Example: assetDir "m/home" with entries "index.html" and "js" writes dir/m/home/index.html
     * and then recurses with "m/home/js".
     */
    public static boolean copyAssetDirToDir(Context context, String assetDir, String dir) {
        // Null means the asset root; it is normalized here because the listing and the path
        // merging below both take it as a string.
        if (assetDir == null) {
            assetDir = "";
        }
        AssetManager am = context.getAssets();
        String[] fileList = FileUtil.listAssetsFiles(context, assetDir);
        if (fileList == null) {
            logger.w("copyDirFromAssetsToCache list path failed:" + assetDir);
            return false;
        }
        if (fileList.length == 0) {
            logger.w("nothing to copy from asset to:" + assetDir);
            return false;
        }
        String targetDirPath = FileUtil.mergePath(dir, assetDir);

        File targetDir = new File(targetDirPath);
        if (!targetDir.exists()) {
            // A failed mkdirs is only logged, and copying still goes ahead.
            if (!targetDir.mkdirs()) {
                logger.w("copyDirFromAssetsToCache mkdirs failed:" + targetDirPath);
            }
        }

        boolean result = true;
        for (String fileName : fileList) {
            String sourceFilePath = FileUtil.mergePath(assetDir, fileName);
            String tarFilePath = FileUtil.mergePath(targetDirPath, fileName);
            InputStream is = FileUtil.openAssetFile(am, sourceFilePath);
            if (is == null) {
                result = copyAssetDirToDir(context, sourceFilePath, dir);
            } else {
                File targetFile = new File(tarFilePath);
                if (!targetFile.exists()) {
                    try {
                        if (!targetFile.createNewFile()) {
                            logger.w("copyDirFromAssetsToCache createNewFile failed:"
                                    + sourceFilePath);
                        }
                    } catch (IOException e) {
                        logger.w("copyDirFromAssetsToCache createNewFile failed:"
                                + sourceFilePath, e);
                    }
                }
                result = FileUtil.copyDataToTarget(is, tarFilePath) > -1;
            }
        }
        return result;
    }

    public static boolean deleteCacheFile(Context context, String filepath) {
        // getNewerVersion calls this with null and then recreates dcache.
        return FileUtil.deleteFile(FileUtil.mergePath(getCacheDir(context), filepath));
    }

    public static boolean deleteTempFile(Context context, String filepath) {
        return FileUtil.deleteFile(FileUtil.mergePath(getTempDir(context), filepath));
    }

    public static long writeToTempDir(Context context, String fName, InputStream is) {
        // Returns the byte count from copyDataToTarget; downloadModule treats zero or less as a
        // failed save.
        return FileUtil.copyDataToTarget(is, FileUtil.mergePath(getTempDir(context), fName));
    }

    protected static void setCacheSuccess(Context context, boolean success) {
        // Stored in the preference file "upgrade_path" under "cache_success". A true value makes
        // the next initWorkDir promote dcache to dwork.
        ShareprefrenceUtil.saveBoolean(context, "upgrade_path", "cache_success", success);
    }

    protected static boolean isCacheSuccess(Context context) {
        return ShareprefrenceUtil.getBoolean(context, "upgrade_path", "cache_success");
    }

    public static String getCacheDir(Context context) {
        // The three roots are fixed subdirectories of getFilesDir, recomputed on every call.
        return FileUtil.mergePath(context.getFilesDir().getAbsolutePath(), "dcache");
    }

    public static String getWorkDir(Context context) {
        return FileUtil.mergePath(context.getFilesDir().getAbsolutePath(), "dwork");
    }

    public static String getTempDir(Context context) {
        return FileUtil.mergePath(context.getFilesDir().getAbsolutePath(), "dtemp");
    }

    public static String getAssetBaseUrl(Context context) {
        // The context is unused. The prefix addresses pages packaged in assets, and
        // findHomePageUrl builds its fallback URL on it.
        return "file:///android_asset/";
    }

}
