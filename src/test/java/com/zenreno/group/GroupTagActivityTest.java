/*
 * Checks the tag screen. Tags created in Utils.db appear as chips, and chip clicks filter the
 * entry list. A toggle switches matching between all chosen tags and any of them. Selection mode
 * adds a tag to, or trashes, the chosen entries. The tag helper stores each tag with a fixed
 * colour and no image at the given position, which is the chip index the test clicks later. Each
 * step checks the adapter count, the database row and the toast.
 */
package com.zenreno.group;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Entries by tag (nav_tags → GroupTagActivity, request 104). */
@RunWith(RobolectricTestRunner.class)
public class GroupTagActivityTest {

    private static void tag(String name, int position) {
        Tag tag = new Tag();
        tag.setName(name);
        tag.setColor("2196F3");
        tag.setImage("");
        tag.setPosition(position);
        Utils.db.CreateTag(tag);
    }

    @Test
    public void filtersByTagsWithAndOrThenTagsAndDeletesSelectedEntries() {
        tag("Work", 0);
        tag("Home", 1);
        tag("Trip", 2);
        // Three tagged entries and one untagged: with no chip chosen the list shows 3, so an entry
        // without tags is not listed.
        Memo both = Entries.add("2024-03-03 10:00", "\u3014txt\u3015<p>both</p>", "both", "\u2015Work\u2015Home\u2015");
        Memo work = Entries.add("2024-03-02 10:00", "\u3014txt\u3015<p>work</p>", "work", "\u2015Work\u2015");
        Entries.add("2024-03-01 10:00", "\u3014txt\u3015<p>home</p>", "home", "\u2015Home\u2015");
        Entries.add("2024-03-01 11:00", "\u3014txt\u3015<p>none</p>", "none", "");

        GroupTagActivity activity = Robolectric.buildActivity(GroupTagActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.groupList);
        TagContainerLayout chips = activity.findViewById(R.id.tag_container);
        assertEquals(3, list.getAdapter().getItemCount());

        // Work alone matches both and work. Adding Home under AND leaves only the entry that
        // carries both tags.
        chips.getTagView(0).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        chips.getTagView(1).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("AND", Entries.text(activity, R.id.tag_andOr));
        // Switching to OR keeps both chips chosen and widens the match to either tag, so both,
        // work and home give 3 rows.
        activity.findViewById(R.id.tag_andOr_frame).performClick();
        assertEquals("OR", Entries.text(activity, R.id.tag_andOr));
        assertEquals(3, list.getAdapter().getItemCount());

        // Select the first entry and add the tag "Trip" to it
        Entries.row(list, 0).performLongClick();
        // Row 0 is the 03-03 entry, the newest of the three OR matches.
        assertEquals("1 selected", Entries.text(activity, R.id.selection_title));
        Entries.tap(activity.findViewById(R.id.selection_02));
        Dialog tags = ShadowDialog.getLatestDialog();
        ((TagContainerLayout) tags.findViewById(R.id.tagContainerLayout)).getTagView(2).performClick();
        tags.findViewById(R.id.positive).performClick();
        Entries.idle();
        assertEquals("\u2015Work\u2015Home\u2015Trip\u2015", Utils.db.getMemo(both.getId()).getTag());
        assertEquals("Tags added to 1 entries", Toasts.latest());

        // Select the second entry and move it to the trash
        Entries.row(list, 1).performLongClick();
        // Row 1 is the work entry. Trashing sets trashed to 1 rather than deleting the memo, and
        // the list drops from 3 to 2.
        Entries.tap(activity.findViewById(R.id.selection_03));
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        Entries.idle();
        assertEquals(1, Utils.db.getMemo(work.getId()).getTrashed());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1 entries moved to the trash", Toasts.latest());
    }
}
