/*
 * Previews a font scale on a sample text, with the seek bar position equal to the scale times 100.
 * Each move updates the scale, the preview size and the thumb color, and the positive button sets
 * isOk before closing. The scale changes live even when the dialog is cancelled, so callers must
 * check isOk before using getFontScale.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenreno.lib.indicatorseekbar.IndicatorSeekBar;
import com.zenreno.lib.indicatorseekbar.OnSeekChangeListener;
import com.zenreno.lib.indicatorseekbar.SeekParams;
import com.zenreno.tagndiary.R;

public class FontScaleDialog extends Dialog implements View.OnClickListener {

    private float fontScale;
    private Context c;
    private boolean isOk;

    public FontScaleDialog(Context context, float fontScale) {
        super(context, R.style.Dialog);
        this.c = context;
        this.fontScale = fontScale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font_scale);

        final TextView content = findViewById(R.id.dialog_content);
        // The sample uses 14 sp times the scale; for example, 1.2 gives 16.8 sp.
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * fontScale);
        
        final IndicatorSeekBar seekBar = findViewById(R.id.fontScale_seekBar);
        // A scale of 1.2 places the bar at 120.
        seekBar.setProgress(fontScale * 100);
        // The primary color marks a scale of exactly 1.0; any other value uses the accent color.
        seekBar.thumbColor(ContextCompat.getColor(c, fontScale == 1.0f ? R.color.colorPrimary : R.color.colorAccent));
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Progress 120 becomes a scale of 1.2.
                fontScale = seekParams.progress / 100f;
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * fontScale);
                // Recolors on every move, so the thumb turns primary again as soon as the bar
                // returns to 100.
                seekBar.thumbColor(ContextCompat.getColor(c, fontScale == 1.0f ? R.color.colorPrimary : R.color.colorAccent));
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

    public float getFontScale() {
        return fontScale;
    }

    public boolean isOk() {
        return isOk;
    }
}
