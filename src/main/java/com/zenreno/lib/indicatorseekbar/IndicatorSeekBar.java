/*
 * Draws a gray track with tick dots and a coloured thumb, and maps touches to a value between min
 * and max. Every change, from a setter or a touch, goes through update, which clamps, snaps to a
 * tick, redraws and reports to the listener with fromUser set to match. A touch also brackets
 * those reports with onStartTrackingTouch and onStopTrackingTouch.
 */
package com.zenreno.lib.indicatorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenreno.tagndiary.R;

/**
 * A seek bar from min to max with tickCount evenly spaced ticks. With two or more ticks the
 * thumb snaps to the nearest one; thumbPosition is that tick's index.
 */
public class IndicatorSeekBar extends View {
    private float min, max, progress;
    private int tickCount;
    private int thumbColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, 0);
        max = a.getFloat(R.styleable.IndicatorSeekBar_isb_max, 100);
        // A tick count of 0 or 1 turns off both snapping and the tick dots.
        tickCount = a.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
        thumbColor = a.getColor(R.styleable.IndicatorSeekBar_isb_thumb_color, Color.DKGRAY);
        // The progress from XML is stored as given; it is first clamped and snapped when a setter
        // runs update.
        progress = a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min);
        a.recycle();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(float max) {
        // Re-applying progress clamps it to the new range and reports it to the listener with
        // fromUser false.
        this.max = max;
        setProgress(progress);
    }

    public void setMin(float min) {
        this.min = min;
        setProgress(progress);
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        setProgress(progress);
    }

    public int getProgress() {
        // Math.round rounds halves up, so 2.5 reads as 3.
        return Math.round(progress);
    }

    public void setProgress(float progress) {
        update(progress, false);
    }

    public void thumbColor(int color) {
        thumbColor = color;
        invalidate();
    }

    private void update(float value, boolean fromUser) {
        value = Math.max(min, Math.min(max, value));
        if (tickCount > 1) {
            float step = (max - min) / (tickCount - 1);
            // With min 0, max 100 and 5 ticks, step is 25: 37 becomes round(1.48) = 1 step = 25,
            // and 40 becomes round(1.6) = 2 steps = 50.
            value = min + Math.round((value - min) / step) * step;
        }
        progress = value;
        invalidate();
        if (listener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = Math.round(progress);
            params.progressFloat = progress;
            // Progress 50 in 0..100 with 5 ticks gives 0.5 * 4 = tick 2; the max > min test keeps
            // the division away from zero.
            params.thumbPosition = tickCount > 1 && max > min ? Math.round((progress - min) / (max - min) * (tickCount - 1)) : 0;
            params.fromUser = fromUser;
            listener.onSeeking(params);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Maps the touch x across the content width: with padding 0, width 200, x 50 and range
        // 0..100 the value is 25; touches past either end are clamped by update.
        float value = width <= 0 ? progress : min + (event.getX() - getPaddingLeft()) / width * (max - min);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                update(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                update(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                update(value, true);
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 32 dp of height; resolveSize lets an exact or at-most spec from the parent win.
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight(), cy = getHeight() / 2f;
        float radius = getHeight() / 4f;
        float x = max > min ? left + (progress - min) / (max - min) * (right - left) : left;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(left, cy, right, cy, paint);
        for (int i = 0; tickCount > 1 && i < tickCount; i++)
            canvas.drawCircle(left + i * (right - left) / (tickCount - 1), cy, radius / 3, paint);
        paint.setColor(thumbColor);
        // Drawn over the gray track, this line marks the filled part up to the thumb.
        canvas.drawLine(left, cy, x, cy, paint);
        canvas.drawCircle(x, cy, radius, paint);
    }
}
