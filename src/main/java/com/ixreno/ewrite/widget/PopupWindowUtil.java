package com.ixreno.ewrite.widget;

import android.view.View;

/**
 * Places a popup next to its anchor.
 */
public class PopupWindowUtil {

    /**
     * Screen position {x, y} for showAtLocation with TOP|START gravity: right-aligned to the
     * screen, below the anchor, or above it when the content would not fit below.
     */
    public static int[] calculatePopWindowPos(View anchor, View content) {
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        boolean above = screenHeight - anchorLoc[1] - anchor.getHeight() < height;
        int x = Math.max(0, screenWidth - width);
        int y = above ? Math.max(0, anchorLoc[1] - height) : anchorLoc[1] + anchor.getHeight();
        return new int[]{x, y};
    }
}
