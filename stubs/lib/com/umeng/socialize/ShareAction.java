// Plain stand-in for Umeng share's ShareAction (a share service, not served): hands the image or text to Android's own share sheet (an ACTION_SEND chooser) instead of a share service.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.io.OutputStream;

public class ShareAction {

    private final Activity activity;
    private UMImage image;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Opens the share sheet. An image URL is shared as text; a Bitmap is first stored in the gallery. */
    public void open() {
        SHARE_MEDIA platform = SHARE_MEDIA.MORE;
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String body = text;
        if (image != null && image.getUrl() != null) {
            body = body == null ? image.getUrl() : body + "\n" + image.getUrl();
        }
        try {
            if (image != null && image.getBitmap() != null) {
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, store(image.getBitmap()));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (body != null) {
                send.putExtra(Intent.EXTRA_TEXT, body);
            }
            activity.startActivity(Intent.createChooser(send, null));
        } catch (IOException | RuntimeException e) {
            // A refused gallery write, or no app that takes the content.
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        if (listener != null) {
            listener.onResult(platform);
        }
    }

    /** Stores the image as a PNG in the device's pictures, so that other apps can read it. */
    private Uri store(Bitmap bitmap) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "ewrite_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("the image could not be stored for sharing");
        }
        OutputStream out = resolver.openOutputStream(uri);
        if (out == null) {
            throw new IOException("the image could not be written for sharing");
        }
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return uri;
    }
}
