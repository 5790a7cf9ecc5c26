/*
 * Gives the ratio between the notebook coordinate space used in transfers, 4000 by 6800, and the
 * phone screen's pixel size. Screen sizes are read fresh from the default display on each call.
 * Example: a 1080 × 1920 screen gives 4000 / 1080 ≈ 3.70 for width and 6800 / 1920 ≈ 3.54 for
 * height.
 */
package com.ixreno.ewrite.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixreno.ewrite.application.EwriteApplication;

/**
 * 笔记本缩放比例
 *
 */

public class NoteBookScale {

    //笔记本网络传输基础像素
    private static final float BASE_NOTEBOOK_WIDTH = 4000;
    private static final float BASE_NOTEBOOK_HEIGHT = 6800;

    /**
     * 获取笔记本手机端显示和实际传输宽缩放比例
     */
    public static float getWidthScale() {
        // The int width is promoted to float, so a width of 0 yields Infinity rather than an
        // exception.
        return BASE_NOTEBOOK_WIDTH / getScreenWidth();
    }

    /**
     * 获取笔记本手机端显示和实际传输高缩放比例
     */
    public static float getHeightScale() {
        return BASE_NOTEBOOK_HEIGHT / getScreenHeight();
    }


    /**
     * 获取屏幕的宽度
     *
     * @return 屏幕宽度（像素点）
     */
    public static int getScreenWidth() {
        // Reads the default display's current metrics through the application context, so the
        // result follows the screen's present size.
        WindowManager windowManager = (WindowManager) EwriteApplication.getAppContext().getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕的高度
     *
     * @return 屏幕高度（像素点）
     */
    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) EwriteApplication.getAppContext().getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
