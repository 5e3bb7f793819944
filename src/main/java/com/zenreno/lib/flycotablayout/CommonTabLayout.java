/*
 * Builds one TextView per entity in an inner LinearLayout, each with weight 1 so the tabs share
 * the width equally, and draws the underline itself after the children. select is the one place
 * that sets current and restyles the tabs, so clicks, setCurrentTab and setTabData all go through
 * it; only a click reports to the listener, as onTabSelect for another tab or onTabReselect for
 * the current one.
 */
package com.zenreno.lib.flycotablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenreno.lib.flycotablayout.listener.CustomTabEntity;
import com.zenreno.lib.flycotablayout.listener.OnTabSelectListener;
import com.zenreno.tagndiary.R;

import java.util.ArrayList;

/**
 * A row of equal-width tabs without a ViewPager. Tapping a tab makes it current and tells the
 * OnTabSelectListener; the current tab's title is bold and underlined and shows its selected
 * icon. setCurrentTab changes the tab without telling the listener.
 */
public class CommonTabLayout extends FrameLayout {

    private final LinearLayout tabs;
    private final Paint indicator = new Paint();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private OnTabSelectListener listener;
    private int current;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        this.tabEntities = tabEntities;
        tabs.removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(tabEntities.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (position == current) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the current index when the new data still has it, else moves to the last tab; e.g.
        // current 4 with 3 tabs gives min(4, 2) = 2, and an empty list gives 0.
        select(Math.min(current, Math.max(tabEntities.size() - 1, 0)));
    }

    public void setCurrentTab(int position) {
        select(position);
    }

    public int getCurrentTab() {
        return current;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // Child views and entities share indexes because setTabData builds one view per
            // entity, in order.
            CustomTabEntity entity = tabEntities.get(i);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
            // An icon of 0 clears the top drawable, so that tab shows only its title.
            int icon = i == position ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        // The underline is drawn in dispatchDraw, so redrawing here moves it to the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skips the underline for an empty row or a current index past the last tab.
        if (current >= tabs.getChildCount())
            return;
        TextView tab = (TextView) tabs.getChildAt(current);
        float height = 2 * getResources().getDisplayMetrics().density;
        // A bar 2 dp tall (6 px at density 3) along the bottom edge, spanning the current tab's
        // width.
        canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicator);
    }
}
