package com.zenreno.lib.are.spans;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;

import com.zenreno.utils.Utils;

/**
 * Link of the rich text; stored as an &lt;a href&gt; and opened by CustomMovementMethod in view
 * mode.
 */
public class AreUrlSpan extends URLSpan {

    public AreUrlSpan(String url) {
        super(url);
    }

    /** Drawn in the link style set in Settings: urlStyle is "colour―underline―bold". */
    @Override
    public void updateDrawState(TextPaint ds) {
        String[] style = Utils.getUrlStyleSplit();
        ds.setColor(Color.parseColor(style[0]));
        ds.setUnderlineText("1".equals(style[1]));
        ds.setFakeBoldText("1".equals(style[2]));
    }
}
