package com.zenreno.lib.are.styles;

import android.text.Editable;

/**
 * A formatting style of the editor toolbar.
 */
public interface IARE_Style {
    /** Formats text just typed into [start, end) as the style now stands. */
    void applyStyle(Editable editable, int start, int end);
}
