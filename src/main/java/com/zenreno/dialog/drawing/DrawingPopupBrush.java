package com.zenreno.dialog.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

/**
 * Brush popup of the drawing screen: size (1-40 dp) and opacity of the current colour. It takes
 * the view's size in px and gives the chosen size in dp.
 */
public class DrawingPopupBrush extends DrawingPopup {
    private static final int MAX_SIZE = 40;
    private final int paintColor;
    private int brushSize;
    private double opacity;

    public DrawingPopupBrush(Context context, int strokeSize, int strokeColor) {
        super(context);
        brushSize = Math.max(1, Math.min(MAX_SIZE, Utils.px2dp(strokeSize)));
        paintColor = strokeColor | 0xFF000000;
        opacity = Color.alpha(strokeColor) / 255.0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(R.id.drawing_palette);
        sizeSeek(brushSize, MAX_SIZE, paintColor, size -> brushSize = size);
        opacitySeek(opacity, value -> opacity = value);
        updatePreview();
    }

    @Override
    void updatePreview() {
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
