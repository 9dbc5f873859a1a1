/*
 * Runs network-response work on a shared static thread pool. A subclass supplies initMaps to build
 * the response and onResponse to handle it. prepareConnection hands the task to the pool, and run
 * then calls initMaps and passes its result straight to onResponse on the same pool thread.
 */
package com.baidu.xlife.movieplugin.business.impl;

import com.baidu.xlife.common.net.NetTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求返回处理类
 * 
 * 
 */
public abstract class NetResponseTask implements Runnable {

    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);

    private static final ThreadFactory threadFactory = new TaskThreadFactory();

    /**
     * The pool keeps 5 core threads and queues up to 10 tasks before it starts extra threads, up
     * to 128. With all 128 busy and the queue full, execute rejects the task and throws
     * RejectedExecutionException.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 128, 10, TimeUnit.SECONDS, workQueue, threadFactory);

    /** http 包装体 */
    private NetTask.XlifeHttpResponse response = null;


    protected abstract NetTask.XlifeHttpResponse initMaps();

    protected abstract void onResponse(NetTask.XlifeHttpResponse response);


    /**
     * 提交到线程池执行
     */
    public void prepareConnection() {
        executor.execute(this);
    }


    @Override
    public void run() {
        // The response is stored before the callback, so onResponse receives exactly what initMaps
        // returned, including null.
        response = initMaps();
        onResponse(response);
    }

}
