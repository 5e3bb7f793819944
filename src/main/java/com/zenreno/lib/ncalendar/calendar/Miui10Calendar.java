/*
 * Lays the month out as a 7 by 6 grid whose first cell is the chosen weekday on or before the
 * first of the month, and maps touches back to dates with the same geometry. Measuring asks for
 * the header plus six 44 dp rows, but drawing and hit tests divide whatever height was granted, so
 * rows stretch or shrink with it. Taps and flings go through a GestureDetector into BaseCalendar's
 * onDayClick and toPage, which change the state this view draws.
 */
package com.zenreno.lib.ncalendar.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zenreno.utils.Utils;

import org.joda.time.LocalDate;

import java.util.Locale;

/**
 * The month grid: a row of weekday names, then six weeks starting on the weekday chosen in the
 * settings (pref FirstDayOfWeek, java.util.Calendar numbering). A tap checks a day, a horizontal
 * fling turns the month. It is a plain View: the list below the calendar goes beside it in the
 * layout, not inside it.
 */
public class Miui10Calendar extends BaseCalendar {

    private static final int ROWS = 6;

    private final int mFirstDayOfWeek;
    private final float mWeekHeight;
    private final float mRowHeight;
    private final Paint mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final GestureDetector mGestureDetector;

    public Miui10Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // java.util.Calendar counts Sunday = 1 .. Saturday = 7; Joda counts Monday = 1 .. Sunday = 7.
        int firstDay = Utils.pref == null ? 1 : Utils.pref.getInt("FirstDayOfWeek", 1);
        // Maps Sunday 1 to 7, Monday 2 to 1 and Saturday 7 to 6. A missing pref falls back to 1, a
        // Sunday start.
        mFirstDayOfWeek = (firstDay + 5) % 7 + 1;
        float density = getResources().getDisplayMetrics().density;
        mWeekHeight = 28 * density;
        mRowHeight = 44 * density;
        mWeekPaint.setTextAlign(Paint.Align.CENTER);
        mWeekPaint.setTextSize(12 * density);
        mWeekPaint.setColor(Color.GRAY);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the rest of the
                // gesture reaches the detector.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LocalDate date = dateAt(e.getX(), e.getY());
                if (date != null) onDayClick(date);
                return date != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                // Only mostly horizontal flings count. A leftward fling has negative velocity and
                // shows the next month.
                toPage(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize((int) (mWeekHeight + ROWS * mRowHeight), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /** The date in the grid's first cell. */
    private LocalDate firstCellDate() {
        LocalDate month = getPageMonth();
        // Days to step back: a month starting on Wednesday (3) with a Sunday (7) start gives (3 -
        // 7 + 7) % 7 = 3, landing on the Sunday before. The + 7 keeps the value non-negative.
        return month.minusDays((month.getDayOfWeek() - mFirstDayOfWeek + 7) % 7);
    }

    private float rowHeight() {
        return (getHeight() - mWeekHeight) / ROWS;
    }

    private LocalDate dateAt(float x, float y) {
        // Taps on the weekday header have no date, and before layout there is no grid to hit.
        if (y < mWeekHeight || getWidth() == 0) return null;
        // Clamping keeps a tap on the right or bottom edge in the last column or row.
        int col = Math.min((int) (x / (getWidth() / 7f)), 6);
        int row = Math.min((int) ((y - mWeekHeight) / rowHeight()), ROWS - 1);
        return firstCellDate().plusDays(row * 7 + col);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 7f;
        float rowHeight = rowHeight();
        LocalDate first = firstCellDate();
        for (int col = 0; col < 7; col++) {
            // Header names come from the first row's dates, so they follow the chosen first
            // weekday.
            String name = first.plusDays(col).dayOfWeek().getAsShortText(Locale.getDefault());
            canvas.drawText(name, cellWidth * (col + 0.5f), mWeekHeight / 2 - (mWeekPaint.ascent() + mWeekPaint.descent()) / 2, mWeekPaint);
        }
        LocalDate today = new LocalDate();
        LocalDate checked = getCheckedDate();
        int month = getPageMonth().getMonthOfYear();
        for (int i = 0; i < ROWS * 7; i++) {
            LocalDate date = first.plusDays(i);
            float left = cellWidth * (i % 7), top = mWeekHeight + rowHeight * (i / 7);
            mRect.set(left, top, left + cellWidth, top + rowHeight);
            // Comparing months alone is enough because the 42 cells cover only six weeks, so no
            // cell can fall in the same month of another year. mRect is reused so drawing
            // allocates no rect per cell.
            getCalendarPainter().onDrawDay(canvas, mRect, date, date.getMonthOfYear() == month,
                    date.equals(checked), date.equals(today));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
