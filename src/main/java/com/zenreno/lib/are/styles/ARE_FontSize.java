/*
 * Font size style. The button shows or hides the size seek bar, first closing the other pickers.
 * onFontSizeChange stores the size, or 0 for the default, and either puts a dp size span on the
 * selection or removes size spans from it. Typed text takes the size whenever a size other than
 * the default is stored, whatever the checked state.
 */
package com.zenreno.lib.are.styles;

import android.text.Editable;
import android.text.style.AbsoluteSizeSpan;
import android.widget.ImageView;

import com.zenreno.lib.are.styles.toolbar.ARE_Toolbar;

/**
 * Font size in dp: the button opens the size seek bar; a size goes to the selection and to the
 * text typed next. The default size removes the size.
 */
public class ARE_FontSize extends ARE_ABS_Style<AbsoluteSizeSpan> {

    private final ARE_Toolbar mToolbar;
    private int mSize; // 0: default size

    public ARE_FontSize(ImageView imageView, ARE_Toolbar toolbar) {
        super(imageView);
        mToolbar = toolbar;
        imageView.setOnClickListener(v -> {
            if (mChecked) {
                setChecked(false);
                mToolbar.toggleFontSizePicker(false);
            } else {
                hidePickers(mToolbar);
                setChecked(true);
                mToolbar.toggleFontSizePicker(true);
            }
        });
    }

    public boolean getFontSizeChecked() {
        return mChecked;
    }

    public void unCheckedImageView() {
        setChecked(false);
    }

    public void onFontSizeChange(int size, boolean isDefault) {
        // Example: size 18 that is not the default sets AbsoluteSizeSpan(18, dip) on the
        // selection. A default size stores 0, so the selection's size spans are removed.
        mSize = isDefault ? 0 : size;
        formatSelection(mSize != 0);
    }

    @Override
    public void applyStyle(Editable editable, int start, int end) {
        if (mSize != 0) setSpans(editable, start, end);
    }

    @Override
    protected Class<AbsoluteSizeSpan> getSpanClass() {
        return AbsoluteSizeSpan.class;
    }

    @Override
    protected AbsoluteSizeSpan newSpan() {
        return new AbsoluteSizeSpan(mSize, true);
    }

    @Override
    protected AbsoluteSizeSpan copySpan(AbsoluteSizeSpan span) {
        return new AbsoluteSizeSpan(span.getSize(), span.getDip());
    }

    @Override
    protected boolean isSameValue(AbsoluteSizeSpan a, AbsoluteSizeSpan b) {
        // Both the number and the unit must match, so a pixel span with the same number is never
        // joined with a dp span.
        return a.getSize() == b.getSize() && a.getDip() == b.getDip();
    }
}
