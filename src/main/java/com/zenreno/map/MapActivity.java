package com.zenreno.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.zenreno.diary.TagNAddActivity;
import com.zenreno.lib.errorview.ErrorView;
import com.zenreno.sqlite.table.Memo;
import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The places of the entries' map blocks (TagNDBHelper.getAllMemoLocation) over a period: last
 * month, last year or all, switched by tapping the period. A plain box stands where the map
 * would be; it shows the count, or the tapped place. A tap opens the place's entry; a change
 * there is passed on to the main screen (request 107) on leaving.
 */
public class MapActivity extends BaseActivity {

    /** Indexed by the period of getAllMemoLocation: 0 month, 1 year, 2 all. */
    private static final int[] PERIODS = {R.string.map_period_month, R.string.map_period_year, R.string.map_period_all};

    private int period = 2;
    /** address, latitude, longitude of each map block. */
    private final ArrayList<String[]> places = new ArrayList<>();
    /** The entry of each place. */
    private final ArrayList<Memo> memos = new ArrayList<>();
    private boolean isUpdateView;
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
        list.setOnItemClickListener((parent, view, position, id) -> {
            showPlace(places.get(position));
            openEntry(memos.get(position));
        });
        periodView.setOnClickListener(v -> {
            period = (period + 1) % PERIODS.length;
            loadPlaces();
        });
        loadPlaces();
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (isUpdateView) setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    private void loadPlaces() {
        periodView.setText(PERIODS[period]);
        places.clear();
        memos.clear();
        adapter.clear();
        for (Memo memo : Utils.db.getAllMemoLocation(period)) {
            String date = memo.getEdited().split("\\s+")[0];
            for (String block : memo.getHtml().split("\u3014\u2235\u3015")) {
                // 〔map〕address〔%〕lat〔%〕lng―snapshot―size
                if (block.startsWith("\u3014map\u3015")) {
                    String[] loc = block.substring(5).split("\u2015")[0].split("\u3014%\u3015");
                    places.add(loc);
                    memos.add(memo);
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

    /** As the photo list opens an entry: the memo through Utils.mMemoArray at position 0. */
    private void openEntry(Memo memo) {
        Utils.mMemoArray = new ArrayList<>(Collections.singletonList(memo));
        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        intent.putExtra("mimeType", "\u3014map\u3015");
        Utils.callActivityForResult(this, intent, 100, R.anim.n_fade_in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            loadPlaces();
            isUpdateView = true;
        }
        Utils.lockState2 = false;
    }
}
