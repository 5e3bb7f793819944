/*
 * Edits an existing memo's text and font size and checks the saved and reread result. The seeded
 * memo sits at position 0 of Utils.mMemoArray and is opened with EntryScreen.open(1, 0). After
 * toolbar_action_07 the test appends text and adds a 28 dp AbsoluteSizeSpan, then saves. The row
 * must keep its id and its edited time, and opening it again must rebuild the span at the same
 * start.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.zenreno.lib.are.AREditText;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** An entry read from the timeline (memo_mode 1) is edited and saved. */
@RunWith(RobolectricTestRunner.class)
public class EditEntryTest {

    @Test
    public void savesTheChangedTextInTheSameRow() {
        Memo memo = new Memo();
        memo.setHtml("\u3014txt\u3015<p dir=\"ltr\">Rainy day</p>\n");
        memo.setEdited("2024-05-02 18:00");
        memo.setCreated("2024-05-02 18:00");
        memo.setTag("");
        memo.setBgColor("color_00c\u2015pattern_00c");
        int id = (int) Utils.db.CreateMemo(memo);
        memo.setId(id);
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));

        TagNAddActivity activity = EntryScreen.open(1, 0);
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_07));
        AREditText text = (AREditText) EntryScreen.blocks(activity).getChildAt(1);
        // Confirms the text block became editable after toolbar_action_07.
        assertTrue(text.isFocusable());
        text.append(", then sun");
        // "sun" in 28 dp, as the font size bar sets it
        text.getText().setSpan(new AbsoluteSizeSpan(28, true), 15, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span covers character offsets 15 to 18 of "Rainy day, then sun". The true argument
        // makes 28 a dip value.
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));

        assertEquals(activity.getString(R.string.diary_05), Toasts.latest());
        ArrayList<Memo> memos = Utils.db.getAllMemoList(0);
        assertEquals(1, memos.size());
        // Same id and a list size of 1 show the save updated the row rather than inserting a new
        // one.
        assertEquals(id, memos.get(0).getId());
        assertEquals("Rainy day, then sun", memos.get(0).getNote());
        // A plain edit leaves the edited timestamp as seeded.
        assertEquals("2024-05-02 18:00", memos.get(0).getEdited());

        // Read again, the size is back
        TagNAddActivity reader = EntryScreen.open(1, 0);
        Spanned shown = ((AREditText) EntryScreen.blocks(reader).getChildAt(1)).getText();
        assertEquals("Rainy day, then sun", shown.toString());
        AbsoluteSizeSpan[] size = shown.getSpans(0, shown.length(), AbsoluteSizeSpan.class);
        // Reading the memo back must give exactly one size span, with 28 as its size and 15 as its
        // start.
        assertEquals(1, size.length);
        assertEquals(28, size[0].getSize());
        assertEquals(15, shown.getSpanStart(size[0]));
    }
}
