package com.zenreno.lib.are;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.zenreno.lib.are.parser.Html;
import com.zenreno.lib.are.styles.IARE_Style;
import com.zenreno.lib.are.styles.toolbar.ARE_Toolbar;

import java.util.ArrayDeque;

/**
 * Rich text block of the editor. While monitoring, typed text takes the toolbar's active styles
 * and every change is kept for undo/redo. The text is stored as HTML, one paragraph per line.
 */
public class AREditText extends AppCompatEditText {

    private static final int MAX_HISTORY = 50;

    private ARE_Toolbar mToolbar;
    private boolean mMonitoring = true;
    private final ArrayDeque<CharSequence> mUndo = new ArrayDeque<>();
    private final ArrayDeque<CharSequence> mRedo = new ArrayDeque<>();

    public AREditText(Context context) {
        this(context, null);
    }

    public AREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            private int start, end;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mMonitoring) saveHistory();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.end = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mMonitoring && end > start && mToolbar != null) {
                    for (IARE_Style style : mToolbar.getStylesList()) {
                        style.applyStyle(s, start, end);
                    }
                }
            }
        });
    }

    public void setFixedToolbar(ARE_Toolbar toolbar) {
        mToolbar = toolbar;
    }

    public void startMonitor() {
        mMonitoring = true;
    }

    public void stopMonitor() {
        mMonitoring = false;
    }

    public String getHtml() {
        return android.text.Html.toHtml(getEditableText(), android.text.Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
    }

    /**
     * Shows stored HTML. The parser ends the last paragraph with a line break, which is dropped.
     */
    public void fromHtml(String html) {
        Spanned spanned = Html.fromHtml(html);
        int end = spanned.length();
        while (end > 0 && spanned.charAt(end - 1) == '\n') end--;
        replaceText(spanned.subSequence(0, end));
    }

    /** Keeps the current text for undo; a new change drops what could be redone. */
    public void saveHistory() {
        mUndo.push(new SpannableStringBuilder(getEditableText()));
        if (mUndo.size() > MAX_HISTORY) mUndo.removeLast();
        mRedo.clear();
    }

    public void undo() {
        if (mUndo.isEmpty()) return;
        mRedo.push(new SpannableStringBuilder(getEditableText()));
        replaceText(mUndo.pop());
    }

    public void redo() {
        if (mRedo.isEmpty()) return;
        mUndo.push(new SpannableStringBuilder(getEditableText()));
        replaceText(mRedo.pop());
    }

    /** Sets text without styling it or keeping history; the cursor goes to the end. */
    private void replaceText(CharSequence text) {
        boolean monitoring = mMonitoring;
        mMonitoring = false;
        setText(text);
        setSelection(length());
        mMonitoring = monitoring;
    }
}
