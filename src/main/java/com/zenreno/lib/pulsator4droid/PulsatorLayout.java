/*
 * Runs one repeating 3-second linear animator from 0 to 1 whose only effect is to invalidate.
 * onDraw turns the current value into three concentric rings whose radii and fading alphas are
 * staggered by a third of a cycle.
 */
package com.zenreno.lib.pulsator4droid;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;

/**
 * Draws circles that grow from the centre and fade out behind its children while started.
 */
public class PulsatorLayout extends RelativeLayout {

    private static final int COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the rings would not be drawn.
        setWillNotDraw(false);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> invalidate());
    }

    public void start() {
        if (!animator.isStarted()) animator.start();
    }

    public void stop() {
        animator.cancel();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn once the animator is cancelled, which is why stop() invalidates.
        if (!animator.isRunning()) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float fraction = (float) animator.getAnimatedValue();
        for (int i = 0; i < COUNT; i++) {
            // For example, a value of 0.5 puts the rings at 0.5, 0.83 and 0.17 of the radius.
            float f = (fraction + (float) i / COUNT) % 1f;
            // Alpha falls as the ring grows: 0.5 gives 127.
            paint.setAlpha((int) (255 * (1f - f)));
            canvas.drawCircle(cx, cy, maxRadius * f, paint);
        }
    }
}
