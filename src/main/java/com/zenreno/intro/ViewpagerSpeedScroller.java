/*
 * Makes every scroll take a fixed time: both startScroll overloads pass mDuration to Scroller and
 * discard any duration the caller gives. A short and a long scroll therefore both last one second.
 */
package com.zenreno.intro;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewpagerSpeedScroller extends Scroller {

    /**
     * Duration in milliseconds for all scrolls started through this class.
     */
    private final int mDuration = 1000;

    public ViewpagerSpeedScroller(Context context) {
        super(context);
    }

    public ViewpagerSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public ViewpagerSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
