package com.zenreno.lib.are.styles;

import android.text.Editable;
import android.text.Spanned;
import android.widget.ImageView;

import com.zenreno.lib.are.AREditText;
import com.zenreno.lib.are.styles.toolbar.ARE_Toolbar;

/**
 * A character style kept as spans of type E. A toggle style (bold, ...) formats the selection
 * when its button is tapped and formats typed text while the button is checked.
 */
abstract class ARE_ABS_Style<E> implements IARE_Style {

    protected final ImageView mImageView;
    protected AREditText mEditText;
    protected boolean mChecked;

    ARE_ABS_Style(ImageView imageView) {
        mImageView = imageView;
    }

    public void setEditText(AREditText editText) {
        mEditText = editText;
    }

    protected abstract Class<E> getSpanClass();

    /** A span with the style's current value. */
    protected abstract E newSpan();

    /** A span with the same value as span. */
    protected abstract E copySpan(E span);

    /** For span classes shared by several styles (bold and italic). */
    protected boolean isOwnSpan(E span) {
        return true;
    }

    protected boolean isSameValue(E a, E b) {
        return true;
    }

    protected void setChecked(boolean checked) {
        mChecked = checked;
        mImageView.setSelected(checked);
    }

    /** Closes the open picker of the toolbar, if any, before another one opens. */
    static void hidePickers(ARE_Toolbar toolbar) {
        toolbar.hideColorPalette();
        toolbar.hideFontSizePicker();
        toolbar.hideAlignmentPicker();
        toolbar.hideBackgroundPicker();
    }

    protected void toggle() {
        setChecked(!mChecked);
        formatSelection(mChecked);
    }

    @Override
    public void applyStyle(Editable editable, int start, int end) {
        if (mChecked) setSpans(editable, start, end);
    }

    /** Gives the selected text the current value (set) or removes the style from it. */
    protected void formatSelection(boolean set) {
        if (mEditText == null) return;
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        if (start >= end) return;
        mEditText.saveHistory();
        Editable editable = mEditText.getEditableText();
        if (set) setSpans(editable, start, end);
        else removeSpans(editable, start, end);
    }

    /** Removes the style from [start, end); the parts of its spans outside stay. */
    protected void removeSpans(Editable editable, int start, int end) {
        for (E span : editable.getSpans(start, end, getSpanClass())) {
            if (!isOwnSpan(span)) continue;
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            if (spanStart >= end || spanEnd <= start) continue;
            editable.removeSpan(span);
            if (spanStart < start) editable.setSpan(span, spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (spanEnd > end) editable.setSpan(copySpan(span), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Gives [start, end) the current value, joined with touching spans of the same value. */
    protected void setSpans(Editable editable, int start, int end) {
        removeSpans(editable, start, end);
        E span = newSpan();
        for (E s : editable.getSpans(start, start, getSpanClass())) {
            if (isOwnSpan(s) && isSameValue(s, span) && editable.getSpanEnd(s) == start) {
                start = editable.getSpanStart(s);
                editable.removeSpan(s);
            }
        }
        for (E s : editable.getSpans(end, end, getSpanClass())) {
            if (isOwnSpan(s) && isSameValue(s, span) && editable.getSpanStart(s) == end) {
                end = editable.getSpanEnd(s);
                editable.removeSpan(s);
            }
        }
        editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
