package com.ixreno.ewrite.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a note image, given as a URL or as a Bitmap.
 */
public class ShareUtil {

    public static void showUMengShare(Activity activity, String imageUrl) {
        new ShareAction(activity).withMedia(new UMImage(activity, imageUrl)).open();
    }

    public static void showUMengShare(Activity activity, Bitmap bitmap) {
        new ShareAction(activity).withMedia(new UMImage(activity, bitmap)).open();
    }
}
