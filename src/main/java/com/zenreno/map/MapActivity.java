package com.zenreno.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;

/**
 * The places of the entries' map blocks (TagNDBHelper.getAllMemoLocation) over a period: last
 * month, last year or all, switched by tapping the period. A plain box stands where the map
 * would be; it shows the count, or the tapped place.
 */
public class MapActivity extends BaseActivity {

    /** Indexed by the period of getAllMemoLocation: 0 month, 1 year, 2 all. */
    private static final int[] PERIODS = {R.string.map_period_month, R.string.map_period_year, R.string.map_period_all};

    private int period = 2;
    /** address, latitude, longitude of each map block. */
    private final ArrayList<String[]> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView mapBox;
    private TextView periodView;
    private ListView list;
    private ErrorView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_main);
        mapBox = findViewById(R.id.map_box);
        periodView = findViewById(R.id.map_period);
        list = findViewById(R.id.map_list);
        empty = findViewById(R.id.map_empty);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> showPlace(places.get(position)));
        periodView.setOnClickListener(v -> {
            period = (period + 1) % PERIODS.length;
            loadPlaces();
        });
        loadPlaces();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    private void loadPlaces() {
        periodView.setText(PERIODS[period]);
        places.clear();
        adapter.clear();
        for (Memo memo : Utils.db.getAllMemoLocation(period)) {
            String date = memo.getEdited().split("\\s+")[0];
            for (String block : memo.getHtml().split("\u3014\u2235\u3015")) {
                // 〔map〕address〔%〕lat〔%〕lng―snapshot―size
                if (block.startsWith("\u3014map\u3015")) {
                    String[] loc = block.substring(5).split("\u2015")[0].split("\u3014%\u3015");
                    places.add(loc);
                    adapter.add(loc[0] + "\n(" + loc[1] + ", " + loc[2] + ")  " + date);
                }
            }
        }
        mapBox.setText(getString(R.string.map_places_count, places.size()));
        boolean isEmpty = places.isEmpty();
        empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void showPlace(String[] loc) {
        mapBox.setText(loc[0] + "\n(" + loc[1] + ", " + loc[2] + ")");
    }
}
