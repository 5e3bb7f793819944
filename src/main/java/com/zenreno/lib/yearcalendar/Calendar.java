package com.zenreno.lib.yearcalendar;

/**
 * A day of the year view (month 1-12). Days given to CalendarView.setSchemeDate are marked.
 */
public class Calendar {

    private int year, month, day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
