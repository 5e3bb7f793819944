/*
 * Builds a database snapshot by copying the live database file, adds a later entry, and then
 * restores twice. The first restore picks from the app's backup folder and rolls the database back
 * to the snapshot. The second goes through RestoreStorage with a folder tree served by a test
 * documents provider, and it brings the later entry back. The choose helper waits for the backup
 * list, taps a row and confirms.
 */
package com.zenreno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.widget.ListView;

import com.zenreno.Entries;
import com.zenreno.sqlite.helper.TagNDBHelper;
import com.zenreno.sync.RestoreStorage;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Restore the database from a backup in the backup folder, and from a picked tagndiary folder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRestoreTest {

    @Test
    public void theChosenBackupReplacesTheDatabase() throws Exception {
        Robolectric.buildActivity(TagNDiaryActivity.class).setup();
        int kept = Entries.add("2024-01-01 10:00:00", "\u3014txt\u3015<p>kept</p>", "kept", "").getId();
        // The copy is taken at this point, so this backup holds "kept" but not the entry added
        // next.
        backup(new File(PathUtils.DIRECTORY_BACKUP, "tagndiary.20240101120000"));
        int later = Entries.add("2024-01-02 10:00:00", "\u3014txt\u3015<p>later</p>", "later", "").getId();
        // A device backup to pick later: it has both entries
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tagndiary");
        // Taken after both adds, this copy holds both entries. It sits under a tagndiary folder in
        // the cache directory so it can be served later as a picked tree.
        backup(new File(picked, "backup/tagndiary.20240301120000"));

        // Settings: the backup folder has a file, so the list of backups opens
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Entries.tap(settings.findViewById(R.id.restore_storage));
        choose(ShadowDialog.getLatestDialog(), 1);
        assertEquals(settings.getString(R.string.backup_51), Toasts.latest());
        assertEquals("kept", Utils.db.getMemo(kept).getNote());
        // getMemo returning null for the later id shows the database was replaced by the snapshot,
        // not merged with it.
        assertNull(Utils.db.getMemo(later));

        // A long press picks a tagndiary folder instead; it is copied in and its backup listed first
        settings.findViewById(R.id.restore_storage).performLongClick();
        Intent start = shadowOf(settings).getNextStartedActivityForResult().intent;
        RestoreStorage storage = Robolectric.buildActivity(RestoreStorage.class, start).setup().get();
        storage.findViewById(R.id.restore_button).performClick();
        Intent tree = shadowOf(storage).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        // The provider's static root is the cache directory, so the tree document id "tagndiary"
        // resolves to the folder holding the second backup.
        SettingsExportImportTest.FolderProvider.root = picked.getParentFile();
        Robolectric.setupContentProvider(SettingsExportImportTest.FolderProvider.class, "test.documents");
        shadowOf(storage).receiveResult(tree, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("test.documents", "tagndiary")));
        // The folder is copied and listed after the result arrives. The loop idles up to 500
        // times, about five seconds, until the backup dialog is showing.
        for (int i = 0; i < 500 && !ShadowDialog.getLatestDialog().isShowing(); i++) {
            Entries.idle();
            Thread.sleep(10);
        }
        choose(ShadowDialog.getLatestDialog(), 1);
        assertEquals("later", Utils.db.getMemo(later).getNote());
        // Restoring from the picked folder also finishes RestoreStorage with RESULT_OK, which
        // Settings receives.
        assertTrue(storage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(storage).getResultCode());
    }

    private static void backup(File to) throws Exception {
        to.getParentFile().mkdirs();
        // Files.copy without options throws if the target already exists, so each target name can
        // be used only once per run.
        Files.copy(new File(TagNDBHelper.getDatabasePath()).toPath(), to.toPath());
    }

    /** Taps a row of the backup list once it is loaded, then confirms. */
    private static void choose(Dialog dialog, int row) throws InterruptedException {
        ListView list = dialog.findViewById(R.id.restore_list);
        // The same bounded wait as elsewhere, here until the list's adapter is set.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Entries.idle();
            Thread.sleep(10);
        }
        list.performItemClick(null, row, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // Idling lets the restore and its toast complete before the caller asserts.
        Entries.idle();
    }
}
