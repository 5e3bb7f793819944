/*
 * Toolbar toggle for underline. Clicks call the inherited toggle(), and this class supplies the
 * span class, new spans and copies for it.
 */
package com.zenreno.lib.are.styles;

import android.text.style.UnderlineSpan;
import android.widget.ImageView;

public class ARE_Underline extends ARE_ABS_Style<UnderlineSpan> {

    public ARE_Underline(ImageView imageView) {
        super(imageView);
        imageView.setOnClickListener(v -> toggle());
    }

    @Override
    protected Class<UnderlineSpan> getSpanClass() {
        return UnderlineSpan.class;
    }

    @Override
    protected UnderlineSpan newSpan() {
        return new UnderlineSpan();
    }

    /**
     * An underline span holds no settings, so a fresh instance serves as the copy.
     */
    @Override
    protected UnderlineSpan copySpan(UnderlineSpan span) {
        return newSpan();
    }
}
