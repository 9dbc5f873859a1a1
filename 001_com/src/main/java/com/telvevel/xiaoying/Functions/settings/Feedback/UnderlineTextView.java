/*
 * Draws a rule under each of its text lines before TextView paints, so the text sits on top of the
 * rules; the one flag decides whether rules are drawn at all.
 */
package com.telvevel.xiaoying.Functions.settings.Feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that rules a line under each line of its text, like a letter pad; setDrawLine(false)
 * turns the lines off.
 */
public class UnderlineTextView extends TextView {
    private final Paint mPaint = new Paint();
    private final Rect mRect = new Rect();
    private boolean mDrawLine = true;

    /**
     * Only the XML-inflation constructor exists, so the view must be inflated from a layout or
     * given an AttributeSet.
     */
    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFBDBDBD);
        mPaint.setStrokeWidth(1);
    }

    public void setDrawLine(boolean drawLine) {
        mDrawLine = drawLine;
        // invalidate makes onDraw run again, so the change shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawLine) {
            for (int i = 0; i < getLineCount(); i++) {
                // getLineBounds returns line i's baseline and fills mRect with that line's bounds.
                // The rule sits 6 pixels lower: a baseline at 40 draws from mRect.left to
                // mRect.right at y 46.
                int baseline = getLineBounds(i, mRect) + 6;
                canvas.drawLine(mRect.left, baseline, mRect.right, baseline, mPaint);
            }
        }
        // Called last so the text is painted over the rules.
        super.onDraw(canvas);
    }
}
