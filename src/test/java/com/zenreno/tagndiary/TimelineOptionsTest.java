/*
 * Drives the view options drawer on the main toolbar and checks both the stored preferences and
 * the re-rendered rows. Three entries are given different created and edited days, so sorting by
 * either date yields a different order. The test changes the sort key and order, background, rich
 * text, tags and line count. It then turns on monthly and simple display and checks the month bar
 * and the simple row layout.
 */
package com.zenreno.tagndiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.Entries;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.sqlite.table.Tag;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The main toolbar's view options drawer; its choices are stored and the timeline re-renders with them. */
@RunWith(RobolectricTestRunner.class)
public class TimelineOptionsTest {

    static Memo entry(String note, String created, String edited) {
        // All three entries get the current year and month, so they all fall in the month the
        // monthly view shows.
        String ym = new SimpleDateFormat("yyyy-MM-", Locale.US).format(new Date());
        Memo memo = Entries.add(ym + edited, "\u3014txt\u3015<p>" + note + "</p>", note, "\u2015Work\u2015");
        // Entries.add sets only the date passed in, so the created date is rewritten by SQL to
        // make the two sort keys differ.
        Utils.db.getWritableDatabase().execSQL("UPDATE memo SET memo_created = ? WHERE memo_id = ?",
                new Object[]{ym + created, memo.getId()});
        return memo;
    }

    static String note(RecyclerView list, int row) {
        // The row shows the day before the note, e.g. "04 a"
        String text = ((TextView) Entries.row(list, row).findViewById(R.id.list_note)).getText().toString().trim();
        // Keeps the text after the last space; for example, "04 a" gives "a". This works only for
        // one-word notes.
        return text.substring(text.lastIndexOf(' ') + 1);
    }

    @Test
    public void drawerChoicesAreStoredAndTheListReRenders() {
        Tag tag = new Tag();
        tag.setName("Work");
        tag.setColor("2196F3");
        tag.setImage("");
        Utils.db.CreateTag(tag);
        // Created and edited days are a 01 and 04, b 02 and 02, c 03 and 03.
        entry("a", "01 10:00", "04 10:00");
        entry("b", "02 10:00", "02 10:00");
        entry("c", "03 10:00", "03 10:00");

        TagNDiaryActivity activity = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.memoList);
        // The default order is by edited date, newest first: a (04), c (03), b (02).
        assertEquals("a", note(list, 0));
        assertEquals("c", note(list, 1));
        assertEquals(View.VISIBLE, Entries.row(list, 0).findViewById(R.id.tag_container).getVisibility());
        assertNotNull(Entries.row(list, 0).findViewById(R.id.list_parent).getBackground());

        // Created date, oldest first, no background, plain text, no tags, 5 lines
        Entries.tap(activity.findViewById(R.id.action_01));
        Dialog drawer = ShadowDialog.getLatestDialog();
        // radio_02 selects the created date (listSortBy 1) and radio_04 selects oldest first
        // (listOrder 0), which gives a (01), b (02), c (03).
        drawer.findViewById(R.id.radio_02).performClick();
        drawer.findViewById(R.id.radio_04).performClick();
        // These three checkboxes turn off the background, rich text and tags, as the preference
        // asserts below show.
        for (int id : new int[]{R.id.check_03, R.id.check_04, R.id.check_05}) Entries.tap(drawer.findViewById(id));
        View seekBar = drawer.findViewById(R.id.lines_seekBar);
        // The seek bar has no size until it is laid out. A touch at x=200 of a 500-pixel width is
        // the position that stores 5 lines here.
        seekBar.layout(0, 0, 500, 40);
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 20, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 20, 0));
        // Closing the drawer stores the choices and re-renders the list.
        Entries.tap(drawer.findViewById(R.id.menu_nav_back));

        // Each getInt and getBoolean default differs from the expected value, so a missing key
        // fails the check.
        assertEquals(1, Utils.pref.getInt("listSortBy", 0));
        assertEquals(0, Utils.pref.getInt("listOrder", 1));
        assertEquals(5, Utils.pref.getInt("listLines", 4));
        assertFalse(Utils.pref.getBoolean("listBackground", true));
        assertFalse(Utils.pref.getBoolean("listRichText", true));
        assertFalse(Utils.pref.getBoolean("listTags", true));
        assertEquals("a", note(list, 0));
        assertEquals("b", note(list, 1));
        assertEquals("c", note(list, 2));
        View row = Entries.row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.tag_container).getVisibility());
        assertNull(row.findViewById(R.id.list_parent).getBackground());
        assertEquals(5, ((TextView) row.findViewById(R.id.list_note)).getMaxLines());

        // Monthly and simple: the month bar shows and the rows take the simple layout
        Entries.tap(activity.findViewById(R.id.action_01));
        drawer = ShadowDialog.getLatestDialog();
        Entries.tap(drawer.findViewById(R.id.check_01));
        Entries.tap(drawer.findViewById(R.id.check_02));
        Entries.tap(drawer.findViewById(R.id.menu_nav_back));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_ym).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_title).getVisibility());
        // All three entries are in this month, so the monthly list still shows 3.
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(Entries.row(list, 0).findViewById(R.id.list_timeline));
    }
}
