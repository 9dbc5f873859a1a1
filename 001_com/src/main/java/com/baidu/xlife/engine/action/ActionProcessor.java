/*
 * Contract for handlers of a single engine action, given the command bundle and the caller's
 * callback.
 */
package com.baidu.xlife.engine.action;

import android.os.Bundle;

import com.baidu.xlife.ILifeCallback;

public interface ActionProcessor {
    Object process(Bundle bundle, ILifeCallback callback);
}
