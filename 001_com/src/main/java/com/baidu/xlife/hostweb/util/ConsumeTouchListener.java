/*
 * Touch listener that reports every touch as handled, so the view using it swallows all touch
 * events.
 */
package com.baidu.xlife.hostweb.util;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return true;
    }
}
