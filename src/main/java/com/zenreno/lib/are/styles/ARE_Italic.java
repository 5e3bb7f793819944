/*
 * Italic toggle on StyleSpan. Bold spans share that class, so only spans whose style is ITALIC
 * count as its own when italic is set, removed or joined, and bold spans are left alone.
 */
package com.zenreno.lib.are.styles;

import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.widget.ImageView;

public class ARE_Italic extends ARE_ABS_Style<StyleSpan> {

    public ARE_Italic(ImageView imageView) {
        super(imageView);
        imageView.setOnClickListener(v -> toggle());
    }

    @Override
    protected Class<StyleSpan> getSpanClass() {
        return StyleSpan.class;
    }

    @Override
    protected StyleSpan newSpan() {
        return new StyleSpan(Typeface.ITALIC);
    }

    @Override
    protected StyleSpan copySpan(StyleSpan span) {
        // An italic span carries no value beyond its style, so a new one serves as the copy.
        return newSpan();
    }

    @Override
    protected boolean isOwnSpan(StyleSpan span) {
        return span.getStyle() == Typeface.ITALIC;
    }
}
