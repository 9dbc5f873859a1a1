/*
 * Creates plain threads for the AsyncNetTask pool, setting no name, daemon flag or priority.
 */
package com.baidu.xlife.business.impl;

import java.util.concurrent.ThreadFactory;

final class DefaultThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }
}
