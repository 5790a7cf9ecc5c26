// Plain stand-in for Umeng share's UMShareListener (a share service, not served): told when a share is handed to Android's share sheet or fails.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    /** The content was handed to the share sheet; which app the user then picks is not known. */
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);
}
