package com.zenreno.lib.loadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three dots in a row that grow and shrink one after another while the animation runs.
 */
public class CircularZoom extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mAnimatedValue = 0;

    public CircularZoom(Context context) {
        this(context, null);
    }

    public CircularZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / 3f;
        float maxRadius = Math.min(step, getHeight()) / 2;
        for (int i = 0; i < 3; i++) {
            // Each dot is a third of a cycle behind the one on its left
            float phase = (mAnimatedValue + (2 - i) / 3f) % 1f;
            float scale = 0.3f + 0.7f * (float) Math.abs(Math.sin(phase * Math.PI));
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, maxRadius * scale, mPaint);
        }
    }

    /**
     * duration is the time of one frame step in ms; a whole cycle takes ten of them.
     */
    public void startAnim(int duration) {
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration * 10L);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mAnimatedValue = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mAnimatedValue = 0;
        invalidate();
    }
}
