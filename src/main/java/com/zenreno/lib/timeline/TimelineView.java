package com.zenreno.lib.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical timeline line through the middle of the view with a round indicator near its top:
 * a ring of the indicator colour filled with the internal colour.
 */
public class TimelineView extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float lineWidth;
    protected int lineColor = Color.LTGRAY;
    protected int indicatorColor = Color.LTGRAY;
    protected int internalColor = Color.WHITE;
    /** Diameter of the indicator and its distance from the top, in px. */
    protected int indicatorSize;
    protected int indicatorMargin;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        lineWidth = 2 * density;
        indicatorSize = Math.round(12 * density);
        indicatorMargin = Math.round(16 * density);
    }

    public void setIndicatorInternalColor(int indicatorColor, int internalColor) {
        this.indicatorColor = indicatorColor;
        this.internalColor = internalColor;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        paint.setColor(lineColor);
        canvas.drawRect(cx - lineWidth / 2, 0, cx + lineWidth / 2, getHeight(), paint);

        float radius = indicatorSize / 2f;
        float cy = indicatorMargin + radius;
        paint.setColor(indicatorColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(internalColor);
        canvas.drawCircle(cx, cy, Math.max(0, radius - lineWidth), paint);
    }
}
