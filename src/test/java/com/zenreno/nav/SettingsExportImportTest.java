/*
 * Checks an export and import round trip through Settings. Two of today's entries are exported,
 * one with a tag, a background and an image. They are deleted along with their tag and image, then
 * imported back from the export folder through a document-tree URI. FolderProvider answers
 * document queries from files under its root, registered under the test.documents authority. A
 * second import must skip both entries as duplicates, a folder lacking the export's files is
 * refused, and closing Settings flags the import for the main screen.
 */
package com.zenreno.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import com.zenreno.Entries;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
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

/** Export from Settings, delete the entries, import the export folder: entries, tags and attachments are back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsExportImportTest {

    /** The folder the user picks in the system folder picker (ACTION_OPEN_DOCUMENT_TREE). */
    public static class FolderProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered; document ids are paths relative to
         * it.
         */
        public static File root;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            String id = DocumentsContract.getDocumentId(uri);
            File doc = new File(root, id);
            boolean children = uri.getPath().endsWith("/children");
            for (File f : children ? doc.listFiles() : new File[]{doc}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    String column = projection[i];
                    // Only the id and MIME type columns are computed; every other requested
                    // column, such as the display name, gets the file name.
                    row[i] = column.equals(DocumentsContract.Document.COLUMN_DOCUMENT_ID) ? (children ? id + "/" + f.getName() : id)
                            : column.equals(DocumentsContract.Document.COLUMN_MIME_TYPE) ? (f.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream")
                            : f.getName();
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Files are opened read-only because the import only reads them.
            return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Type lookups and writes return null or 0, since the import does not use them.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void exportThenImportBringsDeletedEntriesBack() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Tag tag = new Tag();
        tag.setName("trip");
        tag.setColor("F54D40");
        tag.setImage("");
        Utils.db.CreateTag(tag);
        Memo one = Entries.add(today + " 09:00:00", "\u3014txt\u3015<p>one</p>\u3014\u2235\u3015\u3014img\u3015a.jpg", "one", "\u2015trip\u2015");
        // The background is stored by a separate update once the entry exists.
        one.setBgColor("color_09c\u2015" + Utils.PATTERN_00C);
        Utils.db.updateMemo(one);
        File image = new File(PathUtils.DIRECTORY_IMAGE + "a.jpg");
        Entries.file(image.getPath());
        Entries.add(today + " 10:00:00", "\u3014txt\u3015<p>two</p>", "two", "");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Export today's entries (the dialog's default range)
        Entries.tap(settings.findViewById(R.id.data_export));
        // export_OK accepts the default range, today, and then a summary dialog asks for
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.export_OK).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        summary.findViewById(R.id.positive).performClick();
        // Polling waits for the summary to show the export's completion text.
        waitFor(summary, R.id.export_content, "Export complete.");
        // The description line names the export folder inside STORAGE_EXPORT.
        File folder = new File(PathUtils.STORAGE_EXPORT + Entries.text(summary.getWindow().getDecorView(), R.id.export_description));
        summary.dismiss();

        // Both entries, the tag and the image are deleted so only the import can bring them back.
        Utils.db.deleteMemo(Utils.db.getExistingMemos(today + " 09:00:00").get(0));
        Utils.db.deleteMemo(Utils.db.getExistingMemos(today + " 10:00:00").get(0));
        Utils.db.deleteTag(Utils.db.getTagByName("trip"));
        assertTrue(image.delete());

        // Import the folder picked in the system folder picker
        FolderProvider.root = folder.getParentFile();
        Robolectric.setupContentProvider(FolderProvider.class, "test.documents");
        Dialog result = pick(settings, DocumentsContract.buildTreeDocumentUri("test.documents", folder.getName()));
        // Both entries count as imported because neither remains.
        waitFor(result, R.id.import_content, "2 entries imported, 0 duplicates skipped.");
        Memo back = Utils.db.getExistingMemos(today + " 09:00:00").get(0);
        assertEquals("one", back.getNote());
        assertEquals("\u3014txt\u3015<p>one</p>\u3014\u2235\u3015\u3014img\u3015a.jpg", back.getHtml());
        assertEquals("color_09c\u2015" + Utils.PATTERN_00C, back.getBgColor());
        assertEquals("F54D40", Utils.db.getTagByName("trip").getColor());
        // The attachment is written back to its old path with a length of 3 bytes.
        assertEquals(3, image.length());
        assertEquals("two", Utils.db.getExistingMemos(today + " 10:00:00").get(0).getNote());

        // Again: all duplicates
        result.findViewById(R.id.positive).performClick();
        waitFor(pick(settings, DocumentsContract.buildTreeDocumentUri("test.documents", folder.getName())),
                R.id.import_content, "0 entries imported, 2 duplicates skipped.");
        // Duplicates are skipped, not doubled: one entry remains at 09:00.
        assertEquals(1, Utils.db.getExistingMemos(today + " 09:00:00").size());

        // A folder without the .jsn + .ase pair
        assertTrue(new File(folder.getParentFile(), "empty").mkdirs());
        Dialog refused = pick(settings, DocumentsContract.buildTreeDocumentUri("test.documents", "empty"));
        // The refusal message is shown at once, with no import to wait for.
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
        // The folder option must start the system tree picker; its result is answered with the
        // given tree URI as if the user had picked it.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        importDialog.dismiss();
        // The dialog now on top is the one holding the import outcome.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Up to 500 rounds of idle plus a 10 ms real sleep, about 5 s, until the view shows the
     * expected text. The final assert then reports any mismatch.
     */
    private static void waitFor(Dialog dialog, int id, String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.equals(Entries.text(dialog.getWindow().getDecorView(), id)); i++) {
            Entries.idle();
            Thread.sleep(10);
        }
        assertEquals(expected, Entries.text(dialog.getWindow().getDecorView(), id));
    }
}
