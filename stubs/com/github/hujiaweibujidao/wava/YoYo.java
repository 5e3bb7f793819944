/*
 * Small replacement for the animation library wava (com.github.hujiaweibujidao.wava), which no
 * registry serves: YoYo.with(technique).duration(ms).interpolate(i).playOn(view) plays the
 * technique on the view with an ObjectAnimator.
 */
package com.github.hujiaweibujidao.wava;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Shakes a view sideways: with() starts a builder, duration() (1000 ms by default) and
 * interpolate() set options, and playOn() starts and returns an ObjectAnimator on translationX.
 */
public class YoYo {

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static class AnimationComposer {
        private final Techniques technique;
        private long duration = 1000;
        private TimeInterpolator interpolator;

        private AnimationComposer(Techniques technique) {
            this.technique = technique;
        }

        public AnimationComposer duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationComposer interpolate(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public ObjectAnimator playOn(View target) {
            ObjectAnimator animator;
            switch (technique) {
                case Shake:
                default:
                    animator = ObjectAnimator.ofFloat(target, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
            }
            animator.setDuration(duration);
            if (interpolator != null) animator.setInterpolator(interpolator);
            animator.start();
            return animator;
        }
    }
}
