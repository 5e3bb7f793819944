/*
 * Drives TagAddActivity through a blank save, creating two tags with colours from the colour
 * dialog, a rename, an alphabetical sort, a rename refused for clashing, a delete, and the result
 * on back. A memo carrying both tag names is created first, so renames and deletes can be checked
 * against its tag string as well as the tag table. Screen taps go through tap, which waits out the
 * app's double-tap guard. Dialog buttons go through tapInLatestDialog. Both idle the main looper,
 * so the next assertion sees the effects.
 */
package com.zenreno.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagAddActivityTest {

    /**
     * The test sets this before the first tap, because tap looks up its views here.
     */
    private TagAddActivity activity;

    /** Taps a view after the app's double-tap guard (Utils.clickInterval) has passed. */
    private void tap(int id) {
        // The guard's last tap time is static: an earlier test may leave it ahead of this clock.
        for (int i = 0; i < 600 && !Utils.clickInterval(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The guard check runs at most 600 one-second steps, and one more second is idled before
        // the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        // Runs whatever the click posted, such as database writes and list refreshes, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapInLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsRenamesSortsAndDeletesTags() {
        Memo memo = new Memo();
        memo.setTag("\u2015Work\u2015Home\u2015");
        // The memo carries both names before any tag rows exist, so the memo's own string shows
        // each later rename or delete.
        long memoId = Utils.db.CreateMemo(memo);

        activity = Robolectric.buildActivity(TagAddActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.tag_name);
        TagContainerLayout tags = activity.findViewById(R.id.tagContainerLayout);

        // An empty name is refused
        name.setText("  ");
        // A name made only of spaces counts as empty. Saving it raises the memo_053 toast and
        // stores no tag.
        tap(R.id.tag_action_save);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals(activity.getString(R.string.memo_053), toast.getText().toString());
        assertTrue(Utils.db.getAllTagPos().isEmpty());

        // "Work" in the blue picked in the colour dialog, then "Home" in the default red
        tap(R.id.tagColorView);
        ((TagContainerLayout) ShadowDialog.getLatestDialog().findViewById(R.id.tagContainerLayout))
                .getTagView(4).performClick();
        // The positive button keeps the colour at index 4 of the dialog's grid, which the
        // assertions below show as 2196F3. Index 0, picked for Home, gives F54D40.
        tapInLatestDialog(R.id.tag_positive);
        name.setText("Work");
        tap(R.id.tag_action_save);
        tap(R.id.tagColorView);
        ((TagContainerLayout) ShadowDialog.getLatestDialog().findViewById(R.id.tagContainerLayout))
                .getTagView(0).performClick();
        tapInLatestDialog(R.id.tag_positive);
        name.setText("Home");
        tap(R.id.tag_action_save);
        Tag work = Utils.db.getTagByName("Work");
        assertEquals("2196F3", work.getColor());
        // Positions follow creation order, so Work is 0 and Home is 1.
        assertEquals(0, work.getPosition());
        assertEquals("F54D40", Utils.db.getTagByName("Home").getColor());
        assertEquals(1, Utils.db.getTagByName("Home").getPosition());

        // Rename "Work" to "Zoo": the memo carrying it is re-tagged
        tags.getTagView(0).performClick();
        // Clicking a chip loads its name into the editor, so the next save renames that tag
        // instead of creating a new one.
        assertEquals("Work", name.getText().toString());
        name.setText("Zoo");
        tap(R.id.tag_action_save);
        assertNull(Utils.db.getTagByName("Work"));
        // The id is unchanged, so the rename updated the existing row rather than adding a new
        // one.
        assertEquals(work.getId(), Utils.db.getTagByName("Zoo").getId());
        assertEquals("\u2015Zoo\u2015Home\u2015", Utils.db.getMemo(memoId).getTag());

        // Sort alphabetically
        tap(R.id.tag_action_order);
        // After the sort is confirmed, both the stored positions and the chips put Home before
        // Zoo.
        tapInLatestDialog(R.id.positive);
        assertEquals("Home", Utils.db.getAllTagPos().get(0).getName());
        assertEquals(List.of("Home", "Zoo"), tags.getTags());

        // Renaming "Zoo" to "Ho me" clashes with "Home" once spaces are stripped
        tags.getTagView(1).performClick();
        name.setText("Ho me");
        tap(R.id.tag_action_save);
        toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        // The clash raises the memo_050 toast and leaves the chips as they were.
        assertEquals(activity.getString(R.string.memo_050), toast.getText().toString());
        assertEquals(List.of("Home", "Zoo"), tags.getTags());

        // Delete "Home": the row goes and the memo loses the tag
        tags.getTagView(0).performClick();
        tap(R.id.tag_action_delete);
        // In this dialog, the negative button is the one that confirms the delete.
        tapInLatestDialog(R.id.negative);
        assertNull(Utils.db.getTagByName("Home"));
        assertEquals(List.of("Zoo"), tags.getTags());
        // Home is removed from the memo's string, and Zoo keeps its separators on both sides.
        assertEquals("\u2015Zoo\u2015", Utils.db.getMemo(memoId).getTag());

        // Back reports the change
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Changes were made on this screen, so back finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
