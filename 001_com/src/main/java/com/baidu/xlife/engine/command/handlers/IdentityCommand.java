/*
 * Answers the getIdentityInfo URI with a live IdentityInfo view over IdentityManager, ignoring the
 * Bundle and callback.
 */
package com.baidu.xlife.engine.command.handlers;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;
import com.baidu.xlife.engine.command.EngineManager;
import com.baidu.xlife.engine.command.executor.CommandHandler;

/**
 * 将IdentityManager的各种操作串联成单个命令
 */
public class IdentityCommand implements CommandHandler {
    
    @Override
    public Object execute(Bundle p, ILifeCallback callback) {
        // Each call makes a new proxy, and all of them read the same IdentityManager singleton.
        return new IdentityInfoProxy(this);
    }
    
    public void register() {
        // 注册Uri命令处理器
        EngineManager.getInstance().registerProcessor("content://com.baidu.xlife/getIdentityInfo", this);
    }
    
}
