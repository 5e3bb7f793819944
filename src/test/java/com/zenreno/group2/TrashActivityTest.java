/*
 * Walks the trash screen through restore, delete from the opened entry, and emptying the trash,
 * against memos the trashed helper marks as trashed in Utils.db. Restore returns an entry to the
 * timeline and re-arms its reminder alarm. Deleting from TagNTrashActivity removes the memo and
 * its picture file, and emptying removes the rest and shows the empty view. The steps run in order
 * because each one shrinks the list that the next one indexes by row.
 */
package com.zenreno.group2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.diary.TagNTrashActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.PathUtils;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The trash (nav_trash → TrashActivity, request 109). */
@RunWith(RobolectricTestRunner.class)
public class TrashActivityTest {

    /**
     * Entries.add has no trashed or reminder argument, so both are set on the returned memo and
     * saved with updateMemo.
     */
    private static Memo trashed(String edited, String html, String reminder) {
        Memo memo = Entries.add(edited, html, "x", "");
        memo.setReminder(reminder);
        memo.setTrashed(1);
        Utils.db.updateMemo(memo);
        return memo;
    }

    @Test
    public void restoresDeletesAndEmptiesTheTrash() throws Exception {
        Memo reminded = trashed("2024-03-03 10:00", "\u3014txt\u3015<p>a</p>", "2030-01-01 09:00");
        // The body names b.jpg, and a one-byte file with that name is written into the image
        // directory so that its removal can be checked.
        Memo pictured = trashed("2024-03-02 10:00", "\u3014txt\u3015<p>b</p>\u3014\u2235\u3015\u3014img\u3015b.jpg", "");
        Memo plain = trashed("2024-03-01 10:00", "\u3014txt\u3015<p>c</p>", "");
        File picture = new File(PathUtils.DIRECTORY_IMAGE + "b.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) { out.write(1); }

        TrashActivity activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.trashList);
        assertEquals(3, list.getAdapter().getItemCount());

        // Restore the first: back on the timeline, its reminder armed again
        Entries.row(list, 0).performLongClick();
        // Row 0 is the 03-03 memo. Restore is confirmed with the positive button, while the
        // deleting dialogs below confirm with negative.
        Entries.tap(activity.findViewById(R.id.selection_02));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Entries.idle();
        assertEquals("1 entries restored", Toasts.latest());
        assertEquals(reminded.getId(), Utils.db.getAllMemoList(0).get(0).getId());
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm fires at the memo's stored reminder time, so restoring re-arms
        // the alarm from that text.
        assertEquals(Utils.calendarFromFormat("2030-01-01 09:00").getTimeInMillis(),
                shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(2, list.getAdapter().getItemCount());

        // Open the one with a picture and delete it there: row and picture go
        Entries.row(list, 0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagNTrashActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<TagNTrashActivity> entry = Robolectric.buildActivity(TagNTrashActivity.class, open).setup();
        entry.get().findViewById(R.id.toolbar_action_04).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        Entries.idle();
        assertTrue(entry.get().isFinishing());
        assertNull(Utils.db.getMemo(pictured.getId()));
        assertFalse(picture.exists());
        // Robolectric does not carry a result from one activity to another by itself, so
        // TagNTrashActivity's result intent is handed back here. The list drops to 1 only after
        // that.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(entry.get()).getResultIntent());
        assertEquals(1, list.getAdapter().getItemCount());

        // Empty the trash from the menu, after the question
        activity.findViewById(R.id.toolbar_menu).performClick();
        // The question is reached through menu_item_05 of the toolbar menu dialog, and negative
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_item_05).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        Entries.idle();
        assertNull(Utils.db.getMemo(plain.getId()));
        assertEquals("Deleted", Toasts.latest());
        // With nothing left, the trashEmpty view is shown.
        assertTrue(activity.findViewById(R.id.trashEmpty).isShown());
    }
}
