/*
 * Implements all three animation callbacks with a debug log each, so subclasses override only the
 * ones they need. An override that does not call super drops that callback's log line.
 */
package com.sollanor.fuport.uimodule.anim;

import android.view.animation.Animation;

import com.lm.components.log.Logger;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
        Logger.debug("AnimationListenerAdapter", "on animation start");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Logger.debug("AnimationListenerAdapter", "on animation end");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        Logger.debug("AnimationListenerAdapter", "on animation repeat");
    }
}
