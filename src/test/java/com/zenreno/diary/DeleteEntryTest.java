/*
 * Checks both outcomes of the delete item in the entry's menu. deleteFromMenu stores the caller's
 * memo, opens it at position 0 and picks menu_item_01 from the toolbar_action_02 menu. It then
 * taps the dialog's negative button, which here carries out the delete. Without the note_delete
 * preference the row is kept and marked trashed. With it set, the row is removed along with the
 * image file its HTML names.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** The view-mode menu's delete item trashes the entry, or with note_delete deletes it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteEntryTest {

    /**
     * The caller sets the HTML first, and this helper fills in the remaining fields before storing
     * the memo. The returned activity lets each test check the toast and whether the activity is
     * finishing.
     */
    private TagNAddActivity deleteFromMenu(Memo memo) {
        memo.setEdited("2024-06-01 08:00");
        memo.setCreated("2024-06-01 08:00");
        memo.setTag("");
        memo.setBgColor("color_00c\u2015pattern_00c");
        memo.setId((int) Utils.db.CreateMemo(memo));
        // Position 0 in this one-element list is what EntryScreen.open(1, 0) opens.
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));
        // No notification permission: only the edit mode's reminder asks for it
        TagNAddActivity activity = EntryScreen.open(1, 0);
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_02));
        EntryScreen.tap(activity.findViewById(R.id.menu_item_01));
        EntryScreen.idle(1);
        // The latest dialog is the confirmation raised by the delete item.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EntryScreen.tap(dialog.findViewById(R.id.negative));
        return activity;
    }

    @Test
    public void movesTheEntryToTheTrash() {
        Memo memo = new Memo();
        memo.setHtml("\u3014txt\u3015<p dir=\"ltr\">Old plans</p>\n");
        TagNAddActivity activity = deleteFromMenu(memo);

        assertEquals(activity.getString(R.string.memo_020), Toasts.latest());
        assertTrue(activity.isFinishing());
        // The row still exists, with getTrashed() equal to 1.
        assertEquals(1, Utils.db.getMemo(memo.getId()).getTrashed());
    }

    @Test
    public void deletesTheRowAndItsFiles() throws Exception {
        // commit() writes the preference synchronously, so it is in place before the activity
        // opens.
        Utils.pref.edit().putBoolean("note_delete", true).commit();
        File photo = new File(PathUtils.DIRECTORY_IMAGE, "20240601080000_0.jpg");
        photo.getParentFile().mkdirs();
        // createNewFile must succeed so that the later exists() check actually shows a deletion.
        assertTrue(photo.createNewFile());
        Memo memo = new Memo();
        // The second block's 〔img〕 marker plus the file name is what links the photo file to this
        // memo.
        memo.setHtml("\u3014txt\u3015<p dir=\"ltr\">Old plans</p>\n\u3014\u2235\u3015\u3014img\u3015" + photo.getName());
        TagNAddActivity activity = deleteFromMenu(memo);

        assertEquals(activity.getString(R.string.file_05), Toasts.latest());
        // getMemo returns null once the row is deleted outright.
        assertNull(Utils.db.getMemo(memo.getId()));
        assertFalse(photo.exists());
    }
}
