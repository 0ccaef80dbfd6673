/*
 * Feeds every touch to a ScaleGestureDetector and a GestureDetector before children see it, then
 * claims the event. This keeps the rest of the touch sequence coming here whether or not a child
 * takes it. Detector callbacks become GestureCallback calls, and longPressed pairs each long press
 * with a release on the next up or cancel. setInterceptEvent turns all of this off.
 */
package com.lemon.faceu.plugin.camera.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * The empty area over a preview: turns touches into taps, double taps, long presses (with their
 * release), horizontal swipes and pinch steps for its callback, also over the children that take
 * them. While the event is intercepted, touches make no gestures.
 */
public class GestureBgLayout extends RelativeLayout {

    public interface GestureCallback {
        boolean onSingleTap(MotionEvent event);

        void onDoubleTap2(MotionEvent event);

        void onScaleChanged(float scale);

        void onLongPress();

        void onLongPressRelease();

        void onSwipeLeft();

        void onSwipeRight();
    }

    GestureCallback callback;
    boolean intercepted;
    boolean longPressed;
    final GestureDetector gestureDetector;
    final ScaleGestureDetector scaleDetector;

    public GestureBgLayout(Context context) {
        this(context, null);
    }

    public GestureBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // GestureDetector confirms a single tap only after the double-tap timeout passes
                // with no second tap, so a double tap never also reports here.
                return callback != null && callback.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (callback != null) {
                    callback.onDoubleTap2(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Set before the callback so that the later up or cancel knows to report a
                // release.
                longPressed = true;
                if (callback != null) {
                    callback.onLongPress();
                }
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // Only a fling more sideways than upright is a swipe.
                if (callback == null || down == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // Negative x velocity means leftward. For example, velocityX -1200 with velocityY
                // 300 is a left swipe, while 500 with -800 is too upright and returns false.
                if (velocityX < 0) {
                    callback.onSwipeLeft();
                } else {
                    callback.onSwipeRight();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (callback != null) {
                    // The factor is relative to the previous scale event, so callers get per-step
                    // ratios such as 1.05, not a running total.
                    callback.onScaleChanged(detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    public void setGestureLsn(GestureCallback callback) {
        this.callback = callback;
    }

    public void setInterceptEvent(boolean intercept) {
        this.intercepted = intercept;
    }

    /** Touches that a child takes (the camera page's touch-effect layer) make gestures here too. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (intercepted) {
            // Intercepted: ordinary dispatch with no gestures, and the children's answer is
            // returned.
            return super.dispatchTouchEvent(event);
        }
        handleGestures(event);
        // The children's result is ignored; returning true keeps this layout receiving the rest of
        // the touch sequence.
        super.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When intercepted, returning false leaves touches unclaimed by this layout.
        return !intercepted;
    }

    private void handleGestures(MotionEvent event) {
        int action = event.getActionMasked();
        // The release is reported before the detectors see the up, and longPressed is cleared so
        // the release fires once per press.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && longPressed) {
            longPressed = false;
            if (callback != null) {
                callback.onLongPressRelease();
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
    }
}
