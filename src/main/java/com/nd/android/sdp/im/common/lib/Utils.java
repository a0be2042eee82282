/*
 * Static helpers with no shared state. The main one prepares a picture for sending in two stages:
 * a coarse power-of-two sampled decode that keeps memory low, then an exact scale down to
 * MAX_SIDE. The rest convert dp to pixels, forward display calls to the shared ImageLoader, and
 * check a file for a GIF header.
 */
package com.nd.android.sdp.im.common.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nd.android.sdp.im.common.lib.exception.ScaleException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers of the IM common library.
 */
public class Utils {

    /** Longest side, in pixels, of a picture prepared for sending. */
    private static final int MAX_SIDE = 1280;

    /**
     * Writes the picture at src to dst as a JPEG whose longest side is at most MAX_SIDE (smaller
     * pictures keep their size).
     */
    public static void scaleImage(Context context, String src, String dst) throws ScaleException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only width and height, so no pixel memory is used.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int side = Math.max(options.outWidth, options.outHeight);
        // A side of zero or less means the decoder could not read the file, such as a missing file
        // or one that is not an image.
        if (side <= 0) {
            throw new ScaleException("not a picture: " + src);
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side still reaches MAX_SIDE, so the decoded
        // picture never falls below it. For 5000: 5000/2 = 2500 gives size 2, then 5000/4 = 1250
        // stops, so it decodes about 2500 wide. For 2000, 1000 < 1280 keeps size 1.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            throw new ScaleException("cannot decode " + src);
        }
        // This finishes the exact fit. A 2500 side gives a factor of 0.512 and a result of 1280; a
        // factor of 1 or more leaves the bitmap as decoded.
        float factor = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (factor < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                    Math.round(bitmap.getHeight() * factor), true);
        }
        try (FileOutputStream out = new FileOutputStream(dst)) {
            // Always written as JPEG at quality 85, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            throw new ScaleException("cannot write " + dst + ": " + e.getMessage());
        }
    }

    public static float dip2px(Context context, float dip) {
        // For example, 16 dp at density 2.0 gives 32 pixels.
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static void displayImage(ImageView view, String uri, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, view, options);
    }

    public static void displayImage(ImageView view, String uri, DisplayImageOptions options,
                                    ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().displayImage(uri, view, options, listener, progressListener);
    }

    /** Whether the file starts with a GIF header ("GIF8"). */
    public static boolean isGifFile(String path) {
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            // All four bytes must be read. A shorter file or any read error gives false.
            return in.read(head) == 4 && "GIF8".equals(new String(head, "US-ASCII"));
        } catch (IOException e) {
            return false;
        }
    }
}
