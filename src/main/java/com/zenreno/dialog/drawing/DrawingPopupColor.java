/*
 * Picks the brush colour from a grid of swatches and shows it, with the chosen opacity, in a
 * preview dot. The constructor splits the incoming ARGB colour into an opaque paintColor and an
 * opacity fraction. The opacity bar inherited from DrawingPopup writes opacity back, and a swatch
 * tap replaces only the colour. Both changes redraw the preview, and savePopupColor joins the two
 * again.
 */
package com.zenreno.dialog.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

/**
 * Colour popup of the drawing screen: a palette of the app's colours plus the default brush
 * colour, and the opacity.
 */
public class DrawingPopupColor extends DrawingPopup {
    private static final String[] PALETTE = {Utils.BLACK, Utils.GREY, Utils.WHITE, Utils.RED, Utils.PINK,
            Utils.PURPLE, Utils.INDIGO, Utils.BLUE, Utils.LIGHTBLUE, Utils.CYAN, Utils.TEAL, Utils.LIGHTGREEN,
            Utils.LIME, Utils.YELLOW, Utils.AMBER, Utils.ORANGE, Utils.BROWN};
    private int paintColor;
    private double opacity;

    public DrawingPopupColor(Context context, int color) {
        super(context);
        // Forcing full alpha separates colour from opacity: 0x80FF0000 gives paintColor 0xFFFF0000
        // and opacity 128/255, about 0.502.
        paintColor = color | 0xFF000000;
        opacity = Color.alpha(color) / 255.0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The size row is hidden because this popup sets only colour and opacity.
        setUp(R.id.drawing_size_row);

        GridLayout palette = findViewById(R.id.drawing_palette);
        int size = Utils.dp2px(36);
        int margin = Utils.dp2px(4);
        // The default brush colour goes first and is already an int, so it skips the hex parsing
        // used for the palette entries.
        addSwatch(palette, Utils.BRUSH_COLOR, size, margin);
        for (String hex : PALETTE) {
            addSwatch(palette, Color.parseColor("#" + hex), size, margin);
        }

        opacitySeek(opacity, value -> opacity = value);
        updatePreview();
    }

    private void addSwatch(GridLayout palette, int color, int size, int margin) {
        View swatch = new View(getContext());
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        // Swatches always show full opacity; only the preview applies the chosen one.
        swatch.setBackground(dot(color, 1.0, size));
        swatch.setOnClickListener(v -> {
            // A tap keeps the current opacity, so only the hue changes.
            paintColor = color;
            updatePreview();
        });
        palette.addView(swatch);
    }

    private GradientDrawable dot(int color, double alpha, int size) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // The colour makes a round trip through the hex string from Utils.getAlphaHex and back
        // through parseColor.
        dot.setColor(Color.parseColor(Utils.getAlphaHex(color, alpha)));
        // A thin outline keeps white visible on the white popup.
        dot.setStroke(1, Color.LTGRAY);
        dot.setSize(size, size);
        return dot;
    }

    @Override
    void updatePreview() {
        // The preview dot is 40 dp, larger than the 36 dp swatches.
        preview.setImageDrawable(dot(paintColor, opacity, Utils.dp2px(40)));
    }

    /** Keeps the chosen colour with its opacity as the brush colour for the next drawing. */
    public void savePopupColor() {
        // Stored as a single ARGB int, the same form the constructor splits apart.
        Utils.savePrefs("drawingBrushColor", Color.parseColor(Utils.getAlphaHex(paintColor, opacity)));
    }

    public int getPaintColor() {
        return paintColor;
    }

    /** 0 to 1. */
    public double getOpacity() {
        return opacity;
    }
}
