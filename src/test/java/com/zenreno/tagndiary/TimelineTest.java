package com.zenreno.tagndiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.are.AREditText;
import com.zenreno.lib.richeditor.RichTextEditor;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's timeline, a tap that opens an entry, and the new-entry button. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /** A row's text (after the day of the month it shows first). */
    private static String note(RecyclerView list, int position) {
        return Entries.text(Entries.row(list, position), R.id.list_note).trim();
    }

    private static TagNAddActivity editor(ShadowActivity.IntentForResult started) {
        assertEquals(TagNAddActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(TagNAddActivity.class, started.intent).setup().get();
    }

    /** The first text block of the editor's first page (block 0 is the entry's head). */
    private static AREditText text(TagNAddActivity editor) {
        RichTextEditor page = editor.getWindow().getDecorView().findViewWithTag("0_editor");
        return (AREditText) ((ViewGroup) page.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void listsNewestFirstOpensARowAndShowsANewEntry() {
        Entries.add("2024-03-15 10:20", "\u3014txt\u3015<p dir=\"ltr\">Sea day</p>\n", "Sea day", "");
        Entries.add("2024-04-02 08:00", "\u3014txt\u3015<p dir=\"ltr\">Spring walk</p>\n", "Spring walk", "");
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.memoList);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("02 Spring walk", note(list, 0));
        assertEquals("15 Sea day", note(list, 1));

        // A tap opens that entry read-only
        Entries.tap(Entries.row(list, 0));
        ShadowActivity.IntentForResult read = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, read.intent.getIntExtra("memo_mode", -1));
        assertEquals(0, read.intent.getIntExtra("position", -1));
        TagNAddActivity reader = editor(read);
        assertEquals("Spring walk", text(reader).getText().toString());
        assertFalse(text(reader).isFocusable());

        // The new-entry button opens the editor; the saved entry tops the list on return
        Entries.tap(main.findViewById(R.id.floating_btn));
        ShadowActivity.IntentForResult write = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, write.intent.getIntExtra("memo_mode", -1));
        TagNAddActivity writer = editor(write);
        text(writer).append("Rainy evening");
        Entries.tap(writer.findViewById(R.id.toolbar_action_01));
        // Saved, the entry is shown read-only; back returns to the timeline
        writer.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(writer.isFinishing());
        Intent result = shadowOf(writer).getResultIntent();
        shadowOf(main).receiveResult(write.intent, shadowOf(writer).getResultCode(), result);
        Entries.idle();

        assertEquals(3, Utils.db.getAllMemoList(0).size());
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(note(list, 0), note(list, 0).endsWith(" Rainy evening"));
    }
}
