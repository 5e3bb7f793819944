package com.zenreno.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    /** The folder the user picks in the system folder picker (ACTION_OPEN_DOCUMENT_TREE). */
    public static class FolderProvider extends ContentProvider {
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
            return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void exportWritesEncryptedFilesAndImportRestoresWhatIsMissing() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Tag tag = new Tag();
        tag.setName("trip");
        tag.setColor("F54D40");
        tag.setImage("");
        Utils.db.CreateTag(tag);
        memo("2024-01-05 12:00:00", "〔txt〕<p>beach</p>〔∵〕〔img〕a.jpg", "―trip―");
        memo("2024-01-06 12:00:00", "〔txt〕<p>home</p>", "");
        File image = new File(PathUtils.DIRECTORY_IMAGE + "a.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) { out.write(new byte[]{1, 2, 3}); }

        ExportSummaryDialog export = new ExportSummaryDialog(activity, Utils.db.getPDFMemoList("2024-01-01", "2024-12-31"), "2024", 0);
        export.show();
        assertEquals("2 entries will be exported.", text(export, R.id.export_content));
        export.findViewById(R.id.positive).performClick();
        waitFor(export, R.id.export_content, "Export complete.");

        File folder = new File(PathUtils.STORAGE_EXPORT + text(export, R.id.export_description));
        String[] names = folder.list();
        Arrays.sort(names);
        assertTrue(String.join(",", names).matches("\\d{14}\\.ase,\\d{14}\\.jsn"));

        // A new device: the first entry, its tag and its photo are gone; the second is still there.
        Memo first = Utils.db.getExistingMemos("2024-01-05 12:00:00").get(0);
        Utils.db.deleteMemo(first);
        Utils.db.deleteTag(Utils.db.getTagByName("trip"));
        assertTrue(image.delete());

        FolderProvider.root = folder.getParentFile();
        Robolectric.setupContentProvider(FolderProvider.class, "test.documents");
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.documents", folder.getName());
        ImportSummaryDialog importDialog = new ImportSummaryDialog(activity, tree);
        importDialog.show();
        waitFor(importDialog, R.id.import_content, "1 entries imported, 1 duplicates skipped.");

        assertEquals("〔txt〕<p>beach</p>〔∵〕〔img〕a.jpg", Utils.db.getExistingMemos("2024-01-05 12:00:00").get(0).getHtml());
        assertEquals(1, Utils.db.getExistingMemos("2024-01-06 12:00:00").size());
        assertEquals("F54D40", Utils.db.getTagByName("trip").getColor());
        assertEquals(3, image.length());
    }

    private static void memo(String created, String html, String tag) {
        Memo m = new Memo();
        m.setCreated(created);
        m.setEdited(created);
        m.setTitle("");
        m.setHtml(html);
        m.setNote("");
        m.setReminder("");
        m.setTag(tag);
        m.setBgColor(Utils.COLOR_00C + "―" + Utils.PATTERN_00C);
        Utils.db.CreateMemo(m);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitFor(Dialog dialog, int id, String expected) throws InterruptedException {
        for (int i = 0; i < 500 && !expected.equals(text(dialog, id)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, text(dialog, id));
    }
}
