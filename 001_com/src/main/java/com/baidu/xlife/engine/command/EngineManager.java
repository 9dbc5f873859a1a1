/*
 * Process-wide entry point for engine commands. Queued commands go into a QueueThread whose
 * handler is a DefaultCommandExecutor built with the shared ProcessorMatcher, while execute runs a
 * command through the same executor on the caller's thread. initialize loads plugin handlers from
 * a ConfigLoader, and registerProcessor adds built-in ones. destroy empties the queue, closes
 * plugin executors and drops the singleton, so the next getInstance builds a fresh manager.
 */
package com.baidu.xlife.engine.command;

import android.content.Context;
import android.net.Uri;

import com.baidu.xlife.common.queue.QueueThread;
import com.baidu.xlife.engine.command.executor.CommandHandler;
import com.baidu.xlife.engine.command.executor.DefaultCommandExecutor;
import com.baidu.xlife.engine.plugin.PluginExecutor;
import com.baidu.xlife.upgrade.ConfigLoader;
import com.baidu.xlife.upgrade.UpgradeManager;

public class EngineManager  {

    private static EngineManager instance;
    private QueueThread<EngineCommand> commands = new QueueThread<EngineCommand>();
    private ProcessorMatcher matcher = new ProcessorMatcher();
    private DefaultCommandExecutor dispatcher = new DefaultCommandExecutor(matcher);

    private EngineManager() {
        commands.setHandler(dispatcher);
    }

    /**
     * Synchronized so that concurrent first calls create only one manager.
     */
    public synchronized static EngineManager getInstance() {
        if (instance == null) {
            instance = new EngineManager();
        }
        return instance;
    }

    public void initialize(Context context, ConfigLoader config) {
        matcher.loadPlugins(context, config);
    }

    public void enqueue(EngineCommand engineCommand) {
        commands.enqueue(engineCommand);
    }

    public void destroy() {
        commands.reset();
        releasePlugins();
        instance = null;
    }

    public void registerProcessor(String uri, CommandHandler processor) {
        matcher.register(uri, processor);
    }

    public Object execute(EngineCommand command) {
        return dispatcher.process(command);
    }


    public void releasePlugins() {
        ConfigLoader config = UpgradeManager.getInstance().getModuleConfig(); 
        // With no loaded module config nothing is closed, and the matcher is not cleared either.
        if (config == null || !config.isLoaded()) {
            return;
        }
        java.util.List<Uri> uris = config.getUris();
        for (Uri uri : uris) {
            CommandHandler executor = matcher.findProcessor(uri);
            // Only plugin executors are closed; built-in handlers registered under other URIs are
            // not looked up here.
            if (executor instanceof PluginExecutor) {
                PluginExecutor pluginExecutor = (PluginExecutor) executor;
                if (pluginExecutor != null) {
                    pluginExecutor.close();
                }
            }
        }
        matcher.clear();
    }
}
