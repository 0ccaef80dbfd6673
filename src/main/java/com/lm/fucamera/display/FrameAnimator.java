/*
 * Ends or restarts an animation on a renderer, using a private HandlerThread named "animation".
 * The constructor starts the thread. stop switches the renderer to mode 0, posts a task that
 * notifies and clears the listeners, then posts a second task that quits the looper. Both run in
 * post order on one looper, so listeners hear the end before the thread stops. The nested Runnable
 * tasks read and change the same public fields and call setMode on the shared renderer.
 */
package com.lm.fucamera.display;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.List;

public final class FrameAnimator {
    public long startTime = 0;
    public int progress = 0;
    public Renderer renderer;
    public Interpolator mInterpolator = new AccelerateInterpolator();
    HandlerThread thread;
    public Handler handler;
    /**
     * Set by stop and cleared by RestartTask; it keeps repeated stop calls from notifying
     * listeners twice.
     */
    public boolean stopped = false;
    /**
     * May be null; each task checks for null or empty before iterating.
     */
    public List<AnimationListener> listeners;

    public FrameAnimator(Renderer renderer) {
        this.renderer = renderer;
        thread = new HandlerThread("animation");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public final void stop() {
        if (!stopped) {
            stopped = true;
            renderer.setMode(0);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listeners != null && !listeners.isEmpty()) {
                        for (AnimationListener listener : listeners) {
                            listener.onAnimationEnd();
                        }
                        listeners.clear();
                    }
                }
            });
        }
        // Quitting is queued behind the notification; handler and thread are nulled on the
        // animation thread, so a stop call made before that runs posts another quit.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    handler.getLooper().quit();
                    handler = null;
                    thread = null;
                }
            });
        }
    }

    public interface AnimationListener {
        void onAnimationEnd();
    }

    public static final class ProgressTask implements Runnable {
        final FrameAnimator frameAnimator;
        final float value;

        public ProgressTask(FrameAnimator frameAnimator, float value) {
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

    /**
     * Notifies listeners but, unlike stop, keeps them registered and leaves mode and stopped
     * unchanged.
     */
    public static final class EndTask implements Runnable {
        final FrameAnimator frameAnimator;

        public EndTask(FrameAnimator frameAnimator) {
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

    public static final class RestartTask implements Runnable {
        final FrameAnimator frameAnimator;
        public RestartTask(FrameAnimator frameAnimator) {
            this.frameAnimator = frameAnimator;
        }
        @Override
        public final void run() {
            // The reset runs only when at least one listener is registered; with none, stopped,
            // progress and mode stay as they were.
            if (frameAnimator.listeners != null && !frameAnimator.listeners.isEmpty()) {
                for (FrameAnimator.AnimationListener listener : frameAnimator.listeners) {
                }
                frameAnimator.progress = 0;
                frameAnimator.stopped = false;
                // Mode 1 is set here and mode 0 by stop; startTime restarts in wall-clock
                // milliseconds.
                frameAnimator.renderer.setMode(1);
                frameAnimator.startTime = System.currentTimeMillis();
            }
        }
    }
}
