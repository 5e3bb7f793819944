package com.zenreno.lib.gregorianlunarcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A wheel date picker: year, month and day wheels side by side (Gregorian dates, 1900-2100).
 * Turning a wheel reports the new date to the OnDateChangedListener.
 */
public class GregorianLunarCalendar extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(CalendarData calendarData);
    }

    public static class CalendarData {
        private final Calendar calendar;

        CalendarData(Calendar calendar) {
            this.calendar = calendar;
        }

        public Calendar getCalendar() {
            return calendar;
        }
    }

    private final NumberPicker yearPicker, monthPicker, dayPicker;
    private OnDateChangedListener listener;

    public GregorianLunarCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context, 1900, 2100);
        monthPicker = addPicker(context, 1, 12);
        dayPicker = addPicker(context, 1, 31);
    }

    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> onWheelChanged());
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Shows the date in the Gregorian calendar; isGregorian and showAnimation have no effect.
     */
    public void init(Calendar calendar, boolean isGregorian, boolean showAnimation) {
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    private void onWheelChanged() {
        // The day wheel follows the length of the chosen month (a 31st becomes the 30th etc.).
        Calendar month = new ChineseCalendar(false, yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int maxDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(dayPicker.getValue(), maxDay);
        dayPicker.setMaxValue(maxDay);
        dayPicker.setValue(day);
        if (listener != null)
            listener.onDateChanged(new CalendarData(new ChineseCalendar(false, yearPicker.getValue(), monthPicker.getValue() - 1, day)));
    }
}
