package com.zenreno.lib.flipview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;

/**
 * Selection mark of a list row: the front side is an empty ring, the rear side a filled circle
 * with a check mark.
 */
public class FlipView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path check = new Path();
    private final int color;
    private boolean flipped;

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(context, R.color.colorAccent);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Shows the rear (selected) side when true, the front side when false, without animation. */
    public void flipSilently(boolean showRear) {
        flipped = showRear;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - paint.getStrokeWidth();
        paint.setColor(flipped ? color : Color.GRAY);
        paint.setStyle(flipped ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, r, paint);
        if (flipped) {
            check.reset();
            check.moveTo(cx - r * 0.45f, cy);
            check.lineTo(cx - r * 0.1f, cy + r * 0.35f);
            check.lineTo(cx + r * 0.45f, cy - r * 0.3f);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(check, paint);
        }
    }
}
