/*
 * Creates plain, unnamed threads for the pool that NetResponseTask shares.
 */
package com.baidu.xlife.movieplugin.business.impl;

import java.util.concurrent.ThreadFactory;

/**
 * ThreadFactory协助创建线程
 * 
 *
 */
final class TaskThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r);
    }
}
