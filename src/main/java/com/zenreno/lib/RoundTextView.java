package com.zenreno.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view on a fully rounded background in a tag colour. Colours are 6 hex digits with no
 * "#".
 */
public class RoundTextView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(background);
    }

    /**
     * A solid swatch of the colour.
     */
    public void setTagColor(String color) {
        background.setColor(Color.parseColor("#" + color));
        background.setStroke(0, Color.TRANSPARENT);
        setTextColor(Color.WHITE);
    }

    /**
     * Looks like an unselected tag chip in the colour: pale fill, strong border, full-colour text.
     */
    public void setTagView(String color) {
        background.setColor(Color.parseColor("#26" + color));
        background.setStroke(Math.round(getResources().getDisplayMetrics().density), Color.parseColor("#D9" + color));
        setTextColor(Color.parseColor("#" + color));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        background.setCornerRadius(h / 2f);
    }
}
