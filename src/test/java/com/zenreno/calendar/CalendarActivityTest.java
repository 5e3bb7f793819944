/*
 * Robolectric test of the month calendar. It stores three entries over two days of the current
 * month, checks which days are marked, taps day cells at computed touch points, and filters the
 * day's list through the tag dialog. markedDays reads the painter's marked set by reflection, and
 * tapDay turns a date into a point on the six-week grid. Each list count depends on the entries
 * added at the start and on which day the last tap selected.
 */
package com.zenreno.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.lib.ncalendar.calendar.Miui10Calendar;
import com.zenreno.lib.tagview.TagContainerLayout;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Set;
import java.util.TreeSet;

/** The month calendar (nav_calendar → CalendarActivity, request 111; premium only). */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    @Test
    public void marksDaysListsATappedDayAndFiltersByTag() throws Exception {
        // Set before the activity is built, so that it opens as it does for a premium user.
        Utils.savePrefs("remove_ads_2021_06", true); // a premium user
        Tag work = new Tag();
        work.setName("Work");
        work.setColor("2196F3");
        work.setImage("");
        Utils.db.CreateTag(work);
        LocalDate today = LocalDate.now();
        // The other day is in the same month as today but never on today's date: it is the 15th,
        // or the 16th when today is the 15th.
        LocalDate other = today.withDayOfMonth(today.getDayOfMonth() == 15 ? 16 : 15);
        // Today gets one entry tagged Work, and the other day gets one Work entry and one Home
        // entry. So the list shows 1 row on today, 2 rows on the other day, and 1 row there once
        // the list is filtered by Work.
        Entries.add(today + " 09:00", "\u3014txt\u3015<p>a</p>", "a", "\u2015Work\u2015");
        Entries.add(other + " 09:00", "\u3014txt\u3015<p>b</p>", "b", "\u2015Work\u2015");
        Entries.add(other + " 10:00", "\u3014txt\u3015<p>c</p>", "c", "\u2015Home\u2015");

        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        Entries.idle();
        Miui10Calendar calendar = activity.findViewById(R.id.nCalendar);
        RecyclerView list = activity.findViewById(R.id.nRecyclerView);
        // Only days that have entries are marked. Comparing as TreeSets makes the order of the
        // days irrelevant.
        assertEquals(new TreeSet<>(Set.of(today.toString(), other.toString())), markedDays(calendar));
        // The calendar opens on today, so the list holds today's single entry.
        assertEquals(1, list.getAdapter().getItemCount());

        // The grid is laid out from today's month, and the other day lies in that same month.
        tapDay(calendar, today, other);
        assertEquals(2, list.getAdapter().getItemCount());

        // A tag ticked and then left with the no-tag button filters nothing
        activity.findViewById(R.id.tag_frame).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        ((TagContainerLayout) tags.findViewById(R.id.tagContainerLayout)).getTagView(0).performClick();
        // The negative button leaves the dialog without applying the ticked tag, as the assertion
        // below shows.
        tags.findViewById(R.id.negative).performClick();
        // Tapping today and then the other day reloads the list under whatever filter is now set.
        tapDay(calendar, today, today);
        tapDay(calendar, today, other);
        assertEquals(2, list.getAdapter().getItemCount());

        // Only entries tagged "Work"
        activity.findViewById(R.id.tag_frame).performClick();
        tags = ShadowDialog.getLatestDialog();
        ((TagContainerLayout) tags.findViewById(R.id.tagContainerLayout)).getTagView(0).performClick();
        // The only stored tag is Work, so tag view 0 is Work, and the positive button applies it.
        tags.findViewById(R.id.positive).performClick();
        Entries.idle();
        assertEquals("TAGS 1", Entries.text(activity, R.id.tag_count));
        // The chosen tags are saved in the same ―-wrapped form as an entry's tag field.
        assertEquals("\u2015Work\u2015", Utils.pref.getString("CalendarTagString", ""));
        // Of the other day's two entries only "b" is tagged Work. The "c" entry is tagged Home, so
        // it drops out.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("b", Entries.text(Entries.row(list, 0), R.id.list_note).trim());
    }

    @SuppressWarnings("unchecked")
    private static Set<String> markedDays(Miui10Calendar calendar) throws Exception {
        Object painter = calendar.getCalendarPainter();
        // getDeclaredField together with setAccessible lets the test read mPointDays whatever its
        // access modifier.
        Field days = painter.getClass().getDeclaredField("mPointDays");
        days.setAccessible(true);
        // The set is copied, so the comparison does not depend on the painter's own set type or on
        // later changes to it.
        return new TreeSet<>((Set<String>) days.get(painter));
    }

    /** Taps the day's cell: a row of weekday names, then six weeks starting on Sunday. */
    private static void tapDay(View calendar, LocalDate month, LocalDate day) {
        LocalDate first = month.withDayOfMonth(1);
        // getValue runs from 1 for Monday to 7 for Sunday, so % 7 gives 0 for Sunday. first moves
        // back to the Sunday on or before the 1st; a 1st that falls on a Wednesday moves back 3
        // days.
        first = first.minusDays(first.getDayOfWeek().getValue() % 7);
        // This is the day's index among the 42 cells. With the 1st on a Wednesday, the 15th is 14
        // + 3 = 17, which is row 2, column 3.
        int cell = (int) ChronoUnit.DAYS.between(first, day);
        // 28 dp is the height of the weekday-name row above the weeks.
        float weekHeight = 28 * calendar.getResources().getDisplayMetrics().density;
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7f;
        // The point is the centre of the cell. For cell 17, x = 3.5 × width / 7 and y = header +
        // 2.5 × (height − header) / 6.
        float y = weekHeight + (cell / 7 + 0.5f) * (calendar.getHeight() - weekHeight) / 6f;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main-looper work that the tap posted, so the list has reloaded before the next
        // assertion.
        Entries.idle();
    }
}
