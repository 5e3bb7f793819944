/*
 * Covers two storage settings. An entry references used.jpg while no entry references orphan.jpg.
 * Clean storage, once confirmed, deletes only the orphan, and a second run reports that there is
 * nothing to clean. Then the video limit is set through its dialog and two files are placed in the
 * video folder. The main activity's adfinish trims that folder to the limit and drops the older
 * file.
 */
package com.zenreno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.zenreno.Entries;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

/** Clean_storage deletes files no entry uses; the video limit set in Settings trims the folder at exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStorageTest {

    @Test
    public void orphanFilesAreDeletedAndTheVideoCapAppliesAtExit() throws Exception {
        Entries.add("2024-01-01 10:00:00", "\u3014txt\u3015<p>a</p>\u3014\u2235\u3015\u3014img\u3015used.jpg", "a", "");
        File used = new File(PathUtils.DIRECTORY_IMAGE, "used.jpg");
        File orphan = new File(PathUtils.DIRECTORY_IMAGE, "orphan.jpg");
        Entries.file(used.getPath());
        Entries.file(orphan.getPath());
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        Entries.tap(settings.findViewById(R.id.clean_storage));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(settings.getString(R.string.setting_106), Toasts.latest());
        assertFalse(orphan.exists());
        assertTrue(used.exists());
        Entries.tap(settings.findViewById(R.id.clean_storage));
        // This second tap confirms no dialog; the setting_108 toast is expected straight away once
        // no unused file is left.
        assertEquals(settings.getString(R.string.setting_108), Toasts.latest());

        // Video folder capped at 1 MB
        Entries.tap(settings.findViewById(R.id.storage_video));
        Dialog limit = ShadowDialog.getLatestDialog();
        ((EditText) limit.findViewById(R.id.dialog_input)).setText("1");
        limit.findViewById(R.id.positive).performClick();
        Entries.idle();
        assertTrue(Utils.pref.getBoolean("STORAGE_VIDEO", false));
        // The typed value is stored in megabytes as bytes: 1 × 1024 × 1024 = 1048576.
        assertEquals(1048576L, Utils.pref.getLong("limitedStorageVideo", 0));

        // Two videos of 700 KB; the data was synced this session with this account
        File older = video("older.mp4", 1_000_000L);
        File newer = video("newer.mp4", 2_000_000L);
        Utils.savePrefs("SYNC_STATUS", true);
        Utils.savePrefs("SAVE_TIME", "20240101120000");
        Utils.savePrefs("SYNC_TIME", "20240101120000");
        main.mAccountName = "me@example.com"; // as the start-up sync sets it
        main.adfinish();
        assertFalse(older.exists());
        assertTrue(newer.exists());
    }

    private static File video(String name, long modified) throws Exception {
        File file = new File(PathUtils.DIRECTORY_VIDEO, name);
        // setLength gives the file its size without writing content, and the try closes it before
        // the timestamp is set.
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) { f.setLength(700 * 1024); }
        file.setLastModified(modified);
        return file;
    }
}
