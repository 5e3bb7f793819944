/*
 * Shows stored entries in read mode. A helper inserts rows straight into the database, and the
 * order of Utils.mMemoArray sets the order of the pager's pages. The test checks the day label,
 * that stored html becomes read-only spans and a locked checklist, and that moving to page 1 makes
 * the second row the current memo.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenreno.lib.are.AREditText;
import com.zenreno.lib.checklistview.models.CheckListView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Reading entries, started as a tap on a timeline row starts it (memo_mode 1, position). */
@RunWith(RobolectricTestRunner.class)
public class ReadEntryTest {

    /**
     * Fills every field the reader uses, with created equal to edited; the id returned by
     * CreateMemo is written back so ids can be compared later.
     */
    private Memo saved(String edited, String html) {
        Memo memo = new Memo();
        memo.setHtml(html);
        memo.setEdited(edited);
        memo.setCreated(edited);
        memo.setTag("");
        memo.setBgColor("color_03c\u2015pattern_00c");
        memo.setId((int) Utils.db.CreateMemo(memo));
        return memo;
    }

    @Test
    public void showsTheEntryReadOnlyAndSwipesToTheNext() {
        // As AREditText writes them: a centred paragraph, 24 dp and red "Sea", then a checklist
        Memo first = saved("2024-03-15 10:20", "\u3014txt\u3015<p dir=\"ltr\" style=\"text-align:center;\">"
                + "<span style=\"font-size:24px\";><span style=\"color:#F54D40;\">Sea</span></span> day</p>\n"
                + "\u3014\u2235\u3015\u3014che\u3015\u3014v\u3015 Towel\u3014\uff05\u3015\u3014 \u3015 Sun cream");
        Memo second = saved("2024-03-16 09:00", "\u3014txt\u3015<p dir=\"ltr\">Back home</p>\n");
        Utils.mMemoArray = new ArrayList<>(java.util.Arrays.asList(first, second));

        TagNAddActivity activity = EntryScreen.open(1, 0);
        ViewGroup blocks = EntryScreen.blocks(activity);
        // The day label shows the day of month of the edited stamp.
        assertEquals("15", ((TextView) blocks.findViewById(R.id.memo_day)).getText().toString());

        AREditText text = (AREditText) blocks.getChildAt(1);
        Spanned shown = text.getText();
        assertEquals("Sea day", shown.toString());
        // Not focusable means the text cannot be edited in read mode.
        assertFalse(text.isFocusable());
        assertEquals(24, shown.getSpans(0, 3, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(0xFFF54D40, shown.getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        // Only "Sea" (0–3) is sized; " day" (4–7) has no size span, while the centred alignment
        // covers the whole paragraph.
        assertEquals(0, shown.getSpans(4, 7, AbsoluteSizeSpan.class).length);
        assertEquals(Layout.Alignment.ALIGN_CENTER, shown.getSpans(0, 7, AlignmentSpan.class)[0].getAlignment());

        // The checklist follows the text after the 〔∵〕 separator; its items are split at 〔％〕, and
        // 〔v〕 marks Towel as ticked.
        CheckListView checklist = (CheckListView) blocks.getChildAt(2);
        View towel = checklist.getChildAt(0);
        assertEquals(2, checklist.getChildCount());
        assertEquals("Towel", ((TextView) towel.findViewById(R.id.checklist_text)).getText().toString());
        assertTrue(((CheckBox) towel.findViewById(R.id.checklist_check)).isChecked());
        // In read mode the tick is disabled and the delete button hidden.
        assertFalse(towel.findViewById(R.id.checklist_check).isEnabled());
        assertEquals(View.GONE, towel.findViewById(R.id.checklist_delete).getVisibility());

        // A swipe ends on the next page: the next entry of the list
        activity.rPager.setCurrentItem(1, false);
        // The page change runs without animation, so one idle is enough for mMemo to follow it.
        EntryScreen.idle(1);
        assertEquals(second.getId(), activity.mMemo.getId());
        assertEquals("Back home", ((TextView) EntryScreen.blocks(activity).getChildAt(1)).getText().toString());
    }
}
