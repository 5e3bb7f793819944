/*
 * Draws a grey pill across the whole view and, on top, a pill in the accent colour whose width is
 * the progress share of the view width. Progress is clamped to 0–100 and each change redraws.
 */
package com.zenreno.lib.zzhorizontalprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;

/**
 * Rounded horizontal progress bar from 0 to 100. getProgress/setProgress also serve
 * ObjectAnimator's "progress" property.
 */
public class ZzHorizontalProgressBar extends View {

    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int progressColor;
    private int progress;

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 becomes 100, -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes both ends fully round.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Nothing is drawn at zero; rect keeps the full left, top and bottom set above, only its
        // right edge moves.
        if (progress > 0) {
            // Float division keeps fractions: width 300 and progress 40 give 120 px.
            rect.right = getWidth() * progress / (float) MAX;
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
