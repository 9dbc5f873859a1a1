/*
 * Loop body for the QueueThread worker: takes queued items one at a time and passes each to the
 * current handler until the stopped flag is set.
 */
package com.baidu.xlife.common.queue;

import com.baidu.xlife.LifeException;

/**
 * Queue worker impl.
 *
 * @param <T>
 */
class QueueWorker<T> implements Runnable {

    final QueueThread owner;

    QueueWorker(QueueThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (!owner.stopped.get()) {
            T request = (T) owner.queue.take();
            // A null item comes from take waking on an empty queue and is skipped.
            if (request != null && owner.handler != null) {
                try {
                    owner.handler.process(request);
                } catch (Exception e) {
                    QueueThread.log.e(e.getMessage());
                    owner.handler.onError(new LifeException(e));
                }
            }
        }
    }
}
