/*
 * Tests the holiday feature end to end. The local server holds two events on the US holiday
 * calendar. In Settings the test turns holidays on and picks country row 35, and the app fetches
 * that calendar's events into preferences. Afterwards the main screen colours one holiday's day
 * with deco_date_red, and the premium calendar screen shows today's holiday in its first row.
 * ShadowGoogleApiAvailability supplies the Play services check.
 */
package com.zenreno.sync;

import static com.zenreno.sync.GoogleDevice.ACCOUNT;
import static com.zenreno.sync.GoogleDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.zenreno.Entries;
import com.zenreno.calendar.CalendarActivity;
import com.zenreno.nav.SettingsActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.TagNDiaryActivity;
import com.zenreno.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import googleapis.local.LocalGoogleApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class PublicHolidaysTest {
    private final LocalGoogleApiServer server = new LocalGoogleApiServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void chosenCountrysHolidaysAreFetchedAndMarkTheirDays() throws Exception {
        GoogleDevice.ready(server);
        GoogleDevice.wifi();
        Utils.savePrefs("ACCOUNT_NAME", ACCOUNT);
        // Today's date is used for both an event and an entry, so the calendar's first row can
        // show that holiday.
        String today = LocalDate.now().toString();
        String us = "en.usa#holiday@group.v.calendar.google.com";
        // Each holiday is added as an all-day event built by holiday.
        server.addEvent(us, holiday("Founders Day", today));
        server.addEvent(us, holiday("Midweek Day", "2024-07-03")); // a Wednesday
        Entries.add(today + " 09:00", "\u3014txt\u3015<p>a</p>", "a", "");

        // Main screen → Settings: holidays on, then US Holidays in the country list
        TagNDiaryActivity main = Robolectric.buildActivity(TagNDiaryActivity.class).setup().get();
        Entries.tap(main.findViewById(R.id.nav_settings));
        IntentForResult settingsIntent = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent.intent).setup().get();
        Entries.tap(settings.findViewById(R.id.date_holiday));
        Entries.tap(settings.findViewById(R.id.date_holiday_list));
        Dialog countries = ShadowDialog.getLatestDialog();
        RecyclerView list = countries.findViewById(R.id.holidays_list);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(35, 0);
        Entries.row(list, 35).performClick();
        countries.findViewById(R.id.toolbar_close).performClick();
        // The fetch runs asynchronously. A preference keyed by the chosen index, 35, appears when
        // it finishes.
        waitFor(() -> Utils.pref.contains("35"));
        assertEquals("Holiday_35", Utils.pref.getString("CountryList", ""));
        // The stored value is the index, followed by name_date pairs joined by colons. Here
        // Midweek Day comes before Founders Day.
        assertEquals("35:Midweek Day_2024-07-03:Founders Day_" + today, Utils.pref.getString("35", ""));

        settings.findViewById(R.id.toolbar_close).performClick();
        // Robolectric does not deliver activity results by itself, so Settings' result intent is
        // handed to main as its return would be.
        shadowOf(main).receiveResult(settingsIntent.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals(ContextCompat.getColor(main, R.color.deco_date_red), Utils.getDayColor(main, "2024-07-03"));
        Utils.savePrefs("remove_ads_2021_06", true); // the calendar is premium
        Activity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Lets the calendar screen finish its pending main-looper work before its list is read.
        Entries.idle();
        RecyclerView days = calendar.findViewById(R.id.nRecyclerView);
        assertEquals("Founders Day", Entries.text(Entries.row(days, 0), R.id.list_header_holiday));
    }

    /**
     * An all-day event whose end date is the following day, because the Calendar API treats an
     * all-day end date as exclusive.
     */
    private static Event holiday(String name, String day) {
        return new Event().setSummary(name).setStart(new EventDateTime().setDate(new DateTime(day)))
                .setEnd(new EventDateTime().setDate(new DateTime(LocalDate.parse(day).plusDays(1).toString())));
    }
}
