package com.zenreno.lib.timeline;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Timeline of the list rows: the indicator's size and top margin change per row (a bigger dot
 * on the first row of a day).
 */
public class RoundTimelineView extends TimelineView {

    public RoundTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorSizeMargin(int size, int margin) {
        indicatorSize = size;
        indicatorMargin = margin;
        invalidate();
    }

    /** A solid dot of this colour. */
    public void setIndicatorInternalColor(int color) {
        setIndicatorInternalColor(color, color);
    }
}
