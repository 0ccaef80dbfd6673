/*
 * Slides a view down from above its resting place while fading it in, or slides it back up while
 * fading it out. Both run for 360 ms and share one decelerate interpolator. The slide-in makes the
 * view visible as soon as the animation starts. The slide-out hides it only once the animation
 * ends.
 */
package com.ss.android.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class AnimatorUtil {
    private AnimatorUtil() {}

    /**
     * One interpolator instance, shared by both animations.
     */
    private static final Interpolator sInterpolator = new DecelerateInterpolator();

    public static void animateTopSlideIn(final View view) {
        if (view == null) {
            return;
        }
        //set start-state
        if (view.getVisibility() != View.VISIBLE && view.getAlpha() != 0) {
            view.setAlpha(0);
            view.setTranslationY(-view.getHeight());
        }
        view.animate()
                .alpha(1f).translationY(0)
                .setDuration(360)
                .setInterpolator(sInterpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }
                })
                .start();
    }

    public static void animateTopSlideOut(final View view) {
        // The view must be non-null here, since it is used without a check.
        view.animate()
                .alpha(0).translationY(-view.getHeight())
                .setDuration(360)
                .setInterpolator(sInterpolator)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE rather than GONE keeps the view's layout space and height for
                        // the next slide-in.
                        view.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }
}
