/*
 * Checks that the place search looks up typed text with the activity's geocoder, lists the matches
 * and returns the tapped one. The starting address and coordinates come in as extras. The result
 * carries the chosen address line and coordinates back under the same keys.
 */
package com.zenreno.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.widget.EditText;
import android.widget.ListView;

import com.zenreno.tagndiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlacesActivityTest {

    @Test
    public void aTypedAddressIsLookedUpAndTheTappedPlaceIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlacesActivity.class)
                .putExtra("addressStr", "Seoul").putExtra("latitude", 37.5).putExtra("longitude", 127.0);
        PlacesActivity activity = Robolectric.buildActivity(PlacesActivity.class, intent).setup().get();

        Address place = new Address(Locale.US);
        place.setAddressLine(0, "Jongno-gu, Seoul");
        place.setLatitude(37.572);
        place.setLongitude(126.979);
        // The shadow geocoder returns this single address, so the search below yields exactly one
        // row.
        shadowOf(activity.geocoder).setFromLocation(List.of(place));

        ((EditText) activity.findViewById(R.id.places_input)).setText("Jongno");
        activity.findViewById(R.id.places_search).performClick();
        ListView list = activity.findViewById(R.id.places_list);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("Jongno-gu, Seoul", data.getStringExtra("addressStr"));
        // Defaults of -100 and -200 lie outside valid latitude and longitude, so a missing extra
        // fails. The delta of 0 demands the exact values.
        assertEquals(37.572, data.getDoubleExtra("latitude", -100), 0);
        assertEquals(126.979, data.getDoubleExtra("longitude", -200), 0);
    }
}
