package com.zenreno.lib.gregorianlunarcalendar;

import java.util.GregorianCalendar;

/**
 * A date handed to GregorianLunarCalendar. Only Gregorian dates are kept: the month is zero-based
 * like java.util.Calendar.
 */
public class ChineseCalendar extends GregorianCalendar {

    public ChineseCalendar(boolean isChineseDate, int year, int month, int day) {
        super(year, month, day);
        if (isChineseDate) throw new UnsupportedOperationException("lunar dates are not supported");
    }
}
