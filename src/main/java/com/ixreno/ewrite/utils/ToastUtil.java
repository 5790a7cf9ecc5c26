/*
 * Every public method goes through show. If show is called off the main looper, it posts itself
 * there and returns; on the main thread it builds a short toast and centers it when asked.
 */
package com.ixreno.ewrite.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.ixreno.ewrite.application.EwriteApplication;

/**
 * Short toasts through the application context; calls from other threads are posted to the main
 * thread.
 */
public class ToastUtil {

    public static void showShortToast(String msg) {
        show(EwriteApplication.getAppContext(), msg, false);
    }

    public static void showShortToastCenter(String msg) {
        show(EwriteApplication.getAppContext(), msg, true);
    }

    public static void showMsg(Context context, int resId, Object... args) {
        // With no arguments the plain string is used; otherwise the resource is formatted, so
        // "%1$d pages" with 3 gives "3 pages".
        String msg = args.length == 0 ? context.getString(resId) : context.getString(resId, args);
        show(context.getApplicationContext(), msg, false);
    }

    private static void show(final Context context, final String msg, final boolean center) {
        // Posting to the main looper lets worker threads call these methods, and the posted call
        // then passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg, center);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Centered toasts take Gravity.CENTER with no offset; the others keep the system's default
        // position.
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
