/*
 * Runs a network request and its response handling off the calling thread, on one pool shared by
 * all subclasses. prepareConnection queues the task, and run calls initMaps for a response and
 * passes it straight to handleResponse on the same worker thread, so subclass callbacks fire
 * there.
 */
package com.baidu.xlife.business.impl;

import com.baidu.xlife.common.net.NetTask.XlifeHttpResponse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AsyncNetTask implements Runnable {

    /**
     * ThreadPoolExecutor queues here only once all five core threads are busy, and grows toward
     * 128 threads when these ten slots are full.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
    private static final ThreadFactory threadFactory = new DefaultThreadFactory();
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 128, 10, TimeUnit.SECONDS, workQueue,
            threadFactory);

    private XlifeHttpResponse response = null;

    protected abstract XlifeHttpResponse initMaps();

    protected abstract void handleResponse(XlifeHttpResponse response);

    public void prepareConnection() {
        executor.execute(this);
    }

    @Override
    public void run() {
        response = initMaps();
        handleResponse(response);
    }
}
