/*
 * Drives the timeline's selection mode through the drawer and checks the three bulk actions on the
 * database and in the toasts: background colour, adding a tag, and moving to the trash. The second
 * test deletes a row in the monthly list. It then checks that the position a later tap sends still
 * indexes Utils.mMemoArray at the entry shown, so the backing array must follow the delete.
 */
package com.zenreno.tagndiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Selection on the timeline, then background colour, tags or delete for the selected entries. */
@RunWith(RobolectricTestRunner.class)
public class BulkEditTest {

    @Test
    public void selectedEntriesGetColourAndTagsOrAreTrashed() {
        Tag tag = new Tag();
        tag.setName("Trip");
        tag.setColor("2196F3");
        tag.setImage("");
        Utils.db.CreateTag(tag);
        Memo x = Entries.add("2024-03-03 10:00", "\u3014txt\u3015<p>x</p>", "x", "\u2015Trip\u2015");
        Memo y = Entries.add("2024-03-02 10:00", "\u3014txt\u3015<p>y</p>", "y", "");
        Memo z = Entries.add("2024-03-01 10:00", "\u3014txt\u3015<p>z</p>", "z", "");

        TagNDiaryActivity activity = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.memoList);

        // The drawer's selection item: nothing selected yet, so colour only asks to select first
        Entries.tap(activity.findViewById(R.id.action_01));
        // action_01 opens the drawer dialog, and its menu_nav_01 item switches the timeline into
        // selection mode, whose title shows the selected count.
        Entries.tap(ShadowDialog.getLatestDialog().findViewById(R.id.menu_nav_01));
        assertEquals("0", Entries.text(activity, R.id.selection_title));
        Entries.tap(activity.findViewById(R.id.selection_02));
        assertEquals(activity.getString(R.string.memo_110), Toasts.latest());

        // Background colour for x and y
        Entries.row(list, 0).performLongClick();
        // Long-clicking rows 0 and 1 selects x and y, so the title reads 2.
        Entries.row(list, 1).performLongClick();
        assertEquals("2", Entries.text(activity, R.id.selection_title));
        Entries.tap(activity.findViewById(R.id.selection_02));
        Dialog picker = ShadowDialog.getLatestDialog();
        // Colour swatches are found by view tag, and the tag clicked here is the name that is
        // stored.
        picker.getWindow().getDecorView().findViewWithTag("color_01c").performClick();
        picker.findViewById(R.id.positive).performClick();
        Entries.idle();
        assertEquals("color_01c\u2015" + Utils.PATTERN_00C, Utils.db.getMemo(x.getId()).getBgColor());
        assertEquals("color_01c\u2015" + Utils.PATTERN_00C, Utils.db.getMemo(y.getId()).getBgColor());
        assertEquals(Utils.COLOR_00C + "\u2015" + Utils.PATTERN_00C, Utils.db.getMemo(z.getId()).getBgColor());
        assertEquals("Background changed for 2 entries", Toasts.latest());

        // Tag "Trip" for y and z (x has it already)
        Entries.row(list, 1).performLongClick();
        // Rows 1 and 2 are y and z; the toast's count of 2 confirms only these two are the
        // selection for this action.
        Entries.row(list, 2).performLongClick();
        Entries.tap(activity.findViewById(R.id.selection_03));
        Dialog tags = ShadowDialog.getLatestDialog();
        ((TagContainerLayout) tags.findViewById(R.id.tagContainerLayout)).getTagView(0).performClick();
        tags.findViewById(R.id.positive).performClick();
        Entries.idle();
        assertEquals("\u2015Trip\u2015", Utils.db.getMemo(y.getId()).getTag());
        assertEquals("\u2015Trip\u2015", Utils.db.getMemo(z.getId()).getTag());
        assertEquals("Tags added to 2 entries", Toasts.latest());

        // Delete x: it goes to the trash
        Entries.row(list, 0).performLongClick();
        Entries.tap(activity.findViewById(R.id.selection_04));
        // In this confirm dialog the negative button carries out the delete, as the trashed flag
        // below shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        Entries.idle();
        // The entry stays in the memo table with trashed set to 1, so getMemo still finds it.
        assertEquals(1, Utils.db.getMemo(x.getId()).getTrashed());
        // The trashed entry leaves the list, so 3 rows become 2.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1 entries moved to the trash", Toasts.latest());
    }

    @Test
    public void afterADeleteInTheMonthlyListATapOpensTheEntryShown() {
        // The first seven characters of today's ISO date are the year and month.
        String month = LocalDate.now().toString().substring(0, 7);
        // This entry is dated in next month, so this month's list holds only a and b. Row 0 is a,
        // because 11:00 is newer than 10:00.
        Entries.add(LocalDate.now().plusMonths(1).toString().substring(0, 7) + "-01 10:00", "\u3014txt\u3015<p>next</p>", "next", "");
        Entries.add(month + "-01 11:00", "\u3014txt\u3015<p>a</p>", "a", "");
        Entries.add(month + "-01 10:00", "\u3014txt\u3015<p>b</p>", "b", "");
        // The monthly preference must be stored before the activity is built, so the first render
        // already uses it.
        Utils.savePrefs("listMonthly", true);

        TagNDiaryActivity activity = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.memoList);
        Entries.row(list, 0).performLongClick();
        Entries.tap(activity.findViewById(R.id.selection_04));
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        Entries.idle();
        // Deleting a leaves only b in this month's list.
        assertEquals(1, list.getAdapter().getItemCount());

        Entries.tap(Entries.row(list, 0));
        Intent entry = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The position extra indexes Utils.mMemoArray. If the array still held a at index 0 after
        // the delete, this would read "a" instead of "b".
        assertEquals("b", Utils.mMemoArray.get(entry.getIntExtra("position", -1)).getNote());
    }
}
