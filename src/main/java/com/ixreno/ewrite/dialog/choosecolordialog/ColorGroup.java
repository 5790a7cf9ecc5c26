/*
 * Adapts a RadioGroup of ColorRadio children so the checked button can be read or set as a color
 * value.
 */
package com.ixreno.ewrite.dialog.choosecolordialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class ColorGroup extends RadioGroup {
    public ColorGroup(Context context) {
        super(context);
    }

    public ColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCheckColor() {
        // Returns dark gray #333333 when no child is checked or the checked id does not resolve to
        // a view.
        ColorRadio cr = (ColorRadio) findViewById(getCheckedRadioButtonId());
        if (cr != null) return cr.getColor();
        return Color.parseColor("#333333");
    }

    public void setCheckColor(int color) {
        // Checks the first child whose color matches exactly; with no match the selection stays
        // unchanged, and a child that is not a ColorRadio fails the cast.
        for (int i = 0; i < getChildCount(); i++) {
            ColorRadio cr = (ColorRadio) getChildAt(i);
            if (cr.getColor() == color) {
                cr.setChecked(true);
                break;
            }
        }
    }

}
