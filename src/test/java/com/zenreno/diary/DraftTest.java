/*
 * Checks that an interrupted entry is saved as a draft and reopened. Each test writes in the
 * editor and pauses the activity. It then reads the "mode" key from the "savedState" preferences:
 * 10 for a new entry, 11 for an edited existing one. A second TagNAddActivity is started with that
 * value as memo_mode, and it must show the same text. Saving from it must leave exactly one memo,
 * and in the first test the saved row must hold the combined text and the "mode" key must be gone.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenreno.lib.are.AREditText;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

/** A new entry interrupted while written is kept as a draft and reopened (memo_mode 10). */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Test
    public void reopensTheDraftAndSavesIt() {
        Context app = RuntimeEnvironment.getApplication();
        // memo_mode 0 opens a blank entry whose first text block is child 1.
        Intent write = new Intent(app, TagNAddActivity.class).putExtra("memo_mode", 0);
        ActivityController<TagNAddActivity> first = Robolectric.buildActivity(TagNAddActivity.class, write).setup();
        ((AREditText) EntryScreen.blocks(first.get()).getChildAt(1)).append("Half a letter");
        // Only a pause happens, with no save, so this is the point where the draft is stored.
        first.pause();

        SharedPreferences draft = app.getSharedPreferences("savedState", Context.MODE_PRIVATE);
        // The default of 0 makes a missing key fail instead of matching.
        assertEquals(10, draft.getInt("mode", 0));

        // The next start of the main screen reopens the editor as its savedFields does
        Intent reopen = new Intent(app, TagNAddActivity.class).putExtra("memo_mode", draft.getInt("mode", 10));
        TagNAddActivity activity = Robolectric.buildActivity(TagNAddActivity.class, reopen).setup().get();
        AREditText text = (AREditText) EntryScreen.blocks(activity).getChildAt(1);
        // The reopened editor restores the draft's text into its first text block.
        assertEquals("Half a letter", text.getText().toString());

        text.append(", finished");
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        ArrayList<Memo> memos = Utils.db.getAllMemoList(0);
        // Saving the reopened draft creates a single row, not one for the draft and one for the
        // final entry.
        assertEquals(1, memos.size());
        assertEquals("Half a letter, finished", memos.get(0).getNote());
        // Saving removes the "mode" key, so the draft is not offered again.
        assertFalse(draft.contains("mode"));
    }

    @Test
    public void reopensAnEditedEntryAsADraft() {
        Memo memo = new Memo();
        memo.setHtml("\u3014txt\u3015<p dir=\"ltr\">Shopping</p>\n");
        memo.setEdited("2024-05-02 18:00");
        memo.setCreated("2024-05-02 18:00");
        memo.setTag("");
        memo.setBgColor("color_00c\u2015pattern_00c");
        memo.setId((int) Utils.db.CreateMemo(memo));
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));
        Context app = RuntimeEnvironment.getApplication();
        // memo_mode 1 with position 0 opens the seeded memo through Utils.mMemoArray, and
        // toolbar_action_07 starts editing it.
        Intent read = new Intent(app, TagNAddActivity.class).putExtra("memo_mode", 1).putExtra("position", 0);
        ActivityController<TagNAddActivity> first = Robolectric.buildActivity(TagNAddActivity.class, read).setup();
        EntryScreen.tap(first.get().findViewById(R.id.toolbar_action_07));
        ((AREditText) EntryScreen.blocks(first.get()).getChildAt(1)).append(" list");
        first.pause();

        SharedPreferences draft = app.getSharedPreferences("savedState", Context.MODE_PRIVATE);
        // An edited existing entry is recorded as mode 11, unlike 10 for a new one.
        assertEquals(11, draft.getInt("mode", 0));
        Intent reopen = new Intent(app, TagNAddActivity.class).putExtra("memo_mode", draft.getInt("mode", 10));
        TagNAddActivity activity = Robolectric.buildActivity(TagNAddActivity.class, reopen).setup().get();
        assertEquals("Shopping list", ((AREditText) EntryScreen.blocks(activity).getChildAt(1)).getText().toString());
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        // The draft was saved into the seeded memo's own row, so the list still holds one entry.
        assertEquals("Shopping list", Utils.db.getMemo(memo.getId()).getNote());
        assertEquals(1, Utils.db.getAllMemoList(0).size());
    }
}
