/*
 * Builds a horizontal row of 32 dp round swatches with 4 dp on each side: the black from resources
 * first, then the ten fixed colours. Each swatch keeps its colour int as its view tag. A tap marks
 * that swatch through setColor and then passes the colour to the listener. setColor marks by
 * comparing tags, so only an exact colour match gets the dot.
 */
package com.zenreno.lib.are.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zenreno.lib.CircleImageView;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

/**
 * A row of font colour swatches. The first one is the default text colour (black); the picked
 * swatch shows a dot.
 */
public class ColorPickerView extends LinearLayout {

    private static final String[] COLORS = {"#F54D40", "#FF9800", "#FFC107", "#4CAF50", "#2196F3",
            "#53477F", "#9C27B0", "#EC3B77", "#795548", "#9E9E9E"};

    private ColorPickerListener mListener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addSwatch(ContextCompat.getColor(context, R.color.black));
        for (String color : COLORS) addSwatch(Color.parseColor(color));
    }

    private void addSwatch(int color) {
        CircleImageView swatch = new CircleImageView(getContext());
        swatch.setSolidColor(color);
        // The tag is a boxed Integer, which setColor compares with equals against the boxed
        // argument.
        swatch.setTag(color);
        int size = Utils.dp2px(32);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(Utils.dp2px(4), 0, Utils.dp2px(4), 0);
        addView(swatch, params);
        swatch.setOnClickListener(v -> {
            setColor(color);
            if (mListener != null) mListener.onPickColor(color);
        });
    }

    public void setColorPickerListener(ColorPickerListener listener) {
        mListener = listener;
    }

    /** Marks the swatch of color; none is marked if no swatch has it. */
    public void setColor(int color) {
        // Every swatch whose tag equals color is marked and every other one is cleared, so an
        // earlier mark never stays.
        for (int i = 0; i < getChildCount(); i++) {
            CircleImageView swatch = (CircleImageView) getChildAt(i);
            boolean picked = swatch.getTag().equals(color);
            swatch.setSelected(picked);
            // Resource 0 removes the dot image and leaves only the solid colour.
            swatch.setImageResource(picked ? R.drawable.ic_wheel_dot : 0);
        }
    }

    public void setCheckedBlackColor() {
        setColor(ContextCompat.getColor(getContext(), R.color.black));
    }
}
