package com.zenreno.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the full-screen viewer. A pinch on a zoomable page can hand ViewPager an event whose
 * pointer index is gone, which makes it throw IllegalArgumentException; such events are dropped.
 */
public class PhotoFullScreenViewPager extends ViewPager {

    public PhotoFullScreenViewPager(Context context) {
        super(context);
    }

    public PhotoFullScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
