package com.zenreno.lib.filepicker.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File sizes: the size of a file or of a folder's whole content as short text ("1.2MB"), and the
 * size of a content Uri in bytes.
 */
public class FileSizeUtil {

    public static String getAutoFileOrFilesSize(File file) {
        return formatFileSize(file.isDirectory() ? getFolderSize(file) : file.length());
    }

    private static long getFolderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    private static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) return size + "B";
        if (size < 1048576) return df.format(size / 1024d) + "KB";
        if (size < 1073741824) return df.format(size / 1048576d) + "MB";
        return df.format(size / 1073741824d) + "GB";
    }

    /**
     * The size the content provider reports for the Uri (a file Uri: the file's length); 0 when
     * it is unknown.
     */
    public static long getFileSize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath()).length();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getLong(0);
        }
        return 0;
    }
}
