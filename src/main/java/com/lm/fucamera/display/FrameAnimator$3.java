package com.lm.fucamera.display;

/**
 * Restart task: resets progress, clears the stopped flag, switches the renderer to mode 1 and
 * records a new start time.
 */
public final class FrameAnimator$3 implements Runnable {
final FrameAnimator frameAnimator;
public FrameAnimator$3(FrameAnimator frameAnimator) {
        this.frameAnimator = frameAnimator;
        }
@Override
public final void run() {
        if (frameAnimator.listeners != null && !frameAnimator.listeners.isEmpty()) {
        for (FrameAnimator.AnimationListener listener : frameAnimator.listeners) {
        }
        FrameAnimator frameAnimator1 = frameAnimator;
        frameAnimator1.progress = 0;
        frameAnimator1.stopped = false;
        frameAnimator1.renderer.setMode(1);
        frameAnimator1.startTime = System.currentTimeMillis();
        }
        }
        }
