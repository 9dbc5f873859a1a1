/*
 * Lets a command run itself against the handler chosen for it, and receive errors raised while it
 * is being dispatched.
 */
package com.baidu.xlife.engine.command;

import com.baidu.xlife.LifeException;

public interface CommandCallback {
    public Object execute(com.baidu.xlife.engine.command.executor.CommandHandler target);
    public void onError(LifeException e);
}
