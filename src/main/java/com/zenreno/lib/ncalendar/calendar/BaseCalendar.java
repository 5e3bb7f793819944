package com.zenreno.lib.ncalendar.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenreno.lib.ncalendar.enumeration.DateChangeBehavior;
import com.zenreno.lib.ncalendar.listener.OnCalendarChangedListener;
import com.zenreno.lib.ncalendar.painter.CalendarPainter;
import com.zenreno.lib.ncalendar.painter.InnerPainter;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * A month calendar with one checked date. It starts on today's month with today checked and
 * reports INITIALIZE once it is on screen. Tapping a day checks it; swiping turns the month and
 * keeps the check. toToday, jumpDate and jumpMonth turn the page on the next frame, like a page
 * scroll, so until then the checked dates are still the previous ones.
 */
public abstract class BaseCalendar extends View {

    private LocalDate mPageMonth;
    private LocalDate mCheckedDate;
    private final CalendarPainter mCalendarPainter;
    private OnCalendarChangedListener mOnCalendarChangedListener;

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCheckedDate = new LocalDate();
        mPageMonth = mCheckedDate.withDayOfMonth(1);
        mCalendarPainter = new InnerPainter(context, this);
        post(() -> notifyCalendarChanged(DateChangeBehavior.INITIALIZE));
    }

    public CalendarPainter getCalendarPainter() {
        return mCalendarPainter;
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        mOnCalendarChangedListener = listener;
    }

    public List<LocalDate> getTotalCheckedDateList() {
        List<LocalDate> list = new ArrayList<>();
        if (mCheckedDate != null) list.add(mCheckedDate);
        return list;
    }

    public void toToday() {
        LocalDate today = new LocalDate();
        post(() -> turnPage(today.withDayOfMonth(1), today, DateChangeBehavior.API));
    }

    /**
     * Shows the month of the date ("yyyy-MM-dd") and checks it.
     */
    public void jumpDate(String date) {
        LocalDate localDate = new LocalDate(date);
        post(() -> turnPage(localDate.withDayOfMonth(1), localDate, DateChangeBehavior.API));
    }

    /**
     * Shows the month (1-12) of the year; the checked date stays.
     */
    public void jumpMonth(int year, int month) {
        post(() -> turnPage(new LocalDate(year, month, 1), mCheckedDate, DateChangeBehavior.API));
    }

    /** First day of the shown month. */
    protected LocalDate getPageMonth() {
        return mPageMonth;
    }

    protected LocalDate getCheckedDate() {
        return mCheckedDate;
    }

    /** Shows the month that many months away. */
    protected void toPage(int months) {
        turnPage(mPageMonth.plusMonths(months), mCheckedDate, DateChangeBehavior.PAGE);
    }

    /** Checks the day; a day of another month turns the page to it. */
    protected void onDayClick(LocalDate date) {
        boolean samePage = date.getYear() == mPageMonth.getYear() && date.getMonthOfYear() == mPageMonth.getMonthOfYear();
        turnPage(date.withDayOfMonth(1), date, samePage ? DateChangeBehavior.CLICK : DateChangeBehavior.CLICK_PAGE);
    }

    private void turnPage(LocalDate pageMonth, LocalDate checkedDate, DateChangeBehavior behavior) {
        mPageMonth = pageMonth;
        mCheckedDate = checkedDate;
        invalidate();
        notifyCalendarChanged(behavior);
    }

    private void notifyCalendarChanged(DateChangeBehavior behavior) {
        if (mOnCalendarChangedListener == null) return;
        LocalDate checked = mCheckedDate != null && mCheckedDate.withDayOfMonth(1).equals(mPageMonth) ? mCheckedDate : null;
        mOnCalendarChangedListener.onCalendarChange(this, mPageMonth.getYear(), mPageMonth.getMonthOfYear(), checked, behavior);
    }
}
