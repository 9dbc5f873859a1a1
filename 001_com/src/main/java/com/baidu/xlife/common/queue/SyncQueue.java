/*
 * FIFO list guarded by this object's monitor; take blocks until put or clear notifies.
 */
package com.baidu.xlife.common.queue;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.util.ArrayList;

/**
 * One way Async communication.
 *
 * @param <T>
 */
public class SyncQueue<T> {

    private static final ILogger log = LoggerFactory.getLogger("common.queue", "SyncQueue");
    private final ArrayList<T> items = new ArrayList<T>();

    public synchronized T take() {
        // Waits once only; if woken by clear, interrupt or a spurious wakeup with nothing queued,
        // it returns null, and the interrupt status is cleared.
        if (items.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        if (items.isEmpty()) {
            return null;
        } else {
            T i = items.get(0);
            items.remove(0);
            return i;
        }
    }

    public synchronized void put(T req) {
        items.add(req);
        notify();
    }

    public synchronized void clear() {
        items.clear();
        // notify wakes one blocked take so that it returns null.
        notify();
    }
}
