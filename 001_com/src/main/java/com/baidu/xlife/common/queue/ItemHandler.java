package com.baidu.xlife.common.queue;

import com.baidu.xlife.LifeException;

/**
 * Callback run on the queue's worker thread for every non-null item taken.
 */
public interface ItemHandler<T> {

    /**
     * Do your process in this method
     */
    public Object process(T input);

    /**
     * Exception Handler. If exception happen in your process method, error will be called.
     */
    public void onError(LifeException e);

}
