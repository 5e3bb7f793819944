/*
 * Hosts a ViewPager whose page at position p shows year 1900 + p as a grid of four rows by three
 * months. The marked days and the week start are kept here and handed to each MonthView when a
 * page is built; changing either calls refresh, which makes the adapter rebuild the pages. Swipes
 * reach OnYearChangeListener, taps on a month reach OnCalendarSelectListener, and a request for a
 * year outside the range calls onCalendarOutOfRange instead of moving the pager.
 */
package com.zenreno.lib.yearcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenreno.utils.Utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Year view: one page per year from 1900 to 2100, each with its twelve months. Swiping changes
 * the year; tapping a month selects it.
 */
public class CalendarView extends FrameLayout {

    /**
     * Both bounds are inclusive, giving 201 pages.
     */
    private static final int MIN_YEAR = 1900, MAX_YEAR = 2100;

    public interface OnCalendarSelectListener {
        /** A year outside 1900-2100 was asked for; calendar holds that year. */
        void onCalendarOutOfRange(Calendar calendar);

        /** month is 1-12. */
        void onCalendarSelect(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final ViewPager mPager;
    /**
     * Same yyyymmdd key that MonthView builds for lookups.
     */
    private final Set<Integer> mSchemes = new HashSet<>(); // yyyymmdd
    private int mWeekStart = java.util.Calendar.SUNDAY;
    private OnCalendarSelectListener mSelectListener;
    private OnYearChangeListener mYearListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new YearAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page position maps back to its year by adding MIN_YEAR.
                if (mYearListener != null) mYearListener.onYearChange(MIN_YEAR + position);
            }
        });
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearListener = listener;
    }

    /** weekStart is a java.util.Calendar day: SUNDAY (1), MONDAY (2) or SATURDAY (7). */
    public void setWeekStart(int weekStart) {
        mWeekStart = weekStart;
        // The week start is copied into each MonthView when built, so pages must be rebuilt to use
        // a new one.
        refresh();
    }

    /** Marks the given days; the keys are not used. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes.clear();
        for (Calendar c : schemes.values()) {
            // year * 10000 + month * 100 + day keeps month and day to two digits each; equal days
            // from several entries collapse into one key.
            mSchemes.add(c.getYear() * 10000 + c.getMonth() * 100 + c.getDay());
        }
        refresh();
    }

    /** Shows year at once. */
    public void showYearSelectLayout(int year) {
        moveTo(year, false);
    }

    /** Scrolls to year. */
    public void scrollToYear(int year) {
        moveTo(year, true);
    }

    private void moveTo(int year, boolean smooth) {
        // An out-of-range year leaves the pager where it is; the listener gets a Calendar with
        // only the year set, month and day staying 0.
        if (year < MIN_YEAR || year > MAX_YEAR) {
            if (mSelectListener != null) {
                Calendar calendar = new Calendar();
                calendar.setYear(year);
                mSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        // Example: year 2000 is position 100; smooth chooses between scrolling and jumping.
        mPager.setCurrentItem(year - MIN_YEAR, smooth);
    }

    /** Rebuilds the pages on show. */
    private void refresh() {
        PagerAdapter adapter = mPager.getAdapter();
        // notifyDataSetChanged, together with POSITION_NONE below, rebuilds every page the pager
        // holds.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private class YearAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per year from MIN_YEAR to MAX_YEAR inclusive.
            return MAX_YEAR - MIN_YEAR + 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate each live page, so new
            // marks and a new week start show up; otherwise the old pages would stay.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int year = MIN_YEAR + position;
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            int margin = Utils.dp2px(6);
            for (int row = 0; row < 4; row++) {
                LinearLayout line = new LinearLayout(getContext());
                // Height 0 with weight 1 gives the four rows equal shares of the page.
                page.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
                for (int column = 0; column < 3; column++) {
                    // Example: row 2, column 1 is month 8.
                    int month = row * 3 + column + 1;
                    // The marked-day set is passed as the same object, not a copy, so its later
                    // contents are what this MonthView reads when drawing.
                    MonthView monthView = new MonthView(getContext(), year, month, mWeekStart, mSchemes);
                    monthView.setOnClickListener(v -> {
                        // year and month are captured per cell, so each tap reports its own month.
                        if (mSelectListener != null) mSelectListener.onCalendarSelect(year, month);
                    });
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(margin, margin, margin, margin);
                    line.addView(monthView, params);
                }
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
