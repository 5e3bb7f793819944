/*
 * Draws one month as a grid seven cells wide and eight tall: the month name, the weekday initials,
 * then up to six weeks of days, with a dot under each marked day. A day is marked when the shared
 * yyyymmdd set holds it. The content description is built once in the constructor, so later
 * changes to that set change the dots on redraw but not the description.
 */
package com.zenreno.lib.yearcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;

import java.text.DateFormatSymbols;
import java.util.GregorianCalendar;
import java.util.Set;

/**
 * One small month of the year view: its name, the weekday initials and the days, each day with
 * entries on a dot. The content description names the month and its marked days.
 */
class MonthView extends View {

    private final int year, month;
    private final int weekStart;
    /**
     * Shared with CalendarView, which refills it.
     */
    private final Set<Integer> schemes;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** schemes holds the marked days as yyyymmdd. */
    MonthView(Context context, int year, int month, int weekStart, Set<Integer> schemes) {
        super(context);
        this.year = year;
        this.month = month;
        this.weekStart = weekStart;
        this.schemes = schemes;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, R.color.black));
        dotPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        updateDescription();
    }

    private int daysInMonth() {
        // GregorianCalendar counts months from 0, hence month - 1.
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Column of the first day, 0 being the week start. */
    private int firstColumn() {
        int dayOfWeek = new GregorianCalendar(year, month - 1, 1).get(java.util.Calendar.DAY_OF_WEEK);
        // Example: a month starting on Tuesday (3) is column 1 with a Monday (2) start and column
        // 3 with a Saturday (7) start, since (3 - 7 + 7) % 7 = 3.
        return (dayOfWeek - weekStart + 7) % 7;
    }

    private boolean isScheme(int day) {
        // Same key as CalendarView.setSchemeDate builds.
        return schemes.contains(year * 10000 + month * 100 + day);
    }

    private void updateDescription() {
        // The result is the month name and year, then ": " before the first marked day and ", "
        // between later ones, e.g. "<month> <year>: 4, 17".
        StringBuilder sb = new StringBuilder(new DateFormatSymbols().getMonths()[month - 1]).append(' ').append(year);
        String sep = ": ";
        for (int day = 1; day <= daysInMonth(); day++) {
            if (isScheme(day)) {
                sb.append(sep).append(day);
                sep = ", ";
            }
        }
        setContentDescription(sb);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rows: the month name, the weekday initials, then up to six weeks
        float cellWidth = getWidth() / 7f;
        // Eight rows: name, initials and six weeks, the most a month can span.
        float cellHeight = getHeight() / 8f;
        textPaint.setTextSize(cellHeight * 0.6f);
        textPaint.setFakeBoldText(true);
        canvas.drawText(new DateFormatSymbols().getShortMonths()[month - 1], getWidth() / 2f, cellHeight * 0.8f, textPaint);
        textPaint.setFakeBoldText(false);

        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed 1 to 7 with Sunday at 1, so this walks from weekStart
            // and wraps; weekStart 7 with i = 1 gives index 1.
            String name = weekdays[(weekStart - 1 + i) % 7 + 1];
            canvas.drawText(name.substring(0, 1), cellWidth * (i + 0.5f), cellHeight * 1.8f, textPaint);
        }

        int column = firstColumn();
        for (int day = 1; day <= daysInMonth(); day++) {
            int cell = column + day - 1;
            float x = cellWidth * (cell % 7 + 0.5f);
            // Example: first column 3 and day 10 give cell 12, so column 5 of week row 1, baseline
            // at cellHeight * 3.8.
            float y = cellHeight * (cell / 7 + 2.8f);
            if (isScheme(day)) {
                // The dot sits just below the day number's baseline.
                canvas.drawCircle(x, y + cellHeight * 0.2f, cellHeight * 0.08f, dotPaint);
            }
            canvas.drawText(String.valueOf(day), x, y, textPaint);
        }
    }
}
