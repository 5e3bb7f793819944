/*
 * Animates three bars, each walking toward a random target height by a fixed step per frame and
 * picking a new target once it arrives. Heights are fractions of the view height. onDraw itself
 * advances the heights and asks for the next frame only while playing, so pause stops the loop
 * after the frame on show and the bars keep their heights.
 */
package com.zenreno.lib.vumeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;

import java.util.Random;

/**
 * Three bars that bounce to random heights while playing; paused bars keep their height.
 */
public class VuMeterView extends View {

    private static final int BARS = 3;
    /**
     * Change in bar height per frame, as a fraction of the view height.
     */
    private static final float STEP = 0.08f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * current is what is drawn; target is where each bar is heading.
     */
    private final float[] current = new float[BARS];
    private final float[] target = new float[BARS];
    private boolean playing;

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        for (int i = 0; i < BARS; i++) {
            current[i] = 0.2f;
            target[i] = nextHeight();
        }
    }

    public void pause() {
        playing = false;
    }

    /** Starts the bars; with animate false they jump to their next heights at once. */
    public void resume(boolean animate) {
        playing = true;
        // Without animation the bars take their targets at once; the next frame then finds a
        // difference of 0 and picks new targets.
        if (!animate) System.arraycopy(target, 0, current, 0, BARS);
        invalidate();
    }

    private float nextHeight() {
        return 0.1f + 0.9f * random.nextFloat();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into five equal slots, with bars in slots 0, 2 and 4 and gaps between
        // them; a width of 100 gives 20 px bars.
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            if (playing) {
                float diff = target[i] - current[i];
                // Snapping when within one step keeps a bar from overshooting and bouncing around
                // its target, e.g. current 0.5 and target 0.55.
                if (Math.abs(diff) <= STEP) {
                    current[i] = target[i];
                    target[i] = nextHeight();
                } else {
                    current[i] += Math.signum(diff) * STEP;
                }
            }
            float left = i * 2 * barWidth;
            // A bar grows up from the bottom: height 80 with current 0.25 puts its top at 60.
            canvas.drawRect(left, getHeight() * (1 - current[i]), left + barWidth, getHeight(), paint);
        }
        // While paused no next frame is requested, so drawing stops until resume invalidates
        // again.
        if (playing) postInvalidateOnAnimation();
    }
}
