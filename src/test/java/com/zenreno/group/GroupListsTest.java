/*
 * Drives the favourites, reminders and to-do group screens under Robolectric against memos written
 * straight into Utils.db. Each test seeds memos through the memo helper, builds the activity so
 * its list loads from the database, and checks the row count. It then acts through the UI and
 * checks both the stored memo and the adapter. confirmOnSelected is the shared removal path:
 * long-press the first row to enter selection mode, tap the second selection action, then confirm
 * with the dialog's negative button before the caller asserts.
 */
package com.zenreno.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.alarm.AlarmReceiver;
import com.zenreno.lib.flycotablayout.CommonTabLayout;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Favourites, reminders and to-do from the drawer (requests 104, 104, 102). */
@RunWith(RobolectricTestRunner.class)
public class GroupListsTest {

    /**
     * Entries.add takes no favourite or reminder, so both are set on the returned memo and
     * persisted with updateMemo, because the activities read the database rather than this object.
     */
    private static Memo memo(String edited, String html, int favorite, String reminder) {
        Memo memo = Entries.add(edited, html, "x", "");
        memo.setFavorite(favorite);
        memo.setReminder(reminder);
        Utils.db.updateMemo(memo);
        return memo;
    }

    /**
     * Acts only on row 0, so a caller must know the list's order to know which memo is changed.
     * Entries.idle runs before any assertion on the outcome.
     */
    private static void confirmOnSelected(ViewGroup screen, RecyclerView list) {
        Entries.row(list, 0).performLongClick();
        Entries.tap(screen.findViewById(R.id.selection_02));
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        Entries.idle();
    }

    @Test
    public void favouritesListStarredEntriesAndUnstarsSelected() {
        // Two starred entries and one unstarred: the favourites list must show 2, and the 03-03
        // entry stays out although it is the newest.
        Memo starred = memo("2024-03-02 10:00", "\u3014txt\u3015<p>a</p>", 1, "");
        memo("2024-03-01 10:00", "\u3014txt\u3015<p>b</p>", 1, "");
        memo("2024-03-03 10:00", "\u3014txt\u3015<p>c</p>", 0, "");

        GroupFavoriteActivity activity = Robolectric.buildActivity(GroupFavoriteActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.groupList);
        assertEquals(2, list.getAdapter().getItemCount());
        confirmOnSelected((ViewGroup) activity.getWindow().getDecorView(), list);
        // Unstarring keeps the memo but sets favorite to 0, and the adapter drops the row in place
        // without the activity being rebuilt.
        assertEquals(0, Utils.db.getMemo(starred.getId()).getFavorite());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1 entries removed from the favourites", Toasts.latest());
    }

    @Test
    public void remindersListEntriesWithOneAndClearSelectedWithTheirAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        // One future reminder, one past reminder and one memo with none: both reminded memos are
        // listed whether or not their time has passed, and the empty one is left out.
        Memo later = memo("2024-03-01 10:00", "\u3014txt\u3015<p>a</p>", 0, "2030-01-01 09:00");
        memo("2024-03-02 10:00", "\u3014txt\u3015<p>b</p>", 0, "2020-01-01 09:00");
        memo("2024-03-03 10:00", "\u3014txt\u3015<p>c</p>", 0, "");
        // The alarm is armed here so the test can later check that clearing the reminder also
        // cancels the scheduled alarm.
        new AlarmReceiver().setAlarm(context, Utils.calendarFromFormat(later.getReminder()), later.getId());

        GroupReminderActivity activity = Robolectric.buildActivity(GroupReminderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.groupList);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the 2030 reminder although it has the oldest edit time. In the favourites list,
        // row 0 is the newer edit.
        assertEquals(later.getId(), ((GroupReminderAdapter) list.getAdapter()).getItem(0).getId());
        confirmOnSelected((ViewGroup) activity.getWindow().getDecorView(), list);
        assertEquals("", Utils.db.getMemo(later.getId()).getReminder());
        // An empty scheduled-alarm list shows the clear step cancelled the alarm armed above, and
        // did more than blank the stored text.
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals("Reminders of 1 entries cleared", Toasts.latest());
    }

    @Test
    public void todoShowsChecklistProgressPerPeriodAndUncheckedOnly() {
        // Built from the current date so the first two memos fall in the default period, while the
        // 2020 memo stays outside it until the all tab is chosen.
        String today = LocalDate.now() + " 10:00";
        memo(today, "\u3014che\u3015\u3014v\u3015 a\u3014\uff05\u3015\u3014 \u3015 b\u3014\uff05\u3015\u3014v\u3015 c", 0, "");
        memo(today, "\u3014che\u3015\u3014v\u3015 d", 0, "");
        memo("2020-01-01 10:00", "\u3014che\u3015\u3014 \u3015 e", 0, "");

        GroupTodoActivity activity = Robolectric.buildActivity(GroupTodoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.groupList);
        // The header sums the listed rows: 3 of 4 items checked gives 75% and 3/4.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("75%", Entries.text(activity, R.id.todo_percent));
        assertEquals("3/4", Entries.text(activity, R.id.todo_value));

        // After the switch a single row remains, and its 2/3 equals the header, which reads 66%.
        // 2/3 showing as 66 rather than 67 means the percentage is truncated, not rounded.
        activity.findViewById(R.id.switchButton).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("66%", Entries.text(activity, R.id.todo_percent));
        assertEquals("2/3", Entries.text(Entries.row(list, 0), R.id.todo_count));

        // The "all" tab adds the old unchecked list
        ViewGroup tabs = (ViewGroup) ((CommonTabLayout) activity.findViewById(R.id.todo_tab)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("50%", Entries.text(activity, R.id.todo_percent));
        assertEquals(3, Utils.pref.getInt("todo_tabNo", 0));
    }
}
