/*
 * Coordinates the local module configuration and a background upgrade that stages a new version in
 * dcache. initLocalConfig seeds dwork through ResourceUtil, loads its config.json into the shared
 * moduleConfig and starts the engine with it; findHomePageUrl then resolves the home page from
 * dwork or from assets. checkUpgrade submits an UpgradeTask to a single-thread executor.
 * checkRunning both rejects overlapping checks and acts as the cancellation flag that
 * checkInterrupted polls. The package-level steps pass data through the directories: the server
 * config is downloaded to dtemp and then compared with and moved into dcache; each module is then
 * taken from dwork, dcache or a verified download in dtemp, copied into dcache and unzipped there.
 */
package com.baidu.xlife.upgrade;

import static com.baidu.xlife.upgrade.ResourceUtil.getCacheDir;
import static com.baidu.xlife.upgrade.ResourceUtil.getTempDir;
import static com.baidu.xlife.upgrade.ResourceUtil.getWorkDir;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.common.IdentityManager;
import com.baidu.xlife.common.net.NetTask;
import com.baidu.xlife.common.net.task.DownloadUrlNetTask;
import com.baidu.xlife.common.net.task.UpgradeCheckNetTask;
import com.baidu.xlife.common.net.task.UrlFetchNetTask;
import com.baidu.xlife.common.net.task.UrlGetNetTask;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.UriCommand;
import com.baidu.xlife.engine.command.handlers.EngineCommandRegistry;
import com.baidu.xlife.utils.FileUtil;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.NetWorkUtils;
import com.baidu.xlife.utils.SHAUtil;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeManager {

    /**
     * volatile so the double-checked lazy creation in getInstance publishes a fully built manager;
     * reset sets it back to null.
     */
    private static volatile UpgradeManager instance = null;

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    public static final ILogger logger = LoggerFactory.getLogger(
            "upgrade", "UpgradeManager");

    /**
     * Holds the config loaded from dwork. Its version is sent with version checks, and its module
     * list decides startUpgradePlugin.
     */
    ConfigLoader moduleConfig = new ConfigLoader();
    /**
     * Set when a check is submitted. Clearing it through reset makes the running task's next
     * checkInterrupted throw.
     */
    private AtomicBoolean checkRunning = new AtomicBoolean(false);
    /**
     * One worker thread, so submitted upgrade tasks run one after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    final void checkContext(Context context) throws LifeException {
        if (context == null) {
            throw new LifeException(Error.ERROR_PARAM_NULL, String
                    .format("param [ %s ] is null", "context"));
        }
    }

    // 请求服务器版本信息，返回data字段
    final String requestVersionInfo(Context context) throws IOException,
            LifeException, JSONException {
        // Sends the project, the network type, the loaded config version, the SHA of
        // dwork/config.json and the upgrade_pretest debug value. Any status from 200 to 307 counts
        // as success.
        String baseUrl = null;
        IdentityManager identity = IdentityManager.getInstance();
        String confSHA = SHAUtil.getFileSHA(FileUtil.mergePath(getWorkDir(context),
                "config.json"));
        NetTask.XlifeHttpResponse response = new UpgradeCheckNetTask(identity.getProject(),
                NetWorkUtils.getNetworkTypeName(context), moduleConfig.getVersion(), confSHA,
                DebugManager.getString("upgrade_pretest")).execute();
        if (response.responseCode < 200 || response.responseCode > 307) {
            throw new LifeException(Error.ERROR_NET_WORK, "net work error");
        }
        baseUrl = (String) JSONUtil.getJSONData("data", response.getContent());

        return baseUrl;
    }

    final ConfigLoader getNewerVersion(Context context) throws LifeException, JSONException {
        logger.d("-----getNewerVersion-----");
        String tempDir = getTempDir(context);
        ConfigLoader config = new ConfigLoader();
        // The config that downloadConfig wrote to dtemp must parse, otherwise ERROR_LOAD_CONFIG is
        // thrown.
        if (config.loadLocalConfig(context, tempDir)) {
            // 与缓存目录中的config对比
            if (!new File(getCacheDir(context),
                    "config.json").exists()) {
                // No config has been staged yet, so the downloaded one is moved into dcache as it
                // is.
                logger.d("no cache config");
                ResourceUtil.moveTempToCache(context, "config.json");
            } else {
                ConfigLoader cacheConfig = new ConfigLoader();
                cacheConfig.loadLocalConfig(context, getCacheDir(context));
                // If the new config matches the cached one, dcache is left intact so updateModules
                // can reuse modules already staged there. Otherwise the whole cache is wiped and
                // recreated before the new config.json moves in.
                if (!config.isSameConfig(cacheConfig)) {
                    logger.w("server config is not the same as cache");
                    ResourceUtil.deleteCacheFile(context, null);
                    ResourceUtil.createCacheDir(context);
                    ResourceUtil.moveTempToCache(context, "config.json");
                }
            }
        } else {
            throw new LifeException(Error.ERROR_LOAD_CONFIG, "load config error!");
        }
        // Returns the config parsed from dtemp, whichever branch ran.
        return config;
    }

    // 获取下载地址
    private String getModuleUrl(ModuleInfo moduleinfo) throws LifeException, JSONException,
            IOException {
        logger.d("getModuleUrl : " + moduleinfo.getName());
        // Asks the server for a download URL keyed by the module's SHA; statuses from 200 to 307
        // are accepted.
        NetTask.XlifeHttpResponse response = new DownloadUrlNetTask(moduleinfo.getSha()).execute();
        if (response.responseCode < 200 || response.responseCode > 307) {
            throw new LifeException(Error.ERROR_NET_WORK, "net work error");
        }

        return (String) JSONUtil.getJSONData("data", response.getContent());
    }

    // 下载文件到tmp
    private void downloadModule(Context context, String module_url, String relpath)
            throws LifeException, IOException {

        logger.d("downloadModule : " + relpath);

        // Throws ERROR_NET_WORK for an empty URL, a null response or a status outside 200 to 306.
        // Otherwise the body is written to dtemp/relpath, and a saved length of zero or less
        // throws 106002.
        if (!TextUtils.isEmpty(module_url)) {
            UrlFetchNetTask task = new UrlFetchNetTask(module_url);
            NetTask.XlifeHttpResponse response = task.execute();
            if (response == null) {
                throw new LifeException(Error.ERROR_NET_WORK, "net work error");
            }
            if (response.responseCode >= 200 && response.responseCode < 307) {
                long moduleLength = ResourceUtil.writeToTempDir(context, relpath, response.inputStream);
                logger.d("saved fName:" + relpath + ",moduleLength:" + moduleLength);
                if (moduleLength <= 0)
                    throw new LifeException(106002, String.format(
                            "file [ %s ] from server can not save!", relpath));
            } else {
                throw new LifeException(Error.ERROR_NET_WORK, "net work error");
            }
        } else {
            throw new LifeException(Error.ERROR_NET_WORK, "net work error");
        }

    }

    // 更新列表中的模块
    void updateModules(Context context, ConfigLoader config) throws LifeException,
            IOException, JSONException {
        logger.d("----updateModules----");
        String tempDir = getTempDir(context);
        String cacheDir = getCacheDir(context);
        String workDir = getWorkDir(context);
        Set<String> moduleNames = config.getModuleNames();
        String unzipPath = null;
        // Each module reaches dcache from the cheapest source. A dwork copy with the expected SHA
        // is copied over, a dcache copy with a matching SHA is kept, and only otherwise is the
        // module downloaded into dtemp, verified and copied. Any failure throws and skips the
        // remaining modules.
        for (String moduleName : moduleNames) {
            // Polled once per module, so reset stops the loop between modules.
            checkInterrupted();
            ModuleInfo module = config.getModuleByName(moduleName);
            if (module == null) {
				continue;
			}
            String relativePath = module.getFullPath();
            String tempPath = FileUtil.mergePath(tempDir, relativePath);
            String cachePath = FileUtil.mergePath(cacheDir, relativePath);
            String workPath = FileUtil.mergePath(workDir, relativePath);
            // record is false because a dwork mismatch is expected for a changed module and need
            // not be logged.
            if (checkFileSha(module.getSha(), workPath, false)) {
                // 校验work目录
                logger.d(relativePath + " found in work dir");
                FileUtil.copy(workPath, cachePath);
            } else if (!module.getSha().equalsIgnoreCase(SHAUtil.getFileSHA(cachePath))) {
                /* 本地都不存在，需要下载 */
                logger.d(relativePath + " not found in cache dir, need to download");
                String url = getModuleUrl(module);
                downloadModule(context, url, relativePath);
                // The download is checked against the config's SHA before it can reach dcache.
                if (!checkFileSha(module.getSha(), tempPath, true)) {
                    throw new LifeException(106002, String.format(
                            "file [ %s ] from server does not match its sha!", relativePath));
                }
                FileUtil.copy(tempPath, FileUtil.mergePath(cacheDir, relativePath));
            } else {
                logger.d(relativePath + " found in cache dir");
            }
            // Example: "m/home.zip" is extracted from dcache/m/home.zip into dcache/m/home/.
            // Unlike in initWorkDir, a failed unzip is fatal here.
            if (relativePath.endsWith(".zip")) {
                unzipPath = FileUtil.mergePath(cacheDir,
                        relativePath.substring(0, relativePath.lastIndexOf(".zip")));
                if (!FileUtil.unZip(new File(cacheDir, relativePath), unzipPath + File.separator)) {
                    throw new IOException(String.format("file [ %s ] can not unzip!", relativePath));
                }
            }
        }
    }

    /**
     * Synchronized so concurrent callers do not seed and load dwork at the same time. Returns
     * early when the config is already loaded, unless forcrReset is set. On success it registers
     * engine commands and initializes EngineManager, and it returns the loader's loaded state.
     */
    public synchronized boolean initLocalConfig(Context context, boolean forcrReset) {
        if(context == null) return false;
        if(moduleConfig.isLoaded() && !forcrReset) {
            return moduleConfig.isLoaded();
        }
        if(!ResourceUtil.initWorkDir(context)) {
            logger.e("initLocalConfig error !!!");
            return false;
        }
        boolean success = moduleConfig.loadLocalConfig(context, getWorkDir(context));
        if (!success) {
            logger.w("first loadLocalConfig error !!!");
            /* clean dwork and init it */
            FileUtil.deleteFile(getWorkDir(context));
            if(!ResourceUtil.initWorkDir(context)) {
                logger.e("initLocalConfig error !!!");
                return false;
            }
            success = moduleConfig.loadLocalConfig(context, getWorkDir(context));
        }
        if (success) {
            EngineCommandRegistry.registerAll(context);
            EngineManager.getInstance().initialize(context, moduleConfig);
        }
        return moduleConfig.isLoaded();
    }

    /**
     * Clearing the flag makes an in-flight task fail at its next checkInterrupted. Dropping the
     * singleton makes the next getInstance build a new manager with an unloaded config and its own
     * executor.
     */
    public void reset() {
        checkRunning.set(false);
        instance = null;
    }

    public String findHomePageUrl(Context context) {
        // dwork中的目录优先
        initLocalConfig(context, false);
        String path = ResourceUtil.getWorkDir(context);

        File file = new File(path);
        String zipPath = "";

        if (file.exists()) {

            File[] files = file.listFiles();
            if (files != null && files.length > 0) {

                for (File tempFile : files) {
                    String fileName = tempFile.getName();
                    String childPath = tempFile.getAbsolutePath();
                    // The match is on the full absolute path, not only on the entry's name.
                    if (childPath.contains("homepage")) {
                        if (tempFile.isDirectory()) {
                            String indexPath = FileUtil.mergePath(childPath,"index.html")
                                            .replaceAll("\\*", "/");
                            File indexFile = new File(indexPath);
                            if(indexFile.exists()) {
                                return "file://" + indexPath;
                            }
                        }
                        if (fileName.endsWith(".zip")) {
                            zipPath = childPath;
                        }
                    }
                }
                if (!TextUtils.isEmpty(zipPath)) {
                    String dirPath = zipPath.substring(0, zipPath.lastIndexOf(".zip"));
                    boolean ret = FileUtil.unZip(new File(zipPath), dirPath + File.separator);
                    if (ret) {
                        String indexPath = FileUtil.mergePath(dirPath,"index.html")
                                .replaceAll("\\*", "/");
                        File indexFile = new File(indexPath);
                        if(indexFile.exists()) {
                            return "file://" + indexPath;
                        }
                    }
                }
            }
        }
        // 从assets中查找
        String[] pathList = FileUtil.listAssetsFiles(context, null);
        if (pathList != null) {
            for (String name : pathList) {
                if (name.contains("homepage")) {
                    InputStream is = FileUtil.openAssetFile(context.getAssets(), name + File.separator + "index.html");
                    if(is != null) {
                        return FileUtil.mergePath(ResourceUtil.getAssetBaseUrl(context), name + File.separator + "index.html");
                    }
                }
            }
        }

        return "";
    }

    // 异步检查升级
    public void checkUpgrade(Context context, ILifeCallback callback) {
        // Only the caller that flips the flag from false to true starts a task. A duplicate caller
        // still gets a callback at once, with an empty JSON object.
        if (checkRunning.compareAndSet(false, true)) {
            executor.submit(new UpgradeTask(this, context, callback));
        } else {
            logger.w("duplicate checkUpgrade");
            if (callback != null) {
                callback.onFinish(new JSONObject());
            }
        }
    }

    final void checkInterrupted() throws LifeException {
        if (!checkRunning.get()) {
            // Error 106001 marks a cancelled upgrade, separate from the network and save errors.
            throw new LifeException(106001, "upgrade intterupt");
        }
    }

    // 校验work目录中的模块SHA是否与config一致
    boolean hasInvalidModule(Context context, ConfigLoader config,
                                     ILifeCallback callback) {
        // Becomes true at the first module whose dwork file SHA differs from the config, and that
        // mismatch is logged. An empty module set gives false.
        boolean needDownLoad = false;
        Set<String> moduleNames = config.getModuleNames();
        String workDir = getWorkDir(context);

        for (String moduleName : moduleNames) {
            ModuleInfo module = config.getModuleByName(moduleName);

            String workPath = FileUtil.mergePath(workDir, module.getFullPath());

            if (!checkFileSha(module.getSha(), workPath, true)) {
                needDownLoad = true;
                break;
            }
        }
        return needDownLoad;
    }

    // 通过获得的升级内容首先获得更新包的config文件
    boolean downloadConfig(Context context, String url)
            throws LifeException, IOException, JSONException {
        // This method never returns false. It either saves the body to dtemp/config.json and
        // returns true, or throws ERROR_NET_WORK for a status outside 200 to 307, or throws 106002
        // when saving fails.
        boolean success = false;
        UrlGetNetTask task = new UrlGetNetTask(url);
        NetTask.XlifeHttpResponse response = task.execute();
        if (response.responseCode >= 200 && response.responseCode <= 307) {
            boolean saved = FileUtil.stringToFile(response.getContent(),
                    getTempDir(context), "config.json");
            if (saved) {
                success = true;
                logger.d("---download config succ---");
            } else {
                throw new LifeException(106002, String.format(
                        "file [ %s ] from server can not save!", "config.json"));
            }
        } else {
            throw new LifeException(Error.ERROR_NET_WORK, "net work error");
        }

        return success;
    }

    public ConfigLoader getModuleConfig() {
        return moduleConfig;
    }

    boolean startUpgradePlugin(ILifeCallback callback) {
        // Checks the dwork config. When an "upgrade" module exists, the check is handed to it by
        // enqueuing an "upgrade" UriCommand with action checkUpgrade and the caller's callback.
        boolean hasUpgradePlugin = moduleConfig.hasModule("upgrade");
        if (hasUpgradePlugin) {
            logger.d("---find upgrade plugin---");
            Bundle bundle = new Bundle();
            bundle.putString("action", "checkUpgrade");
            UriCommand uriCommand = UriCommand.create("upgrade", bundle, callback);
            EngineManager.getInstance().enqueue(uriCommand);
        }
        return hasUpgradePlugin;
    }

    private boolean checkFileSha(String targetSHA, String filePath, boolean record) {
        boolean valid = false;
        String actualSHA = SHAUtil.getFileSHA(filePath);
        // The comparison ignores case, and targetSHA is the receiver, so it must not be null;
        // record only decides whether a mismatch is logged.
        if (targetSHA.equalsIgnoreCase(actualSHA)) {
            valid = true;
        } else {
            if (record) {
                logger.e("invalidatePlugin : " + filePath + " " + targetSHA + " " + actualSHA);
            }
        }
        return valid;
    }
}
