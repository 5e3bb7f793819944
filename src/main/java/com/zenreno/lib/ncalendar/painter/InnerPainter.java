/*
 * Paints each calendar day cell as the calendar's draw pass asks, and keeps the set of marked days
 * that decides where a dot goes. setPointList replaces that set and invalidates the calendar,
 * which then calls onDrawDay again for every cell. Colors are resolved once in the constructor,
 * with the dark theme choosing white text and its own other-month gray.
 */
package com.zenreno.lib.ncalendar.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.zenreno.lib.ncalendar.calendar.BaseCalendar;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The calendar's own painter: the day number (Sundays red, Saturdays blue, other months' days
 * pale), a filled circle on the checked day, a ring on today, and a dot under each day that has
 * an entry (setPointList).
 */
public class InnerPainter implements CalendarPainter {

    private final BaseCalendar mCalendar;
    /**
     * Days are stored as yyyy-MM-dd text and matched against LocalDate.toString, which uses the
     * same ISO form.
     */
    private final Set<String> mPointDays = new HashSet<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final int mTextColor, mOtherMonthColor, mSundayColor, mSaturdayColor, mCheckedColor, mPointColor;

    public InnerPainter(Context context, BaseCalendar calendar) {
        mCalendar = calendar;
        mDensity = context.getResources().getDisplayMetrics().density;
        boolean dark = Utils.isDarkTheme(context);
        mTextColor = dark ? Color.WHITE : ContextCompat.getColor(context, R.color.black);
        mOtherMonthColor = Color.parseColor(dark ? "#898989" : "#CCCCCC");
        mSundayColor = ContextCompat.getColor(context, R.color.deco_date_red);
        mSaturdayColor = ContextCompat.getColor(context, R.color.deco_date_blue);
        mCheckedColor = ContextCompat.getColor(context, R.color.colorAccent);
        mPointColor = ContextCompat.getColor(context, R.color.colorPrimary);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(15 * mDensity);
    }

    /**
     * Marks the days of the given dates ("yyyy-MM-dd", optionally followed by a time) and redraws
     * the calendar.
     */
    public void setPointList(List<String> pointList) {
        mPointDays.clear();
        for (String point : pointList) {
            // Keeps only the date part: a value with a time after the first ten characters matches
            // the same day. Entries shorter than ten characters are dropped, and the set merges
            // duplicates.
            if (point != null && point.length() >= 10) mPointDays.add(point.substring(0, 10));
        }
        // The calendar redraws so the new dots show at once.
        mCalendar.invalidate();
    }

    @Override
    public void onDrawDay(Canvas canvas, RectF rect, LocalDate date, boolean isCurrentMonth, boolean isChecked, boolean isToday) {
        float cx = rect.centerX(), cy = rect.centerY();
        float radius = Math.min(rect.width(), rect.height()) * 0.4f;
        int textColor;
        // Other months' days stay pale even on weekends, since this check comes first.
        if (!isCurrentMonth) textColor = mOtherMonthColor;
        else if (date.getDayOfWeek() == DateTimeConstants.SUNDAY) textColor = mSundayColor;
        else if (date.getDayOfWeek() == DateTimeConstants.SATURDAY) textColor = mSaturdayColor;
        else textColor = mTextColor;

        // The checked fill wins over today's ring, and the number turns white to stand out on it.
        if (isChecked) {
            // mShapePaint is shared by all three shapes, so each branch sets style and color
            // before drawing rather than inheriting the last cell's stroke.
            mShapePaint.setStyle(Paint.Style.FILL);
            mShapePaint.setColor(mCheckedColor);
            canvas.drawCircle(cx, cy, radius, mShapePaint);
            textColor = Color.WHITE;
        } else if (isToday) {
            mShapePaint.setStyle(Paint.Style.STROKE);
            mShapePaint.setStrokeWidth(1.5f * mDensity);
            mShapePaint.setColor(mCheckedColor);
            canvas.drawCircle(cx, cy, radius, mShapePaint);
        }
        mTextPaint.setColor(textColor);
        canvas.drawText(String.valueOf(date.getDayOfMonth()), cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);

        if (mPointDays.contains(date.toString())) {
            mShapePaint.setStyle(Paint.Style.FILL);
            mShapePaint.setColor(isChecked ? Color.WHITE : mPointColor);
            // The 2 dp dot sits below the number at 0.7 of the circle's radius, white on a checked
            // day so it shows on the fill.
            canvas.drawCircle(cx, cy + radius * 0.7f, 2 * mDensity, mShapePaint);
        }
    }
}
