/*
 * Converts dp to pixels, rounded: 10 dp at density 1.5 gives 15.
 */
package com.ixreno.ewrite.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
