/*
 * Builds two short animations for the filter manage panel: an alpha fade and an overshooting
 * scale-in.
 */
package com.sollanor.fuport.filter.filterpanel.manage;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.sollanor.fuport.uimodule.anim.EaseInterpolators;

public final class AnimationFactory {
    public static ObjectAnimator createAlphaAnimator(float from, float to, View view, AnimatorListenerAdapter listener) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        // 50 ms with a soft ease in and out; the listener is attached only when it is non-null.
        alphaAnimator.setDuration(50L);
        alphaAnimator.setInterpolator(EaseInterpolators.easeInOutSoft());
        if (listener != null) {
            alphaAnimator.addListener(listener);
        }
        return alphaAnimator;
    }

    public static Animation createScaleAnimation() {
        // Scales from 80% to full size on both axes about the view's centre, since both pivots are
        // 0.5 relative to the view itself; 250 ms with overshoot.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(250L);
        scaleAnimation.setInterpolator(EaseInterpolators.easeOvershoot());
        return scaleAnimation;
    }
}
