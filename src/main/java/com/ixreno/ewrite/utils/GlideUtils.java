/*
 * Loads images into ImageViews through Glide, optionally with rounded corners sized in dp and a
 * fallback resource. It also fetches images as Bitmaps, either by a blocking HTTP decode or as an
 * RxJava Observable that loads on an io thread and delivers on the main thread. The methods share
 * no state, and each builds its own request.
 */
package com.ixreno.ewrite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GlideUtils {


    /**
     * asBitmap makes Glide decode the source as a single still Bitmap.
     */
    public static void showImageView(Context context, String url, ImageView iv) {
        Glide.with(context).asBitmap().load(url).into(iv);
    }


    public static void showImageViewToRound(Context context, String url, ImageView iv, int dp) {
        // RoundedCorners takes a radius in pixels, hence the dp conversion through
        // DisplayUtil.dip2px.
        RequestOptions mRequestOptions = new RequestOptions().transform(new RoundedCorners(DisplayUtil.dip2px(context, dp)));
        Glide.with(context).load(url).apply(mRequestOptions).into(iv);
    }

    public static void showImageViewToRoundWithError(Context context, String url, ImageView iv, int dp, int errorResourceId) {

        // The same resource serves as the placeholder while loading and as the image shown if
        // loading fails.
        RequestOptions options = new RequestOptions().transform(new RoundedCorners(DisplayUtil.dip2px(context, dp))).error(errorResourceId).placeholder(errorResourceId);
        Glide.with(context).load(url).apply(options).into(iv);
    }

    public static void showLocalBitmapToRoundWithError(Context context, Bitmap bitmap, ImageView iv, int dp, int errorResourceId) {

        RequestOptions options = new RequestOptions().transform(new RoundedCorners(DisplayUtil.dip2px(context, dp))).error(errorResourceId).placeholder(errorResourceId);
        Glide.with(context).load(bitmap).apply(options).into(iv);
    }

    public static void showLocalResourceToRoundWithError(Context context, int localResourceId, ImageView iv, int dp, int errorResourceId) {

        RequestOptions options = new RequestOptions().transform(new RoundedCorners(DisplayUtil.dip2px(context, dp))).error(errorResourceId).placeholder(errorResourceId);
        Glide.with(context).load(localResourceId).apply(options).into(iv);
    }

    /**
     * 根据url获取Bitmap
     */
    public static Bitmap getImageInputStream(String path) {
        URL url;
        Bitmap bitmap = null;
        try {
            url = new URL(path);
            // Connects and reads on the calling thread, so this must run off the Android main
            // thread, where network access is rejected.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6 * 1000); //设置超时间为6秒
            conn.setDoInput(true);
            conn.setUseCaches(false);  //不缓存
            InputStream inputStream = conn.getInputStream();//获取输入流
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Decodes at half width and height, so a 2000x1000 image becomes a 1000x500 Bitmap
            // with a quarter of the pixels.
            bitmapOptions.inSampleSize = 2;
            bitmapOptions.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);//根据流返回Bitmap
            inputStream.close();
        } catch (Exception e) {
            // Any failure, from a bad URL to an undecodable stream, leaves bitmap null, and
            // callers receive that null.
            e.printStackTrace();
        }
        return bitmap;
    }


    public static Observable getUrlToBitmap(final Context context, final String imgUrl) {
        // Emits the URL once; the map step then blocks on Glide's submit().get() on an io thread
        // until the Bitmap is ready, and the result reaches subscribers on the main thread.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext(imgUrl);
            }
        }).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String s) throws Exception {
                // A load failure makes get() throw, which reaches subscribers as onError.
                return Glide.with(context).asBitmap().
                        load(s).submit().get();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public interface GetBitmapInterface {
        void getBitmap(Bitmap bitmap);
    }
}
