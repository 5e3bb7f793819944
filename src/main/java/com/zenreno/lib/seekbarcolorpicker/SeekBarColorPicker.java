/*
 * Keeps the thumb position as a fraction of the bar and derives everything from it. onDraw places
 * the thumb and fills it with colorAt(fraction), while onTouchEvent turns the touch x into the
 * fraction and reports colorAt to the listener. The bar rectangle and its gradient shader are
 * built lazily in onDraw and rebuilt once a size or colour change empties the rectangle.
 */
package com.zenreno.lib.seekbarcolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar showing a gradient through its colours, with a thumb. Dragging the thumb picks
 * the colour under it. Starts with the hue spectrum.
 */
public class SeekBarColorPicker extends View {

    public interface OnColorPickerChangeListener {
        void onColorChanged(SeekBarColorPicker picker, int color);

        void onStartTrackingTouch(SeekBarColorPicker picker);

        void onStopTrackingTouch(SeekBarColorPicker picker);
    }

    /**
     * The stops are evenly spaced, and colorAt needs at least two.
     */
    private int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private float fraction = 0.5f;
    private OnColorPickerChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();

    public SeekBarColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        bar.setEmpty();
        invalidate();
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The colour at fraction f (0..1) of the bar, blended between the two nearest colours.
     */
    private int colorAt(float f) {
        float pos = f * (colors.length - 1);
        // The min keeps f = 1 on the last segment with t = 1. For example, f = 0.25 with the seven
        // default stops gives pos 1.5, which blends yellow to green at t = 0.5 into rgb(128, 255,
        // 0).
        int i = Math.min((int) pos, colors.length - 2);
        float t = pos - i;
        int a = colors[i], b = colors[i + 1];
        return Color.argb(
                Math.round(Color.alpha(a) + (Color.alpha(b) - Color.alpha(a)) * t),
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    private float thumbRadius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        if (bar.isEmpty()) {
            // Inset by the thumb radius on each side so the thumb centre can reach both ends; the
            // bar is r tall and centred vertically.
            bar.set(r, r / 2, getWidth() - r, getHeight() - r / 2);
            // Null positions space the stops evenly, matching colorAt.
            paint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, colors, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRoundRect(bar, r / 2, r / 2, paint);
        Paint thumb = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Same mapping as onTouchEvent: the left edge is r and the width is getWidth() minus 2r.
        float cx = bar.left + fraction * bar.width();
        thumb.setColor(Color.WHITE);
        canvas.drawCircle(cx, r, r - 1, thumb);
        thumb.setColor(colorAt(fraction));
        canvas.drawCircle(cx, r, r * 0.7f, thumb);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bar.setEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = thumbRadius();
        float width = getWidth() - 2 * r;
        if (width <= 0)
            return false;
        // Clamped so a drag past either end pins the thumb there.
        fraction = Math.max(0, Math.min(1, (event.getX() - r) / width));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                break;
            // Up and cancel still move the thumb but report only the end of tracking, not a
            // colour.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                invalidate();
                return true;
        }
        if (listener != null)
            listener.onColorChanged(this, colorAt(fraction));
        invalidate();
        return true;
    }
}
