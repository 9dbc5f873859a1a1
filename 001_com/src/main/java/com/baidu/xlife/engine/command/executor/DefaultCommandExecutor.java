/*
 * Resolves a queued EngineCommand to a CommandHandler by parsing its URI string and asking the
 * ProcessorMatcher. It then hands that handler to the command's own CommandCallback, which decides
 * how to run it. A lookup miss becomes a LifeException routed to the same callback's onError.
 */
package com.baidu.xlife.engine.command.executor;

import android.net.Uri;

import com.baidu.xlife.Error;
import com.baidu.xlife.LifeException;
import com.baidu.xlife.common.queue.ItemHandler;
import com.baidu.xlife.engine.command.CommandCallback;
import com.baidu.xlife.engine.command.EngineCommand;
import com.baidu.xlife.engine.command.ProcessorMatcher;
import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

/**
 * Uri处理类
 *
 */
public class DefaultCommandExecutor implements ItemHandler<EngineCommand> {

    private static final ILogger logger = LoggerFactory.getLogger("engine.cmd.impl", "DefaultCommandExecutor");

    private ProcessorMatcher registry;
    /**
     * Callback of the command being processed; each process call overwrites it, and onError reads
     * it later.
     */
    CommandCallback handler;

    public DefaultCommandExecutor(ProcessorMatcher registry) {
        this.registry = registry;
    }

    @Override
    public synchronized Object process(EngineCommand item) {
        Uri uri = Uri.parse(item.getUri());
        final CommandHandler processor = registry.findProcessor(uri);
        handler = item.getCallback();
        // An unregistered URI is reported through onError rather than thrown, so process returns
        // null.
        if (processor == null) {
            try {
                throw new LifeException(Error.ERROR_URI_ILLEGAL, "Uri:" + uri + " is not registered.");
            } catch (LifeException e) {
                logger.e("onExecute error.", e);
                onError(e);
            }
        } else if (handler != null) {
            // Reached only with a callback; a matched handler whose command has no callback falls
            // through to null.
            return handler.execute(processor);
        }
        return null;
    }

    @Override
    public void onError(LifeException e) {
        if (handler != null) {
            handler.onError(e);
        }
    }
}
