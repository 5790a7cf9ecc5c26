/*
 * Both methods answer from the active network at the moment of the call, through
 * ConnectivityManager. isConnect supplies the application context, for callers that have no
 * Context at hand.
 */
package com.ixreno.ewrite.https;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixreno.ewrite.application.EwriteApplication;

/**
 * Whether the device has a connected network.
 */
public class NetWorkUtils {

    public static boolean getNetIsConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network also counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isConnect() {
        return getNetIsConnect(EwriteApplication.getAppContext());
    }
}
