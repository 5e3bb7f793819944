/*
 * Sets a reminder on a new entry and follows it to the notification. The calendar sheet, reached
 * through the second toolbar action's first menu item, picks next month's 15th with the PM toggle,
 * and saving stores it as "date 12:00". The next scheduled alarm fires at that stored time.
 * Replaying its intent into AlarmReceiver posts a notification keyed by the memo id, whose content
 * intent opens that memo.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.zenreno.alarm.AlarmReceiver;
import com.zenreno.lib.are.AREditText;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A reminder set from the editor's menu is stored, armed, and its notification opens the entry. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void storesArmsAndNotifies() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TagNAddActivity activity = EntryScreen.open(0, 0);
        ((AREditText) EntryScreen.blocks(activity).getChildAt(1)).append("Dentist");

        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_02));
        EntryScreen.tap(activity.findViewById(R.id.menu_item_01));
        EntryScreen.idle(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Next month's 15th, at noon
        EntryScreen.tap(sheet.findViewById(R.id.pager_calendar_next));
        // The day is set to 15 before adding a month, so the month change never has to clamp a day
        // such as the 31st into a shorter month.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 15);
        next.add(Calendar.MONTH, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(next.getTime());
        GridView grid = sheet.findViewById(R.id.pager_calendar_gridview);
        // BottomCalendarAdapter.items holds the grid's days as yyyy-MM-dd strings, so indexOf
        // finds the wanted cell; a view is built fresh for performItemClick.
        int cell = BottomCalendarAdapter.items.indexOf(day);
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        EntryScreen.tap(sheet.findViewById(R.id.toggle_pm));
        EntryScreen.tap(sheet.findViewById(R.id.positive));
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));

        Memo memo = Utils.db.getAllMemoList(0).get(0);
        assertEquals(day + " 12:00", memo.getReminder());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The trigger time must equal the stored reminder turned back into a Calendar.
        assertEquals(Utils.calendarFromFormat(memo.getReminder()).getTimeInMillis(), alarm.getTriggerAtMs());

        // The alarm fires: its notification opens the entry in the editor
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The PendingIntent's saved intent is replayed into the receiver as the system would
        // deliver it.
        new AlarmReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the memo id, and its text is the entry's body.
        Notification shown = shadowOf(notifications).getNotification(memo.getId());
        assertEquals("Dentist", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // Building the activity from the content intent opens the same memo.
        TagNAddActivity opened = Robolectric.buildActivity(TagNAddActivity.class, open).setup().get();
        assertEquals(memo.getId(), opened.mMemo.getId());
    }
}
