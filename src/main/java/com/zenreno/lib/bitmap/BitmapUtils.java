package com.zenreno.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves pictures into the app's folders. Photos are stored as JPEG at the "imageQuality" setting
 * (60 by default), turned upright by their EXIF orientation.
 */
public class BitmapUtils {
    private static final int MAX_SIZE = 2048;

    /** The rotation in degrees that the file's EXIF orientation asks for, 0 when it has none. */
    public static int GetExifOrientation(String filepath) {
        try {
            ExifInterface exif = new ExifInterface(filepath);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void saveBitmap(Bitmap bitmap, File file) {
        saveBitmap(bitmap, file.getAbsolutePath());
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        saveBitmap(bitmap, path, Utils.pref.getInt("imageQuality", 60));
    }

    /** A path ending in .png is saved losslessly, any other as JPEG of the given quality. */
    public static void saveBitmap(Bitmap bitmap, String path, int quality) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies a picture file, scaled down to at most 2048 px a side and turned upright. */
    public static void saveBitmapImage(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) return;
        int rotation = GetExifOrientation(srcPath);
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        float scale = longest > MAX_SIZE ? (float) MAX_SIZE / longest : 1f;
        if (rotation != 0 || scale < 1f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        saveBitmap(bitmap, destPath);
    }

    /** A GIF is copied as it is, so that it keeps its frames. */
    public static void saveGifImage(String srcPath, String destPath) {
        try {
            PathUtils.CopyFile(new File(srcPath), new File(destPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
