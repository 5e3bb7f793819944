package com.zenreno.map;

import android.os.Bundle;
import android.widget.TextView;

import com.zenreno.tagndiary.BaseActivity;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

/**
 * Shows the place of an entry's map block, given as extra locationStr
 * ("address〔%〕latitude〔%〕longitude"), in a plain box that stands where the map would be.
 */
public class MapDiaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_diary);

        String[] loc = getIntent().getStringExtra("locationStr").split("\u3014%\u3015");
        ((TextView) findViewById(R.id.map_diary_box)).setText(loc[0] + "\n(" + loc[1] + ", " + loc[2] + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }
}
