package com.ixreno.ewrite.utils;

import com.ixreno.ewrite.application.EwriteApplication;

/**
 * Screen pixels per unit of a 360-unit wide design.
 */
public class ScreenScale {
    private static final float DESIGN_WIDTH = 360f;

    public static float getWidthScale() {
        return EwriteApplication.getAppContext().getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }
}
