/*
 * Replaces the radio's stock look with its own drawing. The constructor reads the colour from XML,
 * falling back to #333333. It clears the button drawable and background so only onDraw's circles
 * show. The only constructor takes an AttributeSet, so the view is meant to be inflated.
 */
package com.ixreno.ewrite.dialog.choosecolordialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ixreno.ewrite.R;

/**
 * A radio that shows one colour (attribute radioColor) as a disc, ringed while checked.
 */
public class ColorRadio extends RadioButton {
    private final int color;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorRadio);
        color = a.getColor(R.styleable.ColorRadio_radioColor, Color.parseColor("#333333"));
        a.recycle();
        setButtonDrawable(null);
        setBackground(null);
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example for a 60×48 view: cx 30, cy 24, r 24. Checked, it draws a ring of width 4 at
        // radius 22, so the ring's outer edge meets the short side, plus a disc of radius 16.
        // Unchecked, it draws a disc of radius 20.
        float r = Math.min(cx, cy);
        if (isChecked()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r / 6);
            paint.setColor(color);
            // The radius is pulled in by half the stroke width, so the ring's outer edge stays
            // inside the view.
            canvas.drawCircle(cx, cy, r - r / 12, paint);
            r = r * 2 / 3;
        } else {
            r = r * 5 / 6;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, r, paint);
    }
}
