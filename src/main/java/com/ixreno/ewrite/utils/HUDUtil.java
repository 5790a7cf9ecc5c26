/*
 * Wraps one dialog that holds only a spinner on a transparent window background; showHUD puts it
 * up and dismissHUD takes it down again.
 */
package com.ixreno.ewrite.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A modal spinner over the screen while a slow step runs.
 */
public class HUDUtil {
    private final Dialog dialog;

    public HUDUtil(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        // The back key and outside taps can't close it; only dismissHUD does.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showHUD() {
        dialog.show();
    }

    public void dismissHUD() {
        // Dismissing a dialog that isn't showing is skipped, so extra calls do nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
