/*
 * Builds app-specific storage directory paths under the app's external files directory and creates
 * them on disk. It also offers file helpers for copying, deleting, recursive removal and extension
 * lookup, and resolves a content or file Uri to a filesystem path. Call DirPath before
 * CreateFolder, because the DIRECTORY_ fields stay null until DirPath assigns them. Uri resolution
 * branches on the document provider's authority, then reads the _data column through
 * getDataColumn.
 */
package com.zenreno.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenreno.sqlite.helper.TagNDBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class PathUtils {

    public static String DIRECTORY_IMAGE;
    public static String DIRECTORY_VIDEO;
    public static String DIRECTORY_AUDIO;
    public static String DIRECTORY_FILE;
    public static String DIRECTORY_FONT;
    public static String DIRECTORY_YOUTUBE;
    public static String DIRECTORY_BACKUP;
    public static String DIRECTORY_DATABASE;
    public static String DIRECTORY_DOWNLOAD;
    public static String DIRECTORY_THUMB;
    public static String DIRECTORY_TEMP;

    /**
     * Does nothing unless external storage reports MEDIA_MOUNTED. If DirPath has not run, the null
     * fields reach new File(null) in createDirectory, which throws NullPointerException.
     */
    public static void CreateFolder(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            createDirectory(DIRECTORY_IMAGE);
            createDirectory(DIRECTORY_VIDEO);
            createDirectory(DIRECTORY_AUDIO);
            createDirectory(DIRECTORY_FILE);
            createDirectory(DIRECTORY_FONT);
            createDirectory(DIRECTORY_YOUTUBE);
            createDirectory(DIRECTORY_BACKUP);
            createDirectory(DIRECTORY_DATABASE);
            createDirectory(DIRECTORY_DOWNLOAD);
            createDirectory(DIRECTORY_THUMB);
            createDirectory(DIRECTORY_TEMP);
        }
    }

    /**
     * Each path is the external files directory, a separator and a subfolder name with a trailing
     * slash, for example ".../files" + "/" + "image/" gives ".../files/image/". If
     * getExternalFilesDir returns null, string concatenation yields "null/image/" instead.
     */
    public static void DirPath(Context context){
        DIRECTORY_IMAGE = context.getExternalFilesDir(null) + File.separator + "image/";
        DIRECTORY_VIDEO = context.getExternalFilesDir(null) + File.separator + "video/";
        DIRECTORY_AUDIO = context.getExternalFilesDir(null) + File.separator + "audio/";
        DIRECTORY_FILE = context.getExternalFilesDir(null) + File.separator + "file/";
        DIRECTORY_FONT = context.getExternalFilesDir(null) + File.separator + "font/";
        DIRECTORY_YOUTUBE = context.getExternalFilesDir(null) + File.separator + "youtube/";
        DIRECTORY_BACKUP = context.getExternalFilesDir(null) + File.separator + "backup/";
        DIRECTORY_DATABASE = context.getExternalFilesDir(null) + File.separator + "database/";
        DIRECTORY_DOWNLOAD = context.getExternalFilesDir(null) + File.separator + "download/";
        DIRECTORY_THUMB = context.getExternalFilesDir(null) + File.separator + "thumb/";
        DIRECTORY_TEMP = context.getExternalFilesDir(null) + File.separator + "temp/";
    }
    /**
     * These static finals are evaluated once, when PathUtils is first initialized, so the database
     * path is fixed from that moment.
     */
    public static final File DATA_DIRECTORY_DATABASE = new File(TagNDBHelper.getDatabasePath());
    public static final String STORAGE_CAMERA = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "tagndiary/";    /* /sdcard/Pictures/tagndiary/ */
    public static final String STORAGE_EXPORT = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "tagndiary/export/";    /* /sdcard/Documents/tagndiary/export/ */
    public static final String DATABASE_NAME = "tagndiarydb";

    /**
     * mkdirs also creates missing parent folders. Its boolean result is ignored, so the returned
     * File may still not exist if creation failed.
     */
    public static File createDirectory(String dirName) {
        File file = new File(dirName);
        if(!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * The input channel is opened before the try block, so a missing source throws
     * FileNotFoundException with nothing left open. If opening the destination fails, the finally
     * block still closes the input channel. The copy starts at offset 0 and requests the source's
     * full size.
     */
    public static void CopyFile(File sourceFile, File desFile) throws IOException {
        FileChannel inChannel = new FileInputStream(sourceFile).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(desFile).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Missing files are skipped, and the result of delete is ignored.
     */
    public static void DeleteFile(String FilePath){
        File file = new File(FilePath);
        if(file.exists()) {
            file.delete();
        }
    }

    /**
     * Depth-first: children are removed before their parent, because File.delete fails on a
     * non-empty directory. If listFiles returns null, the directory delete is still attempted.
     */
    public static void removeDirectory(File dir) {
        if(dir.isDirectory()) {
            File[] files = dir.listFiles();
            if(files != null && files.length > 0) {
                for(File file : files) {
                    removeDirectory(file);
                }
            }
            dir.delete();
        }
        else {
            dir.delete();
        }
    }

    /**
     * Removes everything inside dir but keeps dir itself. Passing a plain file, or a path that
     * does not exist, does nothing.
     */
    public static void cleanDirectory(File dir) {
        if(dir.isDirectory()) {
            File[] files = dir.listFiles();
            if(files != null && files.length > 0) {
                for(File file : files) {
                    removeDirectory(file);
                }
            }
        }
    }

    public static boolean fileExists(String filePath) {
        // Both null and "" give false without touching the filesystem.
        if(TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    public static String getExtension(String filePath) {
        // Returns everything from the last dot onward, dot included, for example "a/b.mp4" gives
        // ".mp4". With no dot, lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return filePath.substring(filePath.lastIndexOf("."));
    }

    public static String getPathFromUri(Context context, Uri fileUri) {
        String path = PathUtils.getPath(context, fileUri);
        return path;
    }
    /**
     * Returns "" when no branch matches or the scheme is unknown. It returns null when a query
     * finds no row.
     */
    public static String getPath(Context context, Uri fileUri) {
        String path = "";
        String docId;
        if (DocumentsContract.isDocumentUri(context, fileUri)) {
            if (isExternalStorageDocument(fileUri)) {
                docId = DocumentsContract.getDocumentId(fileUri);
                String[] parts;
                String type;
                // A docId such as "primary:DCIM/a.jpg" splits into a volume and a relative path.
                // "primary" maps under the external storage directory, and any other volume maps
                // to /storage/<volume>/. A docId without a colon makes parts[1] throw
                // ArrayIndexOutOfBoundsException.
                parts = docId.split(":", -1);
                type = parts[0];
                if ("primary".equalsIgnoreCase(type))
                    path = Environment.getExternalStorageDirectory() + "/" + parts[1];
                else
                    path = "/storage/" + type + "/" + parts[1];

            } else if (isDownloadsDocument(fileUri)) {
                docId = DocumentsContract.getDocumentId(fileUri);
                // The downloads docId is parsed as a number, so a non-numeric id leaves the
                // path empty.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    path = getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    path = "";
                }

            } else if (isMediaDocument(fileUri)) {
                docId = DocumentsContract.getDocumentId(fileUri);
                String[] parts;
                // A docId such as "image:42" selects the Images collection and queries _id=42. Any
                // type other than image, video or audio leaves contentUri null, so path stays "".
                parts = docId.split(":");
                String type = parts[0];
                Uri contentUri = null;
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                String selection = "_id=?";
                String[] selectionArgs = new String[] { parts[1] };
                if (contentUri != null)
                    path = getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else {
            // URIs that are not document URIs are read directly: content URIs through a _data
            // query, file URIs from their path part.
            if ("content".equalsIgnoreCase(fileUri.getScheme())) {
                path = getDataColumn(context, fileUri, null, null);
            } else if ("file".equalsIgnoreCase(fileUri.getScheme())) {
                path = fileUri.getPath();
            }
        }
        return path;
    }
    /**
     * Returns the _data value of the first row, or null when the cursor is null or empty. The
     * finally block closes the cursor even on the early return.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        String[] projection = { column };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
    public static String getVideoPath(Activity activity, Uri uri)
    {
        String[] projection = { MediaStore.Video.Media.DATA };
        // managedQuery hands the cursor's lifecycle to the activity, which is why it is not closed
        // here.
        Cursor cursor = activity.managedQuery(uri,  projection,  null,  null,  null);
        if(cursor != null)
        {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            if (!cursor.moveToFirst())
                return null;
            return cursor.getString(column_index);
        }
        else
            return null;
    }

}
