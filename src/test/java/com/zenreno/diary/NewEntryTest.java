/*
 * Checks what saving a new entry writes. Two lines of text and one picked tag give exactly one row
 * with the text marker, the plain note, the tag, today's edit stamp and trashed 0. A save with
 * nothing typed closes the screen and writes no row.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.zenreno.lib.are.AREditText;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** A new entry, started as the main screen's add button starts it (memo_mode 0). */
@RunWith(RobolectricTestRunner.class)
public class NewEntryTest {

    @Test
    public void savesTextDateAndTagsAsANewRow() {
        // The tag is created before the screen opens so the sheet lists it as its first tag view.
        Tag tag = new Tag();
        tag.setName("Holiday");
        tag.setColor("2196F3");
        Utils.db.CreateTag(tag);
        TagNAddActivity activity = EntryScreen.open(0, 0);

        AREditText text = (AREditText) EntryScreen.blocks(activity).getChildAt(1);
        text.append("A day at the sea\nWe swam.");

        // The tag sheet from the entry's head: pick "Holiday"
        EntryScreen.tap(activity.findViewById(R.id.tag_empty));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TagContainerLayout) sheet.findViewById(R.id.tagContainerLayout)).getTagView(0).performClick();
        EntryScreen.tap(sheet.findViewById(R.id.positive));

        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));

        ArrayList<Memo> memos = Utils.db.getAllMemoList(0);
        assertEquals(1, memos.size());
        Memo memo = memos.get(0);
        assertEquals(activity.getString(R.string.diary_07), Toasts.latest());
        assertTrue(memo.getHtml(), memo.getHtml().startsWith("\u3014txt\u3015"));
        assertTrue(memo.getHtml(), memo.getHtml().contains("A day at the sea"));
        // The note is the plain text with its newline kept, while the html carries the 〔txt〕 block
        // marker and paragraph markup.
        assertEquals("A day at the sea\nWe swam.", memo.getNote());
        // Stored tags are names wrapped in U+2015 separators, one on each side for this single
        // tag.
        assertEquals("\u2015Holiday\u2015", memo.getTag());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Only the date part is compared, followed by the space before the time; Locale.US keeps
        // the pattern's digits ASCII.
        assertTrue(memo.getEdited(), memo.getEdited().startsWith(today + " "));
        assertEquals(0, memo.getTrashed());
    }

    @Test
    public void anEmptyEntryClosesWithoutARow() {
        TagNAddActivity activity = EntryScreen.open(0, 0);
        // toolbar_action_01 is the save action; with an empty body it finishes the activity and
        // writes nothing.
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        assertTrue(activity.isFinishing());
        assertEquals(0, Utils.db.getAllMemoList(0).size());
    }
}
