/*
 * Picks an image quality in steps of ten. The seek bar starts at the given quality, user moves
 * record the thumb position, and getQuality turns that position back into a quality. The positive
 * button sets isOk, and both buttons dismiss.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenreno.lib.indicatorseekbar.IndicatorSeekBar;
import com.zenreno.lib.indicatorseekbar.OnSeekChangeListener;
import com.zenreno.lib.indicatorseekbar.SeekParams;
import com.zenreno.tagndiary.R;

public class ImageQualityDialog extends Dialog implements View.OnClickListener {

    private final int quality;
    private int thumbPos;
    private final Context c;
    private boolean isOk;

    public ImageQualityDialog(Context context, int quality) {

        super(context, R.style.Dialog);

        this.c = context;
        this.quality = quality;
        // Integer division maps quality to a position: 60 gives 5, and 65 also gives 5, so
        // getQuality returns 60 for an input of 65 unless the user moves the thumb.
        thumbPos = quality / 10 - 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_quality);

        final IndicatorSeekBar seekBar = findViewById(R.id.image_quality_seekBar);
        seekBar.setProgress(quality);
        seekBar.thumbColor(ContextCompat.getColor(c, quality == 60 ? R.color.colorPrimary : R.color.colorAccent));
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only user-driven changes update thumbPos, so the initial setProgress does not
                // overwrite the position computed in the constructor.
                if (seekParams.fromUser) {
                    thumbPos = seekParams.thumbPosition;
                    // Position 5 matches quality 60, the same value highlighted at start.
                    seekBar.thumbColor(ContextCompat.getColor(c, thumbPos == 5 ? R.color.colorPrimary : R.color.colorAccent));
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        final TextView negative = findViewById(R.id.negative);
        final TextView positive = findViewById(R.id.positive);

        negative.setOnClickListener(this);
        positive.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.positive) {
            isOk = true;
        }
        dismiss();
    }

    public int getQuality() {
        // Position 5 gives (5 + 1) * 10 = 60; a quality below 10 gives position -1 and returns 0.
        return (thumbPos + 1) * 10;
    }

    public boolean isOk() {
        return isOk;
    }
}
