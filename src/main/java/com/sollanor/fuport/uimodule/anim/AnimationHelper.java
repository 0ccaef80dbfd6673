/*
 * Loads view animations from resources through the context in FuCore.mContext, then sets their
 * duration and listener.
 */
package com.sollanor.fuport.uimodule.anim;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;

import com.sollanor.fuport.common.appstate.FuCore;

public final class AnimationHelper {

    public static Animation loadDefaultAnimation(@AnimRes int animId) {
        // The default is 200 ms with no listener.
        return loadAnimation(animId, 200L, null);
    }

    public static Animation loadAnimation(@AnimRes int animId, long duration, Animation.AnimationListener animationListener) {
        Animation animation = AnimationUtils.loadAnimation(FuCore.mContext, animId);
        animation.setDuration(duration);
        // A null listener is set as given, which leaves the animation without one.
        animation.setAnimationListener(animationListener);
        return animation;
    }
}
