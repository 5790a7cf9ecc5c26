// Stand-in for ImmersionBar (com.gyf.barlibrary, not served by any registry): tints the activity's system bars through its Window; content is never moved under the bars.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private final Activity activity;
    private boolean darkFont;
    private boolean keyboardEnable;
    private int softInputMode;
    private boolean transparentNavigation;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Dark status bar icons and text, for a light status bar. */
    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    /** When enabled, the window resizes or pans for the soft keyboard as softInputMode says. */
    public ImmersionBar keyboardEnable(boolean enable, int softInputMode) {
        this.keyboardEnable = enable;
        this.softInputMode = softInputMode;
        return this;
    }

    /** Full screen here means a see-through navigation bar; the content keeps clear of it. */
    public ImmersionBar fullScreen(boolean fullScreen) {
        transparentNavigation = transparentNavigation || fullScreen;
        return this;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    public ImmersionBar transparentNavigationBar() {
        transparentNavigation = true;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A transparent bar shows the window background behind it.
            window.setStatusBarColor(Color.TRANSPARENT);
            if (transparentNavigation) {
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }
        if (keyboardEnable) {
            window.setSoftInputMode(softInputMode);
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (barHide == BarHide.FLAG_SHOW_BAR) {
            flags &= ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }
}
