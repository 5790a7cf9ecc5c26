/*
 * Draws a progress ring: a grey full circle under a blue arc that grows clockwise from the top
 * with the value given to setCurrent. Once destroy has run, new values are ignored.
 */
package com.ixreno.ewrite.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top to the current value, 0 to 100.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int current;
    private boolean destroyed;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setCurrent(int current) {
        if (destroyed) {
            return;
        }
        // Clamped, so 150 shows a full ring and -5 an empty one.
        this.current = Math.max(0, Math.min(100, current));
        invalidate();
    }

    /** Stops further updates once the screen is gone. */
    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the 3 dp stroke, so the stroke's outer edge stays inside the padding.
        float half = paint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF2196F3);
        // 3.6 degrees per unit: 25 sweeps 90 degrees, from the top to three o'clock.
        canvas.drawArc(oval, -90, current * 3.6f, false, paint);
    }
}
