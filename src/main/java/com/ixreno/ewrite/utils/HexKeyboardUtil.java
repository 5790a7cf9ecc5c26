/*
 * Both hide methods pass a window's decor view to one helper, which asks the input method manager
 * to hide the keyboard tied to that window's token. copy puts plain text on the clipboard and
 * reports whether the clipboard service was there to take it.
 */
package com.ixreno.ewrite.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard and copies text to the clipboard.
 */
public class HexKeyboardUtil {

    public static void closeInoutDecorView(Activity activity) {
        hide(activity, activity.getWindow().getDecorView());
    }

    public static void closeDialogInputDecorView(Activity activity, Dialog dialog) {
        // A dialog without a window has no decor view, so nothing is hidden.
        if (dialog.getWindow() != null) {
            hide(activity, dialog.getWindow().getDecorView());
        }
    }

    public static boolean copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // The label "text" is only a description of the clip; paste uses the text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    private static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard however it was opened, not only when it was shown
            // implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
