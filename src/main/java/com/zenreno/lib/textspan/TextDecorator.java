/*
 * Wraps a text in a SpannableString, lets callers add spans through chained calls, and puts the
 * result into the TextView only when build is called. Each call works on the same SpannableString,
 * so spans from several calls add up.
 */
package com.zenreno.lib.textspan;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds spans to a text and puts it into a TextView: decorate(...).setSearchTextSpan(...).build().
 */
public class TextDecorator {

    private final TextView textView;
    private final SpannableString content;

    private TextDecorator(TextView textView, CharSequence content) {
        this.textView = textView;
        this.content = SpannableString.valueOf(content);
    }

    public static TextDecorator decorate(TextView textView, CharSequence content) {
        return new TextDecorator(textView, content);
    }

    /** Colours and resizes every occurrence of query, ignoring case. */
    public TextDecorator setSearchTextSpan(int colorRes, String query, float relativeSize) {
        // A null or empty query leaves the text as it is; an empty pattern would match at every
        // position.
        if (TextUtils.isEmpty(query)) return this;
        int color = ContextCompat.getColor(textView.getContext(), colorRes);
        // Pattern.quote makes regex characters literal, so the query "c++" matches "C++" in the
        // text.
        Matcher matcher = Pattern.compile(Pattern.quote(query),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(content);
        // Matches do not overlap: "aa" in "aaa" marks only the first two characters.
        while (matcher.find()) {
            // Each match gets new span objects, since one span instance is attached to one range
            // only.
            content.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new RelativeSizeSpan(relativeSize), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public void build() {
        textView.setText(content);
    }
}
