/*
 * Draws a circular time picker and turns touches into a dial position. radian is the only time
 * state. initCurrentRadian and touches write it, and getCurrentTime and onDraw read it back in
 * dial units. AM/PM does not follow from the dial but is set from outside through currentPm.
 * isMove records whether a touch has set the time since the last initMove.
 */
package com.zenreno.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Twelve-hour dial. The time is kept in dial units, 1800 per turn (150 per hour, 2.5 per
 * minute), starting at 12 o'clock. Dragging the knob sets it in whole minutes; the centre shows
 * the time with AM/PM.
 */
public class CircleAlarmTimerView extends View {

    private static final double UNITS = 1800;
    private static final double MINUTE = 2.5;

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knob = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Knob angle clockwise from 12 o'clock, from 0 up to just under 2π.
     */
    private double radian;
    private boolean isPm, isMove;

    public CircleAlarmTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int accent = ContextCompat.getColor(context, R.color.colorAccent);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(6 * density);
        ring.setColor(Color.LTGRAY);
        // Copies the ring's stroke style and width, so only the colour differs.
        arc.set(ring);
        arc.setColor(accent);
        knob.setColor(accent);
        text.setColor(Color.GRAY);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(28 * density);
    }

    /** Sets the dial to a time in dial units (0 to 1800). */
    public void initCurrentRadian(double time) {
        radian = time / UNITS * 2 * Math.PI;
        invalidate();
    }

    public double getCurrentTime() {
        return radian / (2 * Math.PI) * UNITS;
    }

    /** Forgets that the user has moved the knob. */
    public void initMove() {
        isMove = false;
    }

    public boolean isMove() {
        return isMove;
    }

    public void currentPm(boolean pm) {
        isPm = pm;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag while the knob moves;
                // released on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: a tap also sets the time
            case MotionEvent.ACTION_MOVE:
                // atan2(dx, -dy) measures clockwise from straight up, since screen y grows
                // downward. A touch right of centre gives π/2, which is 450 units, or 3 o'clock.
                double angle = Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY());
                if (angle < 0) angle += 2 * Math.PI;
                // Snaps to whole minutes: 452 units gives round(180.8) = 181 minutes, so 452.5
                // units.
                double time = Math.round(angle / (2 * Math.PI) * UNITS / MINUTE) * MINUTE;
                // Rounding just below 12 o'clock can reach 1800, which wraps to 0.
                initCurrentRadian(time >= UNITS ? 0 : time);
                isMove = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Inset by twice the stroke width so the ring and the larger knob stay inside the view.
        float r = Math.min(cx, cy) - ring.getStrokeWidth() * 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, ring);
        // -90 degrees starts the arc at 12 o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, (float) Math.toDegrees(radian), false, arc);
        // Sine for x and minus cosine for y place the knob at the same angle onTouchEvent
        // measured.
        canvas.drawCircle(cx + r * (float) Math.sin(radian), cy - r * (float) Math.cos(radian),
                ring.getStrokeWidth() * 1.5f, knob);

        int time = (int) Math.round(getCurrentTime());
        int hour = time / 150;
        // For 452.5 units, time rounds to 453, so hour is 3 and minute is (453 - 450) * 10 / 25 =
        // 1 in integer division, shown as 3:01.
        int minute = (time - hour * 150) * 10 / 25;
        // Index 0 is the locale's AM string and index 1 its PM string.
        String amPm = DateFormatSymbols.getInstance().getAmPmStrings()[isPm ? 1 : 0];
        // Hour 0, the top of the dial, is shown as 12.
        String label = String.format(Locale.US, "%d:%02d %s", hour == 0 ? 12 : hour, minute, amPm);
        canvas.drawText(label, cx, cy - (text.descent() + text.ascent()) / 2, text);
    }
}
