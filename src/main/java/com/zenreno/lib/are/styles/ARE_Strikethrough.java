/*
 * Toolbar toggle for strikethrough. Clicks call the inherited toggle(), and this class supplies
 * the span class, new spans and copies for it.
 */
package com.zenreno.lib.are.styles;

import android.text.style.StrikethroughSpan;
import android.widget.ImageView;

public class ARE_Strikethrough extends ARE_ABS_Style<StrikethroughSpan> {

    public ARE_Strikethrough(ImageView imageView) {
        super(imageView);
        imageView.setOnClickListener(v -> toggle());
    }

    @Override
    protected Class<StrikethroughSpan> getSpanClass() {
        return StrikethroughSpan.class;
    }

    @Override
    protected StrikethroughSpan newSpan() {
        return new StrikethroughSpan();
    }

    /**
     * A strikethrough span holds no settings, so a fresh instance serves as the copy.
     */
    @Override
    protected StrikethroughSpan copySpan(StrikethroughSpan span) {
        return newSpan();
    }
}
