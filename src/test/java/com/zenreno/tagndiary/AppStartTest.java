/*
 * Checks the state the application start leaves behind. The shared database helper must be open at
 * the app's "tagndiarydb" path and hold the memo, tag and cover tables. Utils.dateFormat and
 * Utils.lockState must be at their expected values. The six media, font and backup folders must
 * exist, with the image folder under the external files directory.
 */
package com.zenreno.tagndiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void onCreateOpensTheDatabaseReadsPreferencesAndCreatesTheFolders() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

        SQLiteDatabase db = Utils.db.getReadableDatabase();
        assertEquals(app.getDatabasePath("tagndiarydb").getPath(), db.getPath());
        List<String> tables = new ArrayList<>();
        // sqlite_master lists every schema object, so filtering on type 'table' keeps only tables;
        // containsAll lets other tables be present too.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        assertTrue(tables.toString(), tables.containsAll(List.of("memo", "tag", "cover")));

        assertEquals(4, Utils.dateFormat);
        assertTrue(Utils.lockState);
        for (String dir : new String[]{PathUtils.DIRECTORY_IMAGE, PathUtils.DIRECTORY_VIDEO, PathUtils.DIRECTORY_AUDIO,
                PathUtils.DIRECTORY_FILE, PathUtils.DIRECTORY_FONT, PathUtils.DIRECTORY_BACKUP}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        // Only the image folder's path is checked against getExternalFilesDir(null); the others
        // are only checked to be directories.
        assertTrue(PathUtils.DIRECTORY_IMAGE.startsWith(app.getExternalFilesDir(null).getPath()));
    }
}
