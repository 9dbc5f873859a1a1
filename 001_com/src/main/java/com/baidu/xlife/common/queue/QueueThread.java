package com.baidu.xlife.common.queue;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This thread is One way Async communication.
 *
 * @param <T>
 */
public class QueueThread<T> {

    static final ILogger log = LoggerFactory.getLogger("common.queue", "QueueThread");
    private Thread worker;
    ItemHandler<T> handler;
    AtomicBoolean stopped = new AtomicBoolean(false);
    private Runnable runnable = new QueueWorker<T>(this);
    SyncQueue<T> queue = new SyncQueue<T>();

    public synchronized void clear() {
        queue.clear();
    }

    public void setHandler(ItemHandler<T> handler) {
        this.handler = handler;
    }

    /**
     * The worker thread is started lazily on the first enqueue; after stop() clears it, the next
     * enqueue starts a new thread.
     */
    public synchronized void enqueue(T request) {
        queue.put(request);
        if (worker == null) {
            stopped.set(false);
            worker = new Thread(runnable);
            worker.start();
        }
    }

    /**
     * Interrupting ends a blocked take(), and the stopped flag then ends the worker loop. The flag
     * is reset by enqueue when it starts a new worker.
     */
    public synchronized void stop() {
        if (worker != null) {
            try {
                if (worker.isAlive()) {
                    worker.interrupt();
                }
            } catch (Exception e) {
                log.e("unbind XCloud Service error.", e);
            }
            worker = null;
        }

        stopped.set(true);
    }

    /**
     * The queue is emptied before stopping, so items still pending are dropped rather than
     * processed.
     */
    public synchronized void reset() {
        clear();
        stop();
    }

}
