/*
 * Resolves picked video uris to file paths and reads a video's length, turning failures into null
 * or 0 instead of throwing.
 */
package com.zenreno.lib.mediapicker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Video helpers of the picker: the MediaStore columns it loads, a video's file path and its
 * length in ms.
 */
public class MediaUtils {

    /**
     * MediaAdapter reads these by position, so the id must stay first and the duration second.
     */
    public static final String[] PROJECT_VIDEO = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION};

    /**
     * The file path of a file or MediaStore uri; null when it cannot be found.
     */
    public static String getRealVideoPathFromURI(ContentResolver cr, Uri uri) {
        if (uri == null) return null;
        // A file uri already carries the path, so no query is made.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();

        // Asks only for the DATA column and takes the first row. Try-with-resources closes the
        // cursor, and a null cursor, an empty result or any exception ends in null.
        try (Cursor cursor = cr.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Length in ms, 0 when the file cannot be read.
     */
    public static long getDuration(Context context, String path) {
        if (path == null) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return parseDuration(retriever);
        } catch (Exception e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    public static long getDuration(Context context, Uri uri) {
        if (uri == null) return 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return parseDuration(retriever);
        } catch (Exception e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    private static long parseDuration(MediaMetadataRetriever retriever) {
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The metadata value is a decimal string of ms, and a missing value gives 0. A non-numeric
        // one throws into the callers' catch, which also returns 0.
        return duration == null ? 0 : Long.parseLong(duration);
    }

    private static void release(MediaMetadataRetriever retriever) {
        // Swallowing here keeps a failing release in finally from replacing the value already
        // being returned.
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
