/*
 * Draws everything in onDraw from two fields: state decides whether the ring appears and which
 * label is shown, and rms sets the ring's size. Setting the state always redraws, while loudness
 * updates redraw only during RIPPLE.
 */
package com.beldevik.ripplebutton.record_btn_anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round talk button: plain while idle, with rings spreading from it while it listens, the rings
 * growing with the loudness reported by onRmsChanged.
 */
public class RippleAnimButton extends View {
    public enum State {
        NORMAL, RIPPLE
    }

    private static final int BUTTON_COLOR = 0xFF3F9FE0;
    private static final int RIPPLE_COLOR = 0x553F9FE0;

    private State state = State.NORMAL;
    private float rms = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleAnimButton(Context context) {
        this(context, null);
    }

    public RippleAnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text size is 14 scaled pixels converted by hand, so it follows the user's font
        // scale.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        invalidate();
    }

    /**
     * Loudness in dB as the recognizer reports it, roughly -2 to 10.
     */
    public void onRmsChanged(float rmsdB) {
        // Clamped to 0..10, so a quiet -2 dB reading draws like silence and the ring never grows
        // past the view.
        rms = Math.max(0, Math.min(rmsdB, 10));
        if (state == State.RIPPLE) {
            invalidate();
        }
    }

    public void resetButtonState() {
        rms = 0;
        setState(State.NORMAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The button fills 60% of the smaller half-dimension; the ring spans from there toward the
        // view's edge.
        float max = Math.min(cx, cy);
        float radius = max * 0.6f;
        if (state == State.RIPPLE) {
            paint.setColor(RIPPLE_COLOR);
            // In a 200x200 view max is 100 and radius is 60, so rms 0 draws the ring at 60+40*0.4
            // = 76 and rms 10 at about 60+40*1.0 = 100.
            canvas.drawCircle(cx, cy, radius + (max - radius) * (0.4f + rms / 16.6f), paint);
        }
        paint.setColor(BUTTON_COLOR);
        canvas.drawCircle(cx, cy, radius, paint);
        // Subtracting half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(state == State.RIPPLE ? "听" : "说", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
