/*
 * The picker shows the passed place in the box, fills the field with its address, and waits for
 * the search button. search() uses the listener form of Geocoder on API 33 and later, and
 * SearchTask before that. Both routes end in showPlaces on the main thread, which rebuilds places
 * and the adapter side by side so that a row's position also indexes its Address. A tap hands that
 * Address to returnPlace, which sets the result and closes the screen.
 */
package com.zenreno.map;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreno.helper.AsyncTaskExecutorService;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Place picker: looks up the typed address with Android's Geocoder and returns the tapped place
 * as extras addressStr, latitude and longitude. Opened with the current place in the same
 * extras; a plain box stands where the map would be and shows it.
 */
public class PlacesActivity extends BaseActivity {

    private static final int MAX_RESULTS = 10;

    Geocoder geocoder;
    private EditText input;
    private ArrayAdapter<String> adapter;
    private final ArrayList<Address> places = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_places);
        geocoder = new Geocoder(this);

        Intent intent = getIntent();
        String addressStr = intent.getStringExtra("addressStr");
        // The defaults -100 and -200 lie outside the valid latitude and longitude ranges, so a
        // missing extra shows up as those numbers in the box.
        double latitude = intent.getDoubleExtra("latitude", -100);
        double longitude = intent.getDoubleExtra("longitude", -200);
        ((TextView) findViewById(R.id.places_map)).setText(addressStr + "\n(" + latitude + ", " + longitude + ")");

        input = findViewById(R.id.places_input);
        input.setText(addressStr);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.places_list);
        list.setAdapter(adapter);
        // The position indexes places directly, which holds only because showPlaces adds to places
        // and to the adapter together.
        list.setOnItemClickListener((parent, view, position, id) -> returnPlace(places.get(position)));
        findViewById(R.id.places_search).setOnClickListener(v -> search());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    private void search() {
        String name = input.getText().toString().trim();
        // Empty or all-space input starts no lookup and leaves the previous results on screen.
        if (name.isEmpty()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    // runOnUiThread moves both the result and the error onto the main thread,
                    // where the list and adapter may be changed.
                    runOnUiThread(() -> showPlaces(addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    // An error is shown the same way as a lookup with no results: an empty list
                    // and the toast.
                    runOnUiThread(() -> showPlaces(null));
                }
            });
        } else {
            new SearchTask(name).execute();
        }
    }

    /** Before API 33 the lookup blocks, so it runs off the main thread. */
    private class SearchTask extends AsyncTaskExecutorService<Void, Void, List<Address>> {
        private final String name;

        SearchTask(String name) {
            this.name = name;
        }

        @Override
        protected List<Address> doInBackground(Void params) {
            try {
                // This is the blocking call; an IOException becomes null, which showPlaces treats
                // as no results.
                return geocoder.getFromLocationName(name, MAX_RESULTS);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            showPlaces(addresses);
        }
    }

    private void showPlaces(List<Address> addresses) {
        places.clear();
        adapter.clear();
        if (addresses != null) {
            for (Address address : addresses) {
                // Results without both coordinates are left out of both lists, since returnPlace
                // needs them and the indexes must stay aligned.
                if (address.hasLatitude() && address.hasLongitude()) {
                    places.add(address);
                    adapter.add(addressLine(address) + "\n(" + address.getLatitude() + ", " + address.getLongitude() + ")");
                }
            }
        }
        // The toast appears for a null result, an empty one, or one where every address lacked
        // coordinates.
        if (places.isEmpty()) Utils.showToast(this, getString(R.string.places_none));
    }

    /** The first address line, or the typed text when the result has none. */
    private String addressLine(Address address) {
        String line = address.getAddressLine(0);
        // The fallback reads the field at the moment of the call, so text edited after the search
        // is what gets returned.
        return line != null ? line : input.getText().toString().trim();
    }

    private void returnPlace(Address address) {
        Intent data = new Intent();
        data.putExtra("addressStr", addressLine(address));
        data.putExtra("latitude", address.getLatitude());
        data.putExtra("longitude", address.getLongitude());
        setResult(RESULT_OK, data);
        finish();
    }
}
