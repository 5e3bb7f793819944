package com.zenreno.lib.ncalendar.listener;

import com.zenreno.lib.ncalendar.calendar.BaseCalendar;
import com.zenreno.lib.ncalendar.enumeration.DateChangeBehavior;

import org.joda.time.LocalDate;

/**
 * Reports the shown month (year, month 1-12) and the checked date when it lies in that month (else
 * null), with the reason for the change.
 */
public interface OnCalendarChangedListener {
    void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate, DateChangeBehavior dateChangeBehavior);
}
