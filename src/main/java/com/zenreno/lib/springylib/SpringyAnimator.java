package com.zenreno.lib.springylib;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/**
 * Springs a view's scale from startValue to endValue. Tension and friction are those of a damped
 * spring of unit mass: stiffness = tension, damping ratio = friction / (2 * sqrt(tension)).
 */
public class SpringyAnimator {
    private final SpringAnimationType type;
    private final SpringForce force;
    private final float startValue;

    public SpringyAnimator(SpringAnimationType type, double tension, double friction, float startValue, float endValue) {
        this.type = type;
        this.startValue = startValue;
        force = new SpringForce(endValue)
                .setStiffness((float) tension)
                .setDampingRatio((float) (friction / (2 * Math.sqrt(tension))));
    }

    public void startSpring(View view) {
        if (type == SpringAnimationType.SCALEXY) {
            view.setScaleX(startValue);
            view.setScaleY(startValue);
            new SpringAnimation(view, DynamicAnimation.SCALE_X).setSpring(force).start();
            new SpringAnimation(view, DynamicAnimation.SCALE_Y).setSpring(force).start();
        }
    }
}
