/*
 * Lets the user pick a text colour from a fixed grid of round swatches, then confirm or cancel.
 * The constructor sets the starting colour, and onCreate adds one swatch per palette entry. Each
 * tap updates recentColor and the preview together. The positive button sets isOK before
 * dismissing, so a caller checks isOK after dismissal.
 */
package com.zenreno.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

/**
 * Picks a text colour from the app's palette; the preview shows the text in the chosen colour.
 * Mode 2 is the link colour and starts from the one in urlStyle. Read getRecentColor() ("#RRGGBB")
 * only when isOK() is true.
 */
public class TextColorDialog extends Dialog {
    /**
     * Hex strings without '#'; each is prefixed before parsing, so every entry must be six or
     * eight hex digits.
     */
    private static final String[] PALETTE = {"FF807A", Utils.RED, Utils.PINK, Utils.PURPLE, Utils.INDIGO,
            Utils.BLUE, Utils.LIGHTBLUE, Utils.CYAN, Utils.TEAL, Utils.LIGHTGREEN, Utils.LIME, Utils.YELLOW,
            Utils.AMBER, Utils.ORANGE, Utils.BROWN, Utils.GREY, Utils.BLACK};
    /**
     * Always holds the leading '#', in the form Color.parseColor accepts.
     */
    private String recentColor;
    private boolean isOK;
    private TextView preview;

    public TextColorDialog(Context context, int mode) {
        super(context, R.style.Dialog);
        // Mode 2 starts from the first field of the link style; any other mode starts at black.
        recentColor = mode == 2 ? Utils.getUrlStyleSplit()[0] : "#" + Utils.BLACK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_color);
        preview = findViewById(R.id.text_color_preview);
        preview.setTextColor(Color.parseColor(recentColor));

        GridLayout palette = findViewById(R.id.text_color_palette);
        // 36 dp swatches with 4 dp margins on each side take 44 dp each in the grid.
        int size = Utils.dp2px(36);
        int margin = Utils.dp2px(4);
        for (String hex : PALETTE) {
            View swatch = new View(getContext());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.parseColor("#" + hex));
            swatch.setBackground(dot);
            // The lambda captures this iteration's hex, so each swatch sets its own colour.
            swatch.setOnClickListener(v -> {
                recentColor = "#" + hex;
                preview.setTextColor(Color.parseColor(recentColor));
            });
            palette.addView(swatch);
        }

        // Cancel leaves isOK false, though recentColor may already hold a tapped colour.
        findViewById(R.id.negative).setOnClickListener(v -> dismiss());
        findViewById(R.id.positive).setOnClickListener(v -> {
            isOK = true;
            dismiss();
        });
    }

    public boolean isOK() {
        return isOK;
    }

    public String getRecentColor() {
        return recentColor;
    }
}
