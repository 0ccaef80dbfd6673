package com.lm.fucamera.display;

/**
 * Runnable bound to one animator and a float value fixed at construction.
 */
public final class FrameAnimator$1 implements Runnable {
final FrameAnimator frameAnimator;
final float value;

    public FrameAnimator$1(FrameAnimator frameAnimator, float value) {
        this.frameAnimator = frameAnimator;
        this.value = value;
    }

    @Override
    public final void run() {
        if (frameAnimator.listeners != null && !frameAnimator.listeners.isEmpty()) {
            for (FrameAnimator.AnimationListener listener : frameAnimator.listeners) {
            }
        }
    }
}
