package com.ixreno.ewrite.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixreno.ewrite.application.EwriteApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends pen commands (hex frames, see CrcUtil) and converts note pictures.
 */
public final class PenSendMsgUtil {
    /**
     * Matches a backslash, "u" and exactly four hex digits; group 1 holds the digits.
     */
    private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private PenSendMsgUtil() {
    }

    /**
     * This and getSerialNum send to the address given, not to the selected pen.
     */
    public static void selecetPower(String address, String frame) {
        send(address, frame);
    }

    public static void getSerialNum(String address, String frame) {
        send(address, frame);
    }

    /**
     * The senders from here on read the selected address on each call; if none is set, send drops
     * the frame.
     */
    public static void getFlashStation(String frame) {
        send(EwriteApplication.getmSelectedAddress(), frame);
    }

    public static void clearFlashData(String frame) {
        send(EwriteApplication.getmSelectedAddress(), frame);
    }

    public static void clearPassword(String frame) {
        send(EwriteApplication.getmSelectedAddress(), frame);
    }

    public static void valiDataPassword(String frame) {
        send(EwriteApplication.getmSelectedAddress(), frame);
    }

    public static void getFlashData(String frame) {
        send(EwriteApplication.getmSelectedAddress(), frame);
    }

    public static void setPassWord(String frame) {
        send(EwriteApplication.getmSelectedAddress(), frame);
    }

    public static void reName(String frame) {
        send(EwriteApplication.getmSelectedAddress(), frame);
    }

    /**
     * Asks for the given MTU on the selected pen's link.
     */
    public static void setMTU(int mtu) {
        LeProxy.getInstance().requestMtu(EwriteApplication.getmSelectedAddress(), mtu);
    }

    private static void send(String address, String frame) {
        // A missing address or frame drops the command without any report to the caller.
        if (address == null || address.isEmpty() || frame == null) {
            return;
        }
        // Two hex characters make one byte, so "CC8100A3B7" becomes the five bytes CC 81 00 A3 B7;
        // an odd last character falls outside the array and is not sent.
        byte[] bytes = new byte[frame.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(frame.substring(i * 2, i * 2 + 2), 16);
        }
        // Hands the bytes to LeProxy's send queue for that address instead of writing them here.
        LeProxy.getInstance().queueSend(address, bytes);
    }

    /** Replaces each "\\uXXXX" escape with its character, e.g. "\\u0045\\u0057" gives "EW". */
    public static String unicodeToString(String str) {
        Matcher matcher = UNICODE_ESCAPE.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement stops a decoded "$" or backslash from being read as a group
            // reference by appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /** Draws the view on a white bitmap of its size; a view not laid out yet gets the screen size. */
    public static Bitmap view2Bitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Both measure and layout must run, or draw would use zero bounds and paint nothing.
        if (width == 0 || height == 0) {
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill goes first, so transparent parts of the view come out white in the saved
        // PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, and the quality argument of 100 is ignored for that format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap Bytes2Bimap(byte[] bytes) {
        // Null or empty input returns null without calling the decoder; bytes that can't be
        // decoded also give null from BitmapFactory.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Writes the bitmap as a PNG named name.png in the app's cache folder; null if it can't. */
    public static File bitmapToFile(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return null;
        }
        // FileOutputStream truncates any earlier file of the same name, so the new picture
        // replaces it.
        File file = pictureFile(name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The finally block closes the stream before the method returns, so the caller gets a
            // closed, complete file.
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The file that bitmapToFile writes under this name. */
    public static File pictureFile(String name) {
        return new File(EwriteApplication.getAppContext().getCacheDir(), name + ".png");
    }

    /** The bytes of a file that bitmapToFile wrote, or null if it can't be read. */
    public static byte[] fileToBytes(File file) {
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            // The array is sized to the file's full length and readFully fills all of it or
            // throws.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Dark status bar icons on a light bar when dark is true (API 23+). */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        // The light status bar flag exists only from API 23, so older systems are left as they
        // are.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Starts from the current flags and changes only the light-bar bit, keeping every other
        // flag.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static class Check {
        private static final long MIN_CLICK_DELAY_TIME = 500;
        /**
         * One static stamp for every caller, so an accepted click anywhere blocks all buttons for
         * 500 ms.
         */
        private static long lastClickTime;

        /** True when at least 500 ms passed since the last accepted click. */
        public static boolean isFastClick() {
            long now = System.currentTimeMillis();
            // Example: last accepted at 1000 ms, a click at 1400 gives false and keeps the stamp
            // at 1000; one at 1500 gives true and moves it to 1500.
            if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
                return false;
            }
            lastClickTime = now;
            return true;
        }
    }
}
