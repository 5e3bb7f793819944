/*
 * Checks the map screen opened from the main drawer. Entries are filtered to those with a place
 * and then by period. A tapped row opens its entry read-only, and the editor's result is passed
 * back through the map to the main screen. saved() writes entries straight into the database, and
 * place() builds content whose map part carries an address and coordinates. tap() waits out the
 * app's click throttle in simulated time before clicking.
 */
package com.zenreno.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreno.diary.TagNAddActivity;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.time.LocalDate;

/** The drawer's map lists the entries with a place for the chosen period; a tap opens the entry. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Stores a memo with both edited and created set to 10:00 on the given day. It returns the
     * database id narrowed to int, which the test later matches against the opened entry.
     */
    private static int saved(LocalDate day, String html) {
        Memo memo = new Memo();
        memo.setHtml(html);
        memo.setEdited(day + " 10:00");
        memo.setCreated(day + " 10:00");
        memo.setTag("");
        memo.setBgColor("color_03c\u2015pattern_00c");
        return (int) Utils.db.CreateMemo(memo);
    }

    /**
     * Content with a map part holding the address and the coordinates 37.5 and 127.0, followed by
     * an image part; the list row shows the coordinates as "(37.5, 127.0)".
     */
    private static String place(String address) {
        return "\u3014map\u3015" + address + "\u3014%\u301537.5\u3014%\u3015127.0\u2015null\u201516"
                + "\u3014\u2235\u3015\u3014img\u3015photo.jpg";
    }

    @Test
    public void listsPlacesByPeriodAndOpensTheTappedEntry() {
        // Three entries: two with places, dated today and six months ago, and one today without a
        // place.
        int today = saved(LocalDate.now(), place("Seoul Station"));
        saved(LocalDate.now().minusMonths(6), place("Busan Port"));
        saved(LocalDate.now(), "\u3014txt\u3015<p dir=\"ltr\">No place</p>\n");
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();

        tap(main.findViewById(R.id.nav_map));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // 107 is the request code under which the main screen starts the map; the same intent
        // later delivers the map's result.
        assertEquals(107, started.requestCode);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started.intent).setup().get();
        ListView list = map.findViewById(R.id.map_list);
        // Before the period is changed, both placed entries are listed; the place-less one never
        // is.
        assertEquals(2, list.getAdapter().getCount());
        // One click moves the period to a month, which keeps today's entry and drops the one six
        // months old.
        map.findViewById(R.id.map_period).performClick();
        assertEquals(map.getString(R.string.map_period_month), ((TextView) map.findViewById(R.id.map_period)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Seoul Station\n(37.5, 127.0)"));

        // The tapped place's entry opens read-only in the entry screen.
        shadowOf(list).performItemClick(0);
        ShadowActivity.IntentForResult entry = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(TagNAddActivity.class.getName(), entry.intent.getComponent().getClassName());
        // memo_mode 1 is the read-only mode. position indexes Utils.mMemoArray, so the id lookup
        // proves the right memo was chosen.
        assertEquals(1, entry.intent.getIntExtra("memo_mode", 0));
        assertEquals(today, Utils.mMemoArray.get(entry.intent.getIntExtra("position", -1)).getId());
        // Building the editor with this intent checks that it starts from what the map sent.
        Robolectric.buildActivity(TagNAddActivity.class, entry.intent).setup();

        // An edit there reaches the main screen (request 107), which refreshes and marks the change.
        shadowOf(map).receiveResult(entry.intent, Activity.RESULT_OK, new Intent(entry.intent).putExtra("isUpdateView", true));
        map.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(main.isSave);
    }

    /**
     * Advances the main looper clock one second at a time until Utils.clickInterval() reports
     * true, for at most 600 simulated seconds. It then advances one more second before the click,
     * and no real time passes.
     */
    private static void tap(android.view.View view) {
        for (int i = 0; i < 600 && !Utils.clickInterval(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
