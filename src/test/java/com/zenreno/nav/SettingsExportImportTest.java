package com.zenreno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.zenreno.Entries;
import com.zenreno.export.ExportImportTest.FolderProvider;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** J36 + J37: export from Settings, delete the entries, import the export folder, the entries are back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsExportImportTest {

    @Test
    public void exportThenImportBringsDeletedEntriesBack() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Entries.add(today + " 09:00:00", "\u3014txt\u3015<p>one</p>", "one", "");
        Entries.add(today + " 10:00:00", "\u3014txt\u3015<p>two</p>", "two", "");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Export today's entries (the dialog's default range)
        Entries.tap(settings.findViewById(R.id.data_export));
        ShadowDialog.getLatestDialog().findViewById(R.id.export_OK).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        summary.findViewById(R.id.positive).performClick();
        waitFor(summary, R.id.export_content, "Export complete.");
        File folder = new File(PathUtils.STORAGE_EXPORT + Entries.text(summary.getWindow().getDecorView(), R.id.export_description));
        summary.dismiss();

        Utils.db.deleteMemo(Utils.db.getExistingMemos(today + " 09:00:00").get(0));
        Utils.db.deleteMemo(Utils.db.getExistingMemos(today + " 10:00:00").get(0));

        // Import the folder picked in the system folder picker
        FolderProvider.root = folder.getParentFile();
        Robolectric.setupContentProvider(FolderProvider.class, "test.documents");
        Dialog result = pick(settings, DocumentsContract.buildTreeDocumentUri("test.documents", folder.getName()));
        waitFor(result, R.id.import_content, "2 entries imported, 0 duplicates skipped.");
        assertEquals("one", Utils.db.getExistingMemos(today + " 09:00:00").get(0).getNote());
        assertEquals("two", Utils.db.getExistingMemos(today + " 10:00:00").get(0).getNote());

        // Again: all duplicates
        result.findViewById(R.id.positive).performClick();
        waitFor(pick(settings, DocumentsContract.buildTreeDocumentUri("test.documents", folder.getName())),
                R.id.import_content, "0 entries imported, 2 duplicates skipped.");
        assertEquals(1, Utils.db.getExistingMemos(today + " 09:00:00").size());

        // A folder without the .jsn + .ase pair
        assertTrue(new File(folder.getParentFile(), "empty").mkdirs());
        Dialog refused = pick(settings, DocumentsContract.buildTreeDocumentUri("test.documents", "empty"));
        assertEquals(settings.getString(R.string.settings_054), Entries.text(refused.getWindow().getDecorView(), R.id.import_content));

        // Leaving Settings tells the main screen to reload its list
        settings.findViewById(R.id.toolbar_close).performClick();
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("isImportData", false));
    }

    /** data_import → import_saf → the host's folder picker returns the tree. */
    private static Dialog pick(SettingsActivity settings, Uri tree) {
        Entries.tap(settings.findViewById(R.id.data_import));
        Dialog importDialog = ShadowDialog.getLatestDialog();
        importDialog.findViewById(R.id.import_saf).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        importDialog.dismiss();
        return ShadowDialog.getLatestDialog();
    }

    private static void waitFor(Dialog dialog, int id, String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.equals(Entries.text(dialog.getWindow().getDecorView(), id)); i++) {
            Entries.idle();
            Thread.sleep(10);
        }
        assertEquals(expected, Entries.text(dialog.getWindow().getDecorView(), id));
    }
}
