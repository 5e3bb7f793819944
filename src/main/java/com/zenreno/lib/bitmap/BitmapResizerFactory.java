package com.zenreno.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a picture from a content Uri scaled down to fit a box, so a large shared photo is never
 * decoded at full size.
 */
public class BitmapResizerFactory {

    /**
     * The picture fitted into maxWidth x maxHeight, keeping its proportions: it is decoded with a
     * power-of-two sample size and then scaled (with bilinear filtering when filter is set).
     * A smaller picture keeps its size unless upscale is set. Null when the Uri gives no picture.
     */
    public static Bitmap scaleDownBitmap(Context context, Uri uri, int maxWidth, int maxHeight,
                                         Bitmap.Config config, boolean filter, boolean upscale) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;

            int sample = 1;
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            options.inPreferredConfig = config;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) return null;

            float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (ratio >= 1f && !upscale) return bitmap;
            int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
            int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
            if (scaled != bitmap) bitmap.recycle();
            return scaled;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
