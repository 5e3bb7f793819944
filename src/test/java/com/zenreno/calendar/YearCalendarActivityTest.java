/*
 * Robolectric test of the year calendar. It stores four entries in 2023, one of them trashed, and
 * opens the activity with the extras the month calendar passes. Months are found by their content
 * description, which gives the month's name and its marked days. Clicking November must finish the
 * activity with RESULT_OK and return the year and the month.
 */
package com.zenreno.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class YearCalendarActivityTest {

    @Test
    public void showsTheYearWithMarkedDaysAndReturnsTheTappedMonth() {
        // March gets two marked days. November gets one, because the entry on November 3 is
        // trashed.
        memo("2023-03-07 09:00:00", 0);
        memo("2023-03-21 18:30:00", 0);
        memo("2023-11-02 08:00:00", 0);
        memo("2023-11-03 08:00:00", 1); // trashed: not marked

        // As the month calendar opens it (toolbar_year), without a tag filter
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YearCalendarActivity.class)
                .putExtra("selectedYear", 2023)
                .putStringArrayListExtra("tags", new ArrayList<>())
                .putExtra("tagOperator", " OR ")
                .putExtra("mSortBy", 0);
        YearCalendarActivity activity = Robolectric.buildActivity(YearCalendarActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With an empty tag list, the label shows "TAGS" without a count; the month test shows
        // "TAGS 1" with one tag.
        assertEquals("2023", ((TextView) activity.findViewById(R.id.calendar_year)).getText().toString());
        assertEquals("TAGS", ((TextView) activity.findViewById(R.id.tag_count)).getText().toString());
        View calendar = activity.findViewById(R.id.yearCalendar);
        // Marked days follow the month's name after a colon. A month without entries, such as
        // June, is only its name.
        assertEquals("March 2023: 7, 21", month(calendar, "March 2023").getContentDescription().toString());
        assertEquals("November 2023: 2", month(calendar, "November 2023").getContentDescription().toString());
        assertEquals("June 2023", month(calendar, "June 2023").getContentDescription().toString());

        // A click on a month ends the screen at once and returns that month.
        month(calendar, "November 2023").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2023, result.getIntExtra("selectedYear", 0));
        // The returned month is counted from 1, so November is 11.
        assertEquals(11, result.getIntExtra("selectedMonth", 0));
    }

    /**
     * Only the dates and the trashed flag are set; every other field stays as a new Memo has it.
     */
    private static void memo(String edited, int trashed) {
        Memo m = new Memo();
        m.setCreated(edited);
        m.setEdited(edited);
        m.setTrashed(trashed);
        Utils.db.CreateMemo(m);
    }

    /** The month of the year view whose description starts with name. */
    private static View month(View calendar, String name) {
        ArrayList<View> found = new ArrayList<>();
        // With FIND_VIEWS_WITH_CONTENT_DESCRIPTION, a view matches when its description contains
        // name, ignoring case. Each name here occurs only in its own month's description.
        calendar.findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The name is the failure message, so a missing month fails with its name rather than with
        // an index error on the next line.
        assertNotNull(name, found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }
}
