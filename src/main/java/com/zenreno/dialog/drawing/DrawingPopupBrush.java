package com.zenreno.dialog.drawing;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

/**
 * Brush popup of the drawing screen: size (1-40 dp) and opacity of the current colour. It takes
 * the view's size in px and gives the chosen size in dp.
 */
public class DrawingPopupBrush extends Dialog {
    private static final int MAX_SIZE = 40;
    private final int paintColor;
    private int brushSize;
    private double opacity;
    private ImageView preview;

    public DrawingPopupBrush(Context context, int strokeSize, int strokeColor) {
        super(context);
        brushSize = Math.max(1, Math.min(MAX_SIZE, Utils.px2dp(strokeSize)));
        paintColor = strokeColor | 0xFF000000;
        opacity = Color.alpha(strokeColor) / 255.0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_drawing);
        findViewById(R.id.drawing_palette).setVisibility(View.GONE);
        preview = findViewById(R.id.drawing_preview);

        TextView sizeText = findViewById(R.id.drawing_size_text);
        sizeText.setText(Utils.doubleString(brushSize));
        SeekBar sizeSeek = findViewById(R.id.drawing_size_seek);
        sizeSeek.setProgressTintList(ColorStateList.valueOf(paintColor));
        sizeSeek.setMax(MAX_SIZE - 1);
        sizeSeek.setProgress(brushSize - 1);
        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushSize = progress + 1;
                sizeText.setText(Utils.doubleString(brushSize));
                updatePreview();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        SeekBar opacitySeek = findViewById(R.id.drawing_opacity_seek);
        opacitySeek.setProgress((int) Math.round(opacity * 100));
        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacity = progress / 100.0;
                updatePreview();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        findViewById(R.id.drawing_done).setOnClickListener(v -> dismiss());
        updatePreview();
    }

    private void updatePreview() {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor(Utils.getAlphaHex(paintColor, opacity)));
        int px = Utils.dp2px(brushSize);
        dot.setSize(px, px);
        preview.setImageDrawable(dot);
    }

    /** Size in dp. */
    public int getBrushSize() {
        return brushSize;
    }

    /** The colour without alpha; the alpha comes from getOpacity. */
    public int getPaintColor() {
        return paintColor;
    }

    /** 0 to 1. */
    public double getOpacity() {
        return opacity;
    }
}
