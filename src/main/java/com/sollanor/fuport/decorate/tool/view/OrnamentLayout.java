/*
 * A RelativeLayout that accepts touches only while touchAble is true and a screen-click listener
 * is set, and then passes them to a GestureDetector with single-tap and double-tap callbacks. The
 * detector claims each gesture on down. Confirmed single taps and double taps count as handled
 * only when the listener is present. Scrolls, flings and long presses are left unhandled.
 */
package com.sollanor.fuport.decorate.tool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class OrnamentLayout extends RelativeLayout {
    boolean touchAble = true;

    public void setTouchAble(boolean canTouch) {
        touchAble = canTouch;
    }

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        // Returning true makes the detector report the down as handled, so this view keeps getting
        // the rest of the gesture's events.
        public final boolean onDown(MotionEvent event) {
            return true;
        }

        public final void onShowPress(MotionEvent event) {
        }

        public final boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
            return false;
        }

        public final void onLongPress(MotionEvent event) {
        }

        public final boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
            return false;
        }

        public final boolean onSingleTapUp(MotionEvent event) {
            return false;
        }
    };

    GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        public final boolean onSingleTapConfirmed(MotionEvent event) {
            return clickListener != null;
        }

        public final boolean onDoubleTap(MotionEvent event) {
            return clickListener != null;
        }

        public final boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If either condition fails, the method returns false and the event is left to other
        // views.
        if (!this.touchAble || this.clickListener == null) {
            return false;
        }
        return this.gestureDetector.onTouchEvent(ev);
    }


    OnScreenClickListener clickListener;

    public void setOnClkScreen(OnScreenClickListener listener) {
        this.clickListener = listener;
    }

    GestureDetector gestureDetector;

    public OrnamentLayout(Context context, AttributeSet set) {
        super(context, set);
        // Field initializers run before this constructor body, so both listeners already exist
        // when the detector is built.
        this.gestureDetector = new GestureDetector(context, this.gestureListener);
        this.gestureDetector.setOnDoubleTapListener(this.doubleTapListener);
    }


    public interface OnScreenClickListener {
    }
}
