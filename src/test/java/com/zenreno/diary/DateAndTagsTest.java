/*
 * Edits an existing memo's date, time and tags through the date sheet dialog and checks the stored
 * row. The memo is created in the database and placed in Utils.mMemoArray so that
 * EntryScreen.open(1, 0) finds it. After toolbar_action_07, the test taps memo_datetime and works
 * on the latest dialog. It picks the 10th, sets the time to 06:01, rejects a blank tag and creates
 * "Trip". It then selects that tag and confirms before saving.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;

import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/** The entry's date sheet (BottomPager) sets date, time and tags, creating a tag inline. */
@RunWith(RobolectricTestRunner.class)
public class DateAndTagsTest {

    @Test
    public void setsDateTimeAndANewTag() {
        Memo memo = new Memo();
        memo.setHtml("\u3014txt\u3015<p dir=\"ltr\">Picnic</p>\n");
        memo.setEdited("2024-05-02 18:00");
        memo.setCreated("2024-05-02 18:00");
        memo.setTag("");
        memo.setBgColor("color_00c\u2015pattern_00c");
        // CreateMemo returns the new row id as a long. It is set on the memo so the row can be
        // reread after saving.
        memo.setId((int) Utils.db.CreateMemo(memo));
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));
        TagNAddActivity activity = EntryScreen.open(1, 0);
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_07));

        EntryScreen.tap(activity.findViewById(R.id.memo_datetime));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Calendar page: the 10th; time page: 6 am and one minute on
        GridView grid = sheet.findViewById(R.id.pager_calendar_gridview);
        // BottomCalendarAdapter.items holds "yyyy-MM-dd" strings. The index of the 10th is used
        // both as the clicked position and as the item id.
        int day = BottomCalendarAdapter.items.indexOf("2024-05-10");
        // performItemClick needs the cell's view, so the adapter builds one for that position.
        grid.performItemClick(grid.getAdapter().getView(day, null, grid), day, day);
        EntryScreen.tap(sheet.findViewById(R.id.toggle_am));
        // Starting from 18:00, toggle_am gives 06:00 and time_plus adds a minute, which produces
        // the asserted "2024-05-10 06:01".
        EntryScreen.tap(sheet.findViewById(R.id.time_plus));
        // Tag page: an empty name is refused, a new one is stored and then picked
        EditText name = sheet.findViewById(R.id.dialog_tag_name);
        name.setText(" ");
        EntryScreen.tap(sheet.findViewById(R.id.dialog_tag_save));
        // A name of a single space is rejected with R.string.memo_053 rather than stored.
        assertEquals(activity.getString(R.string.memo_053), Toasts.latest());
        name.setText("Trip");
        EntryScreen.tap(sheet.findViewById(R.id.dialog_tag_save));
        // get(0) is the new tag only if the tag table was empty before.
        assertEquals("Trip", Utils.db.getAllTagPos().get(0).getName());
        ((TagContainerLayout) sheet.findViewById(R.id.tagContainerLayout)).getTagView(0).performClick();
        EntryScreen.tap(sheet.findViewById(R.id.positive));

        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        Memo saved = Utils.db.getMemo(memo.getId());
        assertEquals("2024-05-10 06:01", saved.getEdited());
        assertEquals("\u2015Trip\u2015", saved.getTag());
    }
}
