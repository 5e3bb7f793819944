/*
 * Builds one entry with every toolbar format and reads it back. A helper selects a range and
 * presses a toolbar button. The test styles five words, aligns the paragraph, checks undo and
 * redo, adds a ticked checklist, a background colour and the favourite mark, then saves. It
 * reopens the saved entry in read mode and checks that each style comes back as a span on the same
 * characters, along with the checklist, colour and favourite.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenreno.lib.are.AREditText;
import com.zenreno.lib.checklistview.models.CheckListView;
import com.zenreno.lib.indicatorseekbar.IndicatorSeekBar;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The editor toolbar's formats, a checklist, background and favourite, saved and read again. */
@RunWith(RobolectricTestRunner.class)
public class FormatEntryTest {

    /**
     * The selection is set first because the button acts on whatever range is selected when it is
     * clicked; an empty selection (start equal to end) is used to switch a toggle off.
     */
    private static void format(TagNAddActivity a, AREditText text, int start, int end, int button) {
        text.setSelection(start, end);
        a.findViewById(button).performClick();
    }

    @Test
    public void formatsAreStoredAndShownAgain() {
        TagNAddActivity a = EntryScreen.open(0, 0);
        AREditText text = (AREditText) EntryScreen.blocks(a).getChildAt(1);
        text.append("bold ital under strike red big");
        // The toolbar is up by default (pref note_rich)
        assertEquals(View.VISIBLE, a.findViewById(R.id.deco_editor_bar).getVisibility());

        // Each toggle formats the selection, then goes off again on an empty selection
        int[][] toggles = {{0, 4, R.id.editor_bold}, {5, 9, R.id.editor_italic},
                {10, 15, R.id.editor_underline}, {16, 22, R.id.editor_strikethrough}};
        // Offsets follow the typed words: bold 0–4, ital 5–9, under 10–15, strike 16–22, red
        // 23–26, big 27–30. Switching each toggle off before the next range keeps a style from
        // running onto the next word.
        for (int[] t : toggles) {
            format(a, text, t[0], t[1], t[2]);
            format(a, text, 0, 0, t[2]);
        }
        // The colour button opens the colour bar; its second swatch is read back as 0xFFF54D40 on
        // 23–26.
        format(a, text, 23, 26, R.id.editor_txt_color);
        ((ViewGroup) a.findViewById(R.id.deco_txtColor_bar)).getChildAt(1).performClick();
        // Progress 20 on the size bar is read back as an AbsoluteSizeSpan of 20 on 27–30.
        format(a, text, 27, 30, R.id.editor_font_size);
        ((IndicatorSeekBar) a.findViewById(R.id.fontSize_seekBar)).setProgress(20);
        // The alignment bar opens at an empty selection; the idle lets it lay out so its width is
        // known, and a touch at half that width gives ALIGN_CENTER.
        format(a, text, 0, 0, R.id.editor_alignment);
        EntryScreen.idle(1);
        IndicatorSeekBar align = a.findViewById(R.id.alignment_seekBar);
        long now = SystemClock.uptimeMillis();
        align.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, align.getWidth() / 2f, 5, 0));

        // Undo takes the typed word away, redo brings it back
        text.append(" oops");
        // Undo removes only the last append and redo restores it; the final undo drops " oops"
        // again so it is not saved.
        a.findViewById(R.id.editor_undo).performClick();
        assertEquals("bold ital under strike red big", text.getText().toString());
        a.findViewById(R.id.editor_redo).performClick();
        assertEquals("bold ital under strike red big oops", text.getText().toString());
        a.findViewById(R.id.editor_undo).performClick();

        // A checklist after the text, one ticked item
        EntryScreen.tap(a.findViewById(R.id.toolbar_action_05));
        // The checklist becomes block 2, right after the text block at 1; its first row gets the
        // text and the tick.
        CheckListView list = (CheckListView) EntryScreen.blocks(a).getChildAt(2);
        ((EditText) list.getChildAt(0).findViewById(R.id.checklist_text)).setText("Milk");
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checklist_check)).setChecked(true);

        // Background colour, favourite, save
        EntryScreen.tap(a.findViewById(R.id.toolbar_action_07));
        Dialog colours = ShadowDialog.getLatestDialog();
        // Swatches are found by tag; the chosen name is stored with the default pattern, joined by
        // U+2015.
        colours.findViewById(R.id.color_table).findViewWithTag("color_05c").performClick();
        EntryScreen.tap(colours.findViewById(R.id.positive));
        // The favourite button sits in the head block 0.
        EntryScreen.tap(EntryScreen.blocks(a).findViewById(R.id.memo_favorite));
        EntryScreen.tap(a.findViewById(R.id.toolbar_action_01));

        Memo memo = Utils.db.getAllMemoList(0).get(0);
        assertEquals("color_05c\u2015pattern_00c", memo.getBgColor());
        assertEquals(1, memo.getFavorite());
        assertTrue(memo.getHtml(), memo.getHtml().contains("\u3014che\u3015\u3014v\u3015 Milk"));

        // Read again
        Utils.mMemoArray = Utils.db.getAllMemoList(0);
        // Mode 1 opens the entry at the given position of Utils.mMemoArray, which was refreshed
        // from the database just before.
        TagNAddActivity reader = EntryScreen.open(1, 0);
        ViewGroup blocks = EntryScreen.blocks(reader);
        assertTrue(blocks.findViewById(R.id.memo_favorite).isSelected());
        // The background colour is painted as a ColorDrawable on the parent of the blocks
        // container.
        assertEquals(reader.getColor(R.color.color_05c),
                ((ColorDrawable) ((View) blocks.getParent()).getBackground()).getColor());
        Spanned shown = ((AREditText) blocks.getChildAt(1)).getText();
        assertEquals("bold ital under strike red big", shown.toString());
        assertEquals(Typeface.BOLD, shown.getSpans(0, 4, StyleSpan.class)[0].getStyle());
        assertEquals(Typeface.ITALIC, shown.getSpans(5, 9, StyleSpan.class)[0].getStyle());
        assertEquals(1, shown.getSpans(10, 15, UnderlineSpan.class).length);
        assertEquals(1, shown.getSpans(16, 22, StrikethroughSpan.class).length);
        assertEquals(0xFFF54D40, shown.getSpans(23, 26, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(20, shown.getSpans(27, 30, AbsoluteSizeSpan.class)[0].getSize());
        // Alignment is a paragraph span, so checking the first character is enough.
        assertEquals(Layout.Alignment.ALIGN_CENTER, shown.getSpans(0, 1, AlignmentSpan.class)[0].getAlignment());
        CheckListView checklist = (CheckListView) blocks.getChildAt(2);
        assertTrue(((CheckBox) checklist.getChildAt(0).findViewById(R.id.checklist_check)).isChecked());
    }
}
