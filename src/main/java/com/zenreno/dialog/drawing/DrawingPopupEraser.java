package com.zenreno.dialog.drawing;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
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
 * Eraser popup of the drawing screen: its size (1-60 dp), shown as an outlined circle in the
 * pen colour. It takes the view's size in px and gives the chosen size in dp.
 */
public class DrawingPopupEraser extends Dialog {
    private static final int MAX_SIZE = 60;
    private final int color;
    private int eraserSize;
    private ImageView preview;

    public DrawingPopupEraser(Context context, int eraserSize, int color) {
        super(context);
        this.eraserSize = Math.max(1, Math.min(MAX_SIZE, Utils.px2dp(eraserSize)));
        this.color = color | 0xFF000000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_drawing);
        findViewById(R.id.drawing_palette).setVisibility(View.GONE);
        findViewById(R.id.drawing_opacity_row).setVisibility(View.GONE);
        preview = findViewById(R.id.drawing_preview);

        TextView sizeText = findViewById(R.id.drawing_size_text);
        sizeText.setText(Utils.doubleString(eraserSize));
        SeekBar sizeSeek = findViewById(R.id.drawing_size_seek);
        sizeSeek.setProgressTintList(ColorStateList.valueOf(color));
        sizeSeek.setMax(MAX_SIZE - 1);
        sizeSeek.setProgress(eraserSize - 1);
        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserSize = progress + 1;
                sizeText.setText(Utils.doubleString(eraserSize));
                updatePreview();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        findViewById(R.id.drawing_done).setOnClickListener(v -> dismiss());
        updatePreview();
    }

    private void updatePreview() {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(Utils.dp2px(1), color);
        int px = Utils.dp2px(eraserSize);
        ring.setSize(px, px);
        preview.setImageDrawable(ring);
    }

    /** Size in dp. */
    public int getEraserSize() {
        return eraserSize;
    }
}
