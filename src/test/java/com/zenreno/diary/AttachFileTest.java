/*
 * Exercises attaching a document to a new entry. The nested Documents provider serves files from
 * the app cache directory under the "docs" authority, and it must be registered before any picker
 * result arrives, because the size check and the copy both read through it. The editor's menu
 * starts an ACTION_OPEN_DOCUMENT request, and the test answers that same request twice through the
 * activity shadow. First it sends an oversized pick that is refused, then a real PDF that is
 * polled for until its block appears. That block is opened in a registered PDF viewer, and the
 * entry is saved so the memo HTML can be checked.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

/** A document from the Storage Access Framework is copied into file/ as a 〔fil〕 block. */
@RunWith(RobolectricTestRunner.class)
public class AttachFileTest {

    /** The device's document provider: content://docs/NAME; "big.mkv" reports 300 MB. */
    public static class Documents extends ContentProvider {
        /**
         * Both the provider and the test use this directory. Files the test writes here are the
         * ones that openFile opens and that query measures.
         */
        static File dir() {
            return RuntimeEnvironment.getApplication().getCacheDir();
        }

        /**
         * Answers every URI with a one-row cursor. Each requested column gets the URI's last path
         * segment, except SIZE, which gets the file's length. With a null projection, DISPLAY_NAME
         * and SIZE are used.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String name = uri.getLastPathSegment();
            String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(OpenableColumns.SIZE)
                        ? (name.equals("big.mkv") ? 300L << 20 : new File(dir(), name).length()) : name;
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        /**
         * The mode argument is ignored and the file is always opened read-only. A name with no
         * file in dir() makes ParcelFileDescriptor.open throw FileNotFoundException.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * onCreate returns true so the provider counts as started. The remaining members do
         * nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedDocumentIsCopiedAndOpensInAViewer() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "docs");
        byte[] pdf = "%PDF-1.4 trip plan".getBytes();
        // The document must exist before the pick, since both query and openFile read it from the
        // cache directory.
        Files.write(new File(Documents.dir(), "plan.pdf").toPath(), pdf);
        TagNAddActivity activity = EntryScreen.open(0, 0);
        // This toolbar action and menu item lead to the document picker, which is checked by its
        // action below.
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_02));
        EntryScreen.tap(activity.findViewById(R.id.menu_item_07));
        EntryScreen.idle(1);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

        // Over 200 MB: skipped
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/big.mkv")));
        // 314,572,800 bytes is over the limit, so the editor only toasts R.string.ss_032 formatted
        // with "200MB". The same picker request is then reused for the real pick.
        assertEquals(String.format(activity.getString(R.string.ss_032), "200MB"), Toasts.latest());

        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/plan.pdf")));
        // The copy is awaited by polling: up to 300 rounds of idling plus a 10 ms sleep, about 3
        // s, until a view tagged 〔fil〕 appears.
        for (int i = 0; i < 300 && EntryScreen.blocks(activity).findViewWithTag("\u3014fil\u3015") == null; i++) {
            EntryScreen.idle(0);
            Thread.sleep(10);
        }
        // The copy keeps the display name and must match the source byte for byte inside
        // PathUtils.DIRECTORY_FILE.
        assertArrayEquals(pdf, Files.readAllBytes(new File(PathUtils.DIRECTORY_FILE, "plan.pdf").toPath()));
        // Checked again because the loop above ends silently on timeout.
        assertTrue(EntryScreen.blocks(activity).findViewWithTag("\u3014fil\u3015") != null);

        // A viewer app for PDFs is installed; tapping the block hands it the file
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Open");
        // The filter needs CATEGORY_DEFAULT and the application/pdf type so that an implicit
        // ACTION_VIEW for the PDF resolves to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // Tapping the file view starts ACTION_VIEW with a URI from the app's fileprovider
        // authority, not a raw file path.
        EntryScreen.tap(EntryScreen.blocks(activity).findViewById(R.id.file_view));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.zenreno.tagndiary.fileprovider", view.getData().getAuthority());
        // Reading that URI through the content resolver must give back the original bytes.
        assertArrayEquals(pdf, activity.getContentResolver().openInputStream(view.getData()).readAllBytes());

        // Saving writes the block as the 〔fil〕 marker followed by the file name. get(0) assumes
        // this is the only memo in the list.
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        String html = Utils.db.getAllMemoList(0).get(0).getHtml();
        assertTrue(html, html.contains("\u3014fil\u3015plan.pdf"));
    }
}
