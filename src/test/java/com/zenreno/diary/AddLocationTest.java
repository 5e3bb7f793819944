/*
 * Robolectric test of the editor's location sheet, run with a shadow Geocoder that answers without
 * a network. It opens the sheet, checks that renaming is refused before there is a fix, simulates
 * a GPS fix, replaces the place through PlacesActivity, and saves. The map block, the map screen
 * and the saved html must all carry the picked place's name and coordinates.
 */
package com.zenreno.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreno.map.MapDiaryActivity;
import com.zenreno.map.PlacesActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.tagndiary.Toasts;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

/** The device's fix, named by the Geocoder, or a place from PlacesActivity becomes a 〔map〕 block. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddLocationTest.DeviceGeocoder.class)
public class AddLocationTest {

    /** The device's Geocoder: one place for any fix, one for any name. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Any fix gets one address named "City Hall, Seoul" at the fix's own coordinates, so the
         * coordinates shown come from the simulated fix.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return List.of(place("City Hall, Seoul", latitude, longitude));
        }

        /**
         * The listener form of the lookup ignores the name. It always reports Gyeongbokgung at
         * fixed coordinates.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            listener.onGeocode(List.of(place("Gyeongbokgung, Seoul", 37.579617, 126.977041)));
        }
    }

    /**
     * Builds an address with a single address line and the given coordinates.
     */
    static Address place(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    @Test
    public void fixIsNamedThenAPlaceIsPickedAndInserted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TagNAddActivity activity = EntryScreen.open(0, 0);
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_02));
        EntryScreen.tap(activity.findViewById(R.id.menu_item_06));
        EntryScreen.idle(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView address = sheet.findViewById(R.id.location_address);

        // No fix yet: renaming is refused
        EntryScreen.tap(sheet.findViewById(R.id.location_name));
        // Without a fix, tapping the name gives the map_10 toast instead of a rename.
        assertEquals(activity.getString(R.string.map_10), Toasts.latest());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Eight decimals are stored but six are shown: 37.56654321 appears as 37.566543 and
        // 126.97796919 as 126.977969.
        fix.setLatitude(37.56654321);
        fix.setLongitude(126.97796919);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        EntryScreen.idle(1);
        // The address line comes from the shadow Geocoder, with the fix's coordinates in
        // parentheses after it.
        assertEquals("City Hall, Seoul\n(37.566543, 126.977969)", address.getText().toString());

        // Another place from the place picker
        EntryScreen.tap(sheet.findViewById(R.id.location_edit));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, started.intent).setup().get();
        ((EditText) places.findViewById(R.id.places_input)).setText("Gyeongbokgung");
        // The search runs through the shadow's name lookup, which answers with the single
        // Gyeongbokgung address.
        places.findViewById(R.id.places_search).performClick();
        EntryScreen.idle(0);
        // Picks the first row, which is the one search result.
        shadowOf((ListView) places.findViewById(R.id.places_list)).performItemClick(0);
        // The place picker's own result code and intent are forwarded to the editor, which puts
        // the picked place on the sheet.
        shadowOf(activity).receiveResult(started.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        // Confirming the sheet inserts the map block into the entry.
        EntryScreen.tap(sheet.findViewById(R.id.positive));

        TextView mapAddress = EntryScreen.blocks(activity).findViewById(R.id.map_address);
        assertEquals("Gyeongbokgung, Seoul", mapAddress.getText().toString());
        EntryScreen.tap(EntryScreen.blocks(activity).findViewById(R.id.map_snapshot));
        // The snapshot tap starts the map screen, and building it from that intent shows the
        // picked place with six-decimal coordinates.
        MapDiaryActivity map = Robolectric.buildActivity(MapDiaryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Gyeongbokgung, Seoul\n(37.579617, 126.977041)",
                ((TextView) map.findViewById(R.id.map_diary_box)).getText().toString());

        // No Static Maps snapshot can be had here: the block is saved without one ("null")
        EntryScreen.tap(activity.findViewById(R.id.toolbar_action_01));
        String html = Utils.db.getAllMemoList(0).get(0).getHtml();
        // The block is stored as the place name, latitude and longitude separated by the 〔%〕
        // marker, followed by two more fields separated by ―.
        assertTrue(html, html.contains("\u3014map\u3015Gyeongbokgung, Seoul\u3014%\u301537.579617\u3014%\u3015126.977041\u2015null\u201516"));
    }
}
