/*
 * Runs one upgrade check on a worker thread. It validates the context, lets UpgradeManager take
 * over through a plugin, clears temp files and ensures the cache directory exists. It waits
 * briefly for a network, then asks for version info. With no new config URL it reuses the old
 * config only if some module is invalid; otherwise it downloads the new config. Then it loads the
 * newer version, updates the modules and marks the cache as good. Failures are reported through
 * onError with a mapped code, and the finally block always cleans temp files (outside debug mode)
 * and calls onFinish, even after early returns.
 */
package com.baidu.xlife.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.xlife.Error;
import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.common.DebugManager;
import com.baidu.xlife.utils.JSONUtil;
import com.baidu.xlife.utils.NetWorkUtils;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 升级任务
 */
class UpgradeTask implements Runnable {
    private final Context context;

    private final ILifeCallback callback;

    private final UpgradeManager manager;

    UpgradeTask(UpgradeManager manager, Context context, ILifeCallback callback) {
        this.manager = manager;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Stays null if checkContext throws, so the finally block then skips temp cleanup.
        Context appContext = null;// application context
        try {
            manager.checkContext(context);
            appContext = context.getApplicationContext();
            // Returning here still runs the finally block, so the callback receives onFinish.
            if (manager.startUpgradePlugin(callback)) {
                return;
            }
            UpgradeManager.logger.d("---xLife checkUpgrade begin---");
            ResourceUtil.deleteTempFile(appContext, null);
            if (!ResourceUtil.createCacheDir(appContext)) {
                UpgradeManager.logger.e("---initCacheDir error---");
                return;
            }
            // Waits at most three times for 5 s each, 15 s in all, then goes on even if still
            // offline. An interrupted sleep is caught below and reported as ERROR_SYSTEM.
            int count = 0;
            while (!NetWorkUtils.isNetworkConnected(appContext)
                            && count < 3) {
                UpgradeManager.logger.i("no network, try again...");
                count++;
                Thread.sleep(5 * 1000);
                manager.checkInterrupted();
            }
            String configUrl = manager.requestVersionInfo(appContext);
            manager.checkInterrupted();
            // No URL means no newer config. Work then goes on only if a module is invalid;
            // otherwise the task returns without calling onError.
            if (TextUtils.isEmpty(configUrl)) {// 获取最新配置文件失败，使用旧数据
                UpgradeManager.logger.d("---no newer config---");
                boolean hasInvalidateModule =
                                manager.hasInvalidModule(appContext, manager.moduleConfig, callback);
                if (hasInvalidateModule) {
                    ResourceUtil.moveWorkToTemp(context, "config.json");
                } else {
                    UpgradeManager.logger.d("---no invalidate plugin---");
                    return;
                }
            } else {// 下载最新的线上配置文件
                // A false result ends the task quietly, with onFinish but no onError.
                if (!manager.downloadConfig(context, configUrl)) {
                    return;
                }
            }
            manager.checkInterrupted();
            // Builds the loader from the config just prepared, either the moved or the downloaded
            // one.
            ConfigLoader newerLoader = manager.getNewerVersion(appContext);
            manager.updateModules(appContext, newerLoader);
            // Reached only when every earlier step succeeds.
            ResourceUtil.setCacheSuccess(appContext, true);
        } catch (IOException e) {
            UpgradeManager.logger.w(e.getMessage(), e);
            if (callback != null) {
                callback.onError(JSONUtil.buildErrorJSONObject("upgrade",
                                Error.ERROR_NET_WORK, String.valueOf(e.getMessage())));
            }
        } catch (LifeException e) {
            // These three codes are logged as warnings without a stack trace; all other codes are
            // logged as errors. Every code is still passed to onError unchanged.
            if (e.getErrorCode() == 8
                            || e.getErrorCode() == 106001
                            || e.getErrorCode() == Error.ERROR_NET_WORK) {
                UpgradeManager.logger.w(e.getMessage());
            } else {
                UpgradeManager.logger.e(e.getMessage(), e);
            }
            if (callback != null) {
                callback.onError(JSONUtil.buildErrorJSONObject("upgrade",
                                e.getErrorCode(), String.valueOf(e.getMessage())));
            }
        } catch (Exception e) {
            UpgradeManager.logger.e(e.getMessage(), e);
            if (callback != null) {
                callback.onError(JSONUtil.buildErrorJSONObject("upgrade",
                                Error.ERROR_SYSTEM, String.valueOf(e.getMessage())));
            }
        } finally {
            // In debug mode the temp files are kept.
            if (!DebugManager.isDebug() && appContext != null) {// debug
                // 不删除
                ResourceUtil.deleteTempFile(appContext, null);
            }
            UpgradeManager.logger.d("---xLife checkUpgrade end---");

            // Always called last, after onError if an error occurred, with an empty JSON object.
            if (callback != null) {
                JSONObject value = new JSONObject();
                callback.onFinish(value);
            }
        }
    }
}
