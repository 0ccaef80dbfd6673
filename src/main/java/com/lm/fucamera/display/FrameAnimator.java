package com.lm.fucamera.display;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.List;

/**
 * Listeners are called on the animator's own "animation" handler thread, not on the caller's
 * thread.
 */
public final class FrameAnimator {
    public long startTime = 0;
    public int progress = 0;
    public Renderer renderer;
    public Interpolator mInterpolator = new AccelerateInterpolator();
    HandlerThread thread;
    public Handler handler;
    public boolean stopped = false;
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
            // Posted before the looper quit, so the end callbacks run first; clearing afterwards
            // makes each listener fire once.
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
        if (handler != null) {
            // Quitting from a posted task lets earlier queued work finish first; handler and
            // thread are then dropped on the animation thread itself.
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
}
