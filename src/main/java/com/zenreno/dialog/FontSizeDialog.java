/*
 * Previews a font size in sp on a sample text, with the seek bar progress equal to the size
 * itself. Each move updates the size, the preview and the thumb color. The preview multiplies by
 * the fontScale passed in, which the dialog never changes. isOk is set only by the positive
 * button, while fontSize follows the bar even on cancel.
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

public class FontSizeDialog extends Dialog implements View.OnClickListener {

    private int fontSize;
    private float fontScale;
    private Context c;
    private boolean isOk;

    public FontSizeDialog(Context context, int fontSize, float fontScale) {
        super(context, R.style.Dialog);
        this.c = context;
        this.fontSize = fontSize;
        this.fontScale = fontScale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font_size);

        final TextView content = findViewById(R.id.dialog_content);
        // Size 18 at scale 1.2 previews at 21.6 sp.
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize * fontScale);

        final IndicatorSeekBar seekBar = findViewById(R.id.fontsize_seekbar);
        seekBar.setProgress(fontSize);
        // Size 16 is drawn in the primary color as the neutral value; all other sizes use the
        // accent color.
        seekBar.thumbColor(ContextCompat.getColor(c, fontSize == 16 ? R.color.colorPrimary : R.color.colorAccent));
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Progress is used as the size directly, so the bar's range is the size range.
                fontSize = seekParams.progress;
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize * fontScale);
                seekBar.thumbColor(ContextCompat.getColor(c, fontSize == 16 ? R.color.colorPrimary : R.color.colorAccent));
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

    /**
     * Holds the last bar position whether or not the dialog was confirmed, so read it only when
     * isOk is true.
     */
    public int getFontSize() {
        return fontSize;
    }

    public boolean isOk() {
        return isOk;
    }
}
