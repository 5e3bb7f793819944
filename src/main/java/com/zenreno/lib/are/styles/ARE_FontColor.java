/*
 * Font colour style. The button opens or closes the palette, first closing the other pickers and
 * marking the current colour, or black when none is set. A picked colour is stored and given to
 * the selection. Picking black stores 0 and removes colour spans from the selection instead. Typed
 * text takes the stored colour whenever one is set, whether or not the button is checked, since
 * applyStyle tests mColor.
 */
package com.zenreno.lib.are.styles;

import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zenreno.lib.are.colorpicker.ColorPickerListener;
import com.zenreno.lib.are.styles.toolbar.ARE_Toolbar;
import com.zenreno.tagndiary.R;

/**
 * Font colour: the button opens the colour palette; a picked colour goes to the selection and to
 * the text typed next. Black is the default text colour and removes the colour.
 */
public class ARE_FontColor extends ARE_ABS_Style<ForegroundColorSpan> {

    private final ARE_Toolbar mToolbar;
    private final int mBlack;
    private int mColor; // 0: default text colour

    public ARE_FontColor(ImageView imageView, ARE_Toolbar toolbar) {
        super(imageView);
        mToolbar = toolbar;
        mBlack = ContextCompat.getColor(imageView.getContext(), R.color.black);
        imageView.setOnClickListener(v -> {
            if (mChecked) {
                setChecked(false);
                mToolbar.toggleColorPalette(false);
            } else {
                hidePickers(mToolbar);
                setChecked(true);
                // A stored 0 means the default colour, so the palette marks the black swatch.
                mToolbar.setColorPaletteColor(mColor == 0 ? mBlack : mColor);
                mToolbar.toggleColorPalette(true);
            }
        });
    }

    public boolean getFontColorChecked() {
        return mChecked;
    }

    public void unCheckedImageView() {
        setChecked(false);
    }

    /**
     * Goes back to the default colour and marks black in the palette. Spans already in the text
     * are not touched.
     */
    public void applyBlackColor() {
        mColor = 0;
        mToolbar.setCheckedBlackColor();
    }

    public ColorPickerListener getColorPickerListener() {
        return color -> {
            // A pick equal to the resource black becomes 0. formatSelection(false) then removes
            // colour from the selection instead of adding black spans.
            mColor = color == mBlack ? 0 : color;
            formatSelection(mColor != 0);
        };
    }

    @Override
    public void applyStyle(Editable editable, int start, int end) {
        // This tests the stored colour and not mChecked, so typed text keeps the colour after the
        // palette is closed.
        if (mColor != 0) setSpans(editable, start, end);
    }

    @Override
    protected Class<ForegroundColorSpan> getSpanClass() {
        return ForegroundColorSpan.class;
    }

    @Override
    protected ForegroundColorSpan newSpan() {
        return new ForegroundColorSpan(mColor);
    }

    @Override
    protected ForegroundColorSpan copySpan(ForegroundColorSpan span) {
        return new ForegroundColorSpan(span.getForegroundColor());
    }

    @Override
    protected boolean isSameValue(ForegroundColorSpan a, ForegroundColorSpan b) {
        return a.getForegroundColor() == b.getForegroundColor();
    }
}
