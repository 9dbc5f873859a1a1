/*
 * Forwards the touch stream of a view to its XlifeHtmlQuickExitView owner. Down and move events
 * are recorded, and the up event is handed over together with the target view given at
 * construction.
 */
package com.baidu.xlife.hostweb.component;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class QuickExitTouchListener implements View.OnTouchListener {
    final XlifeHtmlQuickExitView owner;
    final View target;

    QuickExitTouchListener(XlifeHtmlQuickExitView self, View v) {
        owner = self;
        target = v;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // getAction is compared whole, so pointer and cancel events fall to default. Returning
        // true consumes every event.
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            owner.recordTouchDown(e);
            break;

        case MotionEvent.ACTION_UP:
            owner.handleTouchUp(e, target);
            break;

        case MotionEvent.ACTION_MOVE:
            owner.recordTouchMove(e);
            break;
        
        default:
            break;
        }
        return true;
    }
}
