package com.zenreno.dialog.drawing;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

/**
 * Eraser popup of the drawing screen: its size (1-60 dp), shown as an outlined circle in the
 * pen colour. It takes the view's size in px and gives the chosen size in dp.
 */
public class DrawingPopupEraser extends DrawingPopup {
    private static final int MAX_SIZE = 60;
    private final int color;
    private int eraserSize;

    public DrawingPopupEraser(Context context, int eraserSize, int color) {
        super(context);
        this.eraserSize = Math.max(1, Math.min(MAX_SIZE, Utils.px2dp(eraserSize)));
        this.color = color | 0xFF000000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.id.drawing_palette, R.id.drawing_opacity_row);
        sizeSeek(eraserSize, MAX_SIZE, color, size -> eraserSize = size);
        updatePreview();
    }

    @Override
    void updatePreview() {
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
