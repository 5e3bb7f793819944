package com.zenreno.lib.ncalendar.enumeration;

/**
 * Why the calendar's month or checked date changed.
 */
public enum DateChangeBehavior {
    /** First report, once the calendar is on screen. */
    INITIALIZE,
    /** Swiped to another month. */
    PAGE,
    /** A day of the shown month tapped. */
    CLICK,
    /** A day of the previous or next month tapped, which turned the page. */
    CLICK_PAGE,
    /** toToday, jumpDate or jumpMonth. */
    API
}
