/*
 * Highlight style. Tapping the button closes the other pickers when it is turning on, toggles the
 * style (which highlights the selection or removes its highlight) and shows or hides the highlight
 * swatches to match. The swatch listener stores the new colour and, while the style is checked,
 * highlights the selection again, replacing what was there. Runs next to each other that have the
 * same colour are joined, because isSameValue compares colours.
 */
package com.zenreno.lib.are.styles;

import android.graphics.Color;
import android.text.style.BackgroundColorSpan;
import android.widget.ImageView;

import com.zenreno.lib.are.colorpicker.BackgroundPickerListener;
import com.zenreno.lib.are.styles.toolbar.ARE_Toolbar;

/**
 * Highlight: a toggle that also opens the highlight swatches. While checked the selection and
 * typed text get the highlight colour; unchecking removes it from the selection.
 */
public class ARE_BackgroundColor extends ARE_ABS_Style<BackgroundColorSpan> {

    private final ARE_Toolbar mToolbar;
    private int mColor;

    /** color is the starting highlight, a hex colour without '#'. */
    public ARE_BackgroundColor(ImageView imageView, String color, ARE_Toolbar toolbar) {
        super(imageView);
        mToolbar = toolbar;
        mColor = Color.parseColor("#" + color);
        imageView.setOnClickListener(v -> {
            // The pickers are closed before toggle and only when turning on, so the swatches
            // opened after it stay open.
            if (!mChecked) hidePickers(mToolbar);
            toggle();
            mToolbar.toggleBackgroundPicker(mChecked);
        });
    }

    public boolean getIsChecked() {
        return mChecked;
    }

    public void unCheckedImageView() {
        setChecked(false);
    }

    public BackgroundPickerListener getBackgroundPickerListener() {
        return color -> {
            mColor = Color.parseColor("#" + color);
            // formatSelection does nothing without a selection. The new colour still goes to text
            // typed later while the style is checked.
            if (mChecked) formatSelection(true);
        };
    }

    @Override
    protected Class<BackgroundColorSpan> getSpanClass() {
        return BackgroundColorSpan.class;
    }

    @Override
    protected BackgroundColorSpan newSpan() {
        return new BackgroundColorSpan(mColor);
    }

    @Override
    protected BackgroundColorSpan copySpan(BackgroundColorSpan span) {
        return new BackgroundColorSpan(span.getBackgroundColor());
    }

    @Override
    protected boolean isSameValue(BackgroundColorSpan a, BackgroundColorSpan b) {
        // Only the same colour counts as the same value, so a new colour next to an old one stays
        // a separate span.
        return a.getBackgroundColor() == b.getBackgroundColor();
    }
}
