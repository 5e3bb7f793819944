package com.zenreno.lib.are.styles;

import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.widget.ImageView;

import com.zenreno.lib.are.AREditText;
import com.zenreno.lib.are.styles.toolbar.ARE_Toolbar;

/**
 * Paragraph alignment: the button opens the alignment seek bar, which aligns the paragraphs of
 * the selection in the toolbar's current edit.
 */
public class ARE_Alignment implements IARE_Style {

    private final ImageView mImageView;
    private final ARE_Toolbar mToolbar;
    private boolean mChecked;

    public ARE_Alignment(ImageView imageView, ARE_Toolbar toolbar) {
        mImageView = imageView;
        mToolbar = toolbar;
        imageView.setOnClickListener(v -> {
            if (mChecked) {
                setChecked(false);
                mToolbar.toggleAlignmentPicker(false);
            } else {
                ARE_ABS_Style.hidePickers(mToolbar);
                setChecked(true);
                mToolbar.setAlignmentSeekBarProgress(getAlignment());
                mToolbar.toggleAlignmentPicker(true);
            }
        });
    }

    private void setChecked(boolean checked) {
        mChecked = checked;
        mImageView.setSelected(checked);
    }

    public boolean getAlignmentChecked() {
        return mChecked;
    }

    public void unCheckedImageView() {
        setChecked(false);
    }

    /** Alignment of the paragraph at the cursor. */
    private Layout.Alignment getAlignment() {
        AREditText editText = mToolbar.getEditText();
        if (editText == null) return Layout.Alignment.ALIGN_NORMAL;
        int start = editText.getSelectionStart();
        AlignmentSpan[] spans = editText.getEditableText().getSpans(start, start, AlignmentSpan.class);
        return spans.length > 0 ? spans[spans.length - 1].getAlignment() : Layout.Alignment.ALIGN_NORMAL;
    }

    public void onAlignmentChange(Layout.Alignment alignment) {
        AREditText editText = mToolbar.getEditText();
        if (editText == null) return;
        Editable editable = editText.getEditableText();
        String text = editable.toString();
        // From the start of the selection's first line to the end of its last line, '\n' included
        int start = text.lastIndexOf('\n', editText.getSelectionStart() - 1) + 1;
        int next = text.indexOf('\n', editText.getSelectionEnd());
        int end = next == -1 ? text.length() : next + 1;

        editText.saveHistory();
        for (AlignmentSpan span : editable.getSpans(start, end, AlignmentSpan.class)) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            editable.removeSpan(span);
            // Keep the paragraphs of the span that lie outside the selection
            if (spanStart < start) {
                editable.setSpan(new AlignmentSpan.Standard(span.getAlignment()), spanStart, start, Spanned.SPAN_PARAGRAPH);
            }
            if (spanEnd > end) {
                editable.setSpan(new AlignmentSpan.Standard(span.getAlignment()), end, spanEnd, Spanned.SPAN_PARAGRAPH);
            }
        }
        if (alignment != Layout.Alignment.ALIGN_NORMAL) {
            editable.setSpan(new AlignmentSpan.Standard(alignment), start, end, Spanned.SPAN_PARAGRAPH);
        }
    }

    /** Alignment spans cover whole paragraphs, so typed text is already inside one. */
    @Override
    public void applyStyle(Editable editable, int start, int end) {
    }
}
