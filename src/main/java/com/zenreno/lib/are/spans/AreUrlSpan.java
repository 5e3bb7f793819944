package com.zenreno.lib.are.spans;

import android.text.style.URLSpan;

/**
 * Link of the rich text; stored as an &lt;a href&gt; and opened by CustomMovementMethod in view
 * mode.
 */
public class AreUrlSpan extends URLSpan {

    public AreUrlSpan(String url) {
        super(url);
    }
}
