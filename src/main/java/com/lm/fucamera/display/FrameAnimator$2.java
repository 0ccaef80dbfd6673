package com.lm.fucamera.display;

/**
 * Notifies every listener of the end but keeps them registered, unlike stop(), which clears the
 * list.
 */
public final class FrameAnimator$2 implements Runnable {
final FrameAnimator frameAnimator;

    public FrameAnimator$2(FrameAnimator frameAnimator) {
        this.frameAnimator = frameAnimator;
    }

    @Override
    public final void run() {
        if (frameAnimator.listeners != null && !frameAnimator.listeners.isEmpty()) {
            for (FrameAnimator.AnimationListener listener : frameAnimator.listeners) {
                listener.onAnimationEnd();
            }
        }
    }
}
