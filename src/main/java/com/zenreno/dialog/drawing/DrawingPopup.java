package com.zenreno.dialog.drawing;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

/**
 * What the drawing screen's popups share: the dialog_drawing layout with some rows hidden, its
 * preview, its size and opacity bars, and the done button.
 */
abstract class DrawingPopup extends Dialog {
    ImageView preview;

    DrawingPopup(Context context) {
        super(context);
    }

    /** Call from onCreate: sets the layout and hides the rows the popup does not use. */
    void setUp(int... hiddenRows) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_drawing);
        for (int row : hiddenRows) findViewById(row).setVisibility(View.GONE);
        preview = findViewById(R.id.drawing_preview);
        findViewById(R.id.drawing_done).setOnClickListener(v -> dismiss());
    }

    /** The size bar, 1 to max in the given colour, with the size shown beside it. */
    void sizeSeek(int size, int max, int color, IntConsumer onSize) {
        TextView sizeText = findViewById(R.id.drawing_size_text);
        sizeText.setText(Utils.doubleString(size));
        SeekBar sizeSeek = findViewById(R.id.drawing_size_seek);
        sizeSeek.setProgressTintList(ColorStateList.valueOf(color));
        sizeSeek.setMax(max - 1);
        sizeSeek.setProgress(size - 1);
        onChange(sizeSeek, progress -> {
            onSize.accept(progress + 1);
            sizeText.setText(Utils.doubleString(progress + 1));
        });
    }

    /** The opacity bar, in percent. */
    void opacitySeek(double opacity, DoubleConsumer onOpacity) {
        SeekBar opacitySeek = findViewById(R.id.drawing_opacity_seek);
        opacitySeek.setProgress((int) Math.round(opacity * 100));
        onChange(opacitySeek, progress -> onOpacity.accept(progress / 100.0));
    }

    /** A moved bar hands on its progress, then the preview is redrawn. */
    private void onChange(SeekBar seekBar, IntConsumer onProgress) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onProgress.accept(progress);
                updatePreview();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    abstract void updatePreview();
}
