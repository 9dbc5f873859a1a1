/*
 * Holds helpers that the UI tests call, with no state kept between calls. await pumps the main
 * looper in a polling loop while background replies arrive, hold sends a timed press and release
 * to one view, and find walks a view tree for a label.
 */
package com.telvevel.xiaoying;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's part in the tests: the main looper runs while the stand-in server replies; a finger holds a button. */
public class TestHost {
    /** Runs it until done holds (30 s at most), then asserts done. */
    public static void await(BooleanSupplier done) {
        try {
            // 1500 rounds of 20 ms sleeps give the 30 s bound, and each round's idle runs whatever
            // background threads posted to the main looper in the meantime.
            for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // A last idle runs anything posted during the final sleep, so a condition that is met
        // right at the limit still counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Presses the button, holds it 0.7 s and lets go. */
    public static void hold(View button) throws InterruptedException {
        // Both events carry down time t and the release is stamped t + 700, so the pair reads as
        // one 700 ms press at (10, 10).
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(700);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The first view under v that shows the text. */
    public static View find(View v, String text) {
        // A matching TextView is returned before its children are looked at, and children are
        // searched in index order, so the first match in pre-order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        // Null means no view in this subtree shows the text.
        return null;
    }
}
