/*
 * Gives touch feedback by scaling itself up while pressed and back to 1 on release, cancel or
 * outside touch. It then hands every event to a GestureDetector, whose listener turns single taps
 * and long presses into GestureCallback calls. The press scale comes from the pressScale styled
 * attribute and defaults to 1.2. The detector is built in onAttachedToWindow, so touches are
 * expected only after the view is attached, and visibility changes are forwarded to an optional
 * listener.
 */
package com.sollanor.fuport.effect.panel.recommend;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sollanor.fuport.libeffect.R;
import com.sollanor.fuport.uimodule.view.EffectsButton;

/**
 * 按压时缩放，并将单击和长按回调给 GestureCallback
 */
public class EffectsLayout extends RelativeLayout {
    GestureDetector gestureDetector;
    GestureCallback gestureCallback;
    float defaultPressScale = 1.2f;
    float pressScale;
    EffectsButton.VisibilityListener visibilityListener = null;

    public EffectsLayout(Context context) {
        this(context, null);
    }

    public EffectsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The styled attribute is read once at construction, and the TypedArray is recycled
        // straight away because nothing else reads it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EffectsLayout, defStyleAttr, 0);
        pressScale = ta.getFloat(R.styleable.EffectsLayout_pressScale,defaultPressScale);
        ta.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The null check keeps a single detector across repeated attach and detach cycles instead
        // of building a new one each time.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), gestureListener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is compared without masking, so only plain action codes match these cases.
        // Example: with the default 1.2, ACTION_DOWN grows the view to 120% in 50 ms and ACTION_UP
        // returns it to 100%.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.animate()
                        .scaleX(pressScale)
                        .scaleY(pressScale)
                        .setDuration(50)
                        .setListener(null)
                        .start();
                break;
            case MotionEvent.ACTION_UP:
                resetScale();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetScale();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                resetScale();
                break;
            default:
                break;
        }

        gestureDetector.onTouchEvent(event);
        // Returning true for every event claims the whole gesture, so this view keeps receiving
        // the move and up events the detector needs to recognise taps and long presses.
        return true;
    }

    private void resetScale() {
        this.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(50)
                .setListener(null)
                .start();
    }

    GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // This false result does not stop detection, because onTouchEvent feeds the detector
            // every event regardless.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (gestureCallback != null) {
                gestureCallback.onSingleTap();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (gestureCallback != null) {
                gestureCallback.onLongPress2();
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    public interface GestureCallback {
        boolean onSingleTap();

        void onLongPress2();
    }

    public void setGestureLsn(GestureCallback lsn) {
        gestureCallback = lsn;
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Clears any pending view animation when the layout stops being visible, then passes every
        // change to the listener, including a change back to VISIBLE.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            clearAnimation();
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityStateChanged(visibility);
        }
    }

    public void setOnVisibilityChanged(EffectsButton.VisibilityListener listener) {
        visibilityListener = listener;
    }
}
