/*
 * Maps content URIs under the com.baidu.xlife authority to command handlers. register strips the
 * fixed prefix, appends the handler to a list, and registers the rest of the path with an Android
 * UriMatcher, using the handler's 1-based list position as the match code; findProcessor reverses
 * this. loadPlugins registers one PluginExecutor per configured URI, and loads the ones marked
 * autoload only after all of them are registered.
 */
package com.baidu.xlife.engine.command;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.xlife.engine.command.executor.CommandHandler;
import com.baidu.xlife.engine.plugin.PluginExecutor;
import com.baidu.xlife.upgrade.ConfigLoader;
import com.baidu.xlife.upgrade.ModuleInfo;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.ArrayList;

public class ProcessorMatcher {
    private static final ILogger LOG = LoggerFactory.getLogger("engine.cmd", "ProcessorMatcher");
    
    private ArrayList<CommandHandler> processors;
    private UriMatcher uriMatcher;

    public ProcessorMatcher() {
        processors = new ArrayList<CommandHandler>();
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    /**
     * 根据uri找到对应的处理器
     * @param uri
     */
    public CommandHandler findProcessor(Uri uri) {
        // UriMatcher returns NO_MATCH (-1) for unknown URIs, and the range check also yields null
        // for codes beyond the list, for example after clear.
        int id = uriMatcher.match(uri);
        CommandHandler executor = null;
        // For example, the third registered handler has code 3 and is read from index 2.
        if (id > 0 && id <= processors.size()) {
            executor = processors.get(id - 1);
        }
        return executor;
    }
    
    /**
     * Only the handler list is emptied; the UriMatcher keeps its entries, which then resolve to
     * null.
     */
    public void clear() {
        processors.clear();
    }

    public void loadPlugins(Context context, ConfigLoader config) {
        ArrayList<PluginExecutor> autoloads = new ArrayList<PluginExecutor>();
        for (String uri : config.getUriKeys()) {
            // 依次注册处理器
            ModuleInfo info = config.getModuleByUri(uri);
            PluginExecutor executor = new PluginExecutor(context, uri, info);
            if (info.isAutoload()) {
                autoloads.add(executor);
            }
            register(uri, executor);
        }
        // load autoload plugins
        for (PluginExecutor exec : autoloads) {
            // Loading waits until every URI is registered, so each plugin is already reachable by
            // the time autoloading starts.
            exec.ensureLoaded();
        }
    }

    /**
     * 注册业务处理器
     * @param uri
     * @param processor
     */
    public void register(String uri, CommandHandler processor) {
        if (TextUtils.isEmpty(uri) || !uri.startsWith("content://com.baidu.xlife/")) {
            LOG.w("register a illegal uri:" + uri);
            return;
        }
        String key = uri.substring("content://com.baidu.xlife/".length());
        processors.add(processor);
        // the match code is the 1-based position in processors
        uriMatcher.addURI("com.baidu.xlife", key, processors.size());
    }

}
