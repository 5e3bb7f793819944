package com.zenreno.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zenreno.sqlite.helper.TagNDBHelper;
import com.zenreno.utils.PathUtils;

import java.io.File;
import java.io.IOException;

/**
 * Moves the live database in and out of the staging file DIRECTORY_DATABASE/tagndiarydb: the
 * Drive backup uploads the exported copy, and a downloaded or chosen backup is put there before
 * it is restored.
 */
public class DbExportRestore {

    /**
     * Copies the live database (the open connection's file) to the staging file. Write-ahead
     * logging is off, so the main file holds every committed change.
     */
    public static boolean exportDb() throws IOException {
        File staged = new File(PathUtils.createDirectory(PathUtils.DIRECTORY_DATABASE), PathUtils.DATABASE_NAME);
        PathUtils.CopyFile(new File(TagNDBHelper.getDatabasePath()), staged);
        return staged.length() > 0;
    }

    /**
     * Copies the staging file over the live database, only if it is a diary database (it has the
     * memo table). The caller reopens the database afterwards (TagNDBHelper.reInstance).
     */
    public static boolean restoreDb() {
        File staged = new File(PathUtils.DIRECTORY_DATABASE, PathUtils.DATABASE_NAME);
        if (!staged.isFile()) return false;
        try (SQLiteDatabase check = SQLiteDatabase.openDatabase(staged.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = check.rawQuery("SELECT count(*) FROM memo", null)) {
            c.moveToFirst();
        } catch (SQLiteException e) {
            return false;
        }
        try {
            PathUtils.CopyFile(staged, new File(TagNDBHelper.getDatabasePath()));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
