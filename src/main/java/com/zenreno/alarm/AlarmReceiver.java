/*
 * Schedules, cancels and delivers memo reminders. setAlarm and cancelAlarm build the same
 * broadcast PendingIntent back to this receiver, so a later set or cancel for a memo id replaces
 * or removes the earlier alarm. When that broadcast arrives, onReceive reloads the memo from the
 * database and posts a notification that opens it in TagNAddActivity. A boot broadcast instead
 * re-arms every reminder the database returns and posts nothing.
 */
package com.zenreno.alarm;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zenreno.diary.TagNAddActivity;
import com.zenreno.sqlite.helper.TagNDBHelper;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Reminder of a memo: an alarm keyed by the memo id that shows a notification, re-armed after boot.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Used both for the channel created in onReceive and for the builder; the two must match for
     * the notification to land in that channel.
     */
    private static final String CHANNEL_ID = "reminder";
    private static final String EXTRA_MEMO_ID = "memoId";

    @Override
    public void onReceive(Context context, Intent intent) {
        TagNDBHelper db = TagNDBHelper.getInstance(context);
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Utils.initPreferences(context);
            // Each stored reminder string is parsed back into a Calendar before the alarm is set
            // again.
            for (Memo memo : db.getAllMemoBootReminder())
                setAlarm(context, Utils.calendarFromFormat(memo.getReminder()), memo.getId());
            return;
        }
        // A missing extra reads as id 0; if that id finds no memo, the checks below return.
        Memo memo = db.getMemo(intent.getIntExtra(EXTRA_MEMO_ID, 0));
        // An alarm whose memo was trashed or whose reminder was cleared after scheduling fires
        // without showing anything.
        if (memo == null || memo.getTrashed() == 1 || TextUtils.isEmpty(memo.getReminder()))
            return;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not reset its importance or the user's
        // settings, so this runs on every alarm.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.memo_reminder), NotificationManager.IMPORTANCE_HIGH));
        // Replaces the shared memo list with just this memo, so the extra position 0 below points
        // at it.
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));
        Intent open = new Intent(context, TagNAddActivity.class).putExtra("memo_mode", 1).putExtra("position", 0)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The memo id as request code gives each memo its own pending intent, and
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        PendingIntent content = PendingIntent.getActivity(context, memo.getId(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.memo_reminder))
                .setContentText(memo.getNote())
                .setContentIntent(content)
                .setAutoCancel(true);
        // The memo id as notification id makes a repeat alarm for the same memo replace its
        // notification rather than add a second one.
        manager.notify(memo.getId(), builder.build());
    }

    public void setAlarm(Context context, Calendar calendar, int memoId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An alarm for a time already past fires straight away.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent(context, memoId));
    }

    public void cancelAlarm(Context context, int memoId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The cancel finds the alarm because the rebuilt intent matches by component and request
        // code; extras are not part of the match.
        alarmManager.cancel(pendingIntent(context, memoId));
    }

    private PendingIntent pendingIntent(Context context, int memoId) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra(EXTRA_MEMO_ID, memoId);
        return PendingIntent.getBroadcast(context, memoId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
