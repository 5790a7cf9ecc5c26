// Plain stand-in for Umeng share's UMShareAPI (a share service, not served): sharing goes through Android's own share sheet, which hands no result back, so there is nothing to forward.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The system share sheet reports nothing back.
    }
}
