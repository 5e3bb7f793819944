/*
 * Exercises the search screen. With an empty query it lists recent entries, and typing filters
 * them. A row opens the entry in TagNAddActivity, and the clear button restores the list.
 * Filtering reacts to setText alone, with no submit step, and matched words are coloured in the
 * row text. The row click passes the memo mode, the row position and the raw query as extras.
 */
package com.zenreno.group2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.diary.TagNAddActivity;
import com.zenreno.tagndiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search from the drawer (nav_search → SearchActivity, request 108). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void listsEntriesWithEveryWordAndOpensOneHighlighted() {
        Entries.add("2024-03-01 10:00", "\u3014txt\u3015<p>Sea day at the beach</p>", "Sea day at the beach", "");
        Entries.add("2024-03-02 10:00", "\u3014txt\u3015<p>A day in town</p>", "A day in town", "");
        Entries.add("2024-03-03 10:00", "\u3014txt\u3015<p>Sea breeze</p>", "Sea breeze", "");

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.searchList);
        // An empty query lists all three entries.
        assertEquals(3, list.getAdapter().getItemCount());

        EditText input = activity.findViewById(R.id.search_input);
        // Matching ignores case and needs every word. "sea" alone would also match "Sea breeze",
        // and "day" alone would also match "A day in town", so only the first entry has both.
        input.setText("sea DAY");
        assertEquals(1, list.getAdapter().getItemCount());
        TextView note = Entries.row(list, 0).findViewById(R.id.search_note);
        assertEquals("Sea day at the beach", note.getText().toString().trim());
        Spanned shown = (Spanned) note.getText();
        // The first colour span starts at 0, where "Sea" begins, so highlighting also ignores
        // case.
        assertEquals(0, shown.getSpanStart(shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0]));

        Entries.row(list, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagNAddActivity.class.getName(), started.getComponent().getClassName());
        // memo_mode is 1, and position is the row's index in the filtered list. input carries the
        // query exactly as typed, mixed case included.
        assertEquals(1, started.getIntExtra("memo_mode", -1));
        assertEquals(0, started.getIntExtra("position", -1));
        assertEquals("sea DAY", started.getStringExtra("input"));

        // Nothing matches: the empty view; the clear button lists the recent entries again
        input.setText("mountain");
        assertEquals(0, list.getAdapter().getItemCount());
        // With zero rows, the search_empty view is shown.
        assertTrue(activity.findViewById(R.id.search_empty).isShown());
        // search_cancel both empties the field and brings back all three entries.
        Entries.tap(activity.findViewById(R.id.search_cancel));
        assertEquals("", input.getText().toString());
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
