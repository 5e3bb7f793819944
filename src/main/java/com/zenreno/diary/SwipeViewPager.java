/*
 * Stops user swipes when paging is off: the pager then reports every touch as unhandled and never
 * intercepts, so child views still get their touches.
 */
package com.zenreno.diary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still moves it.
 */
public class SwipeViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While paging is off, super never sees the event, so no drag can start.
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves horizontal drags to the pages' own views.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
