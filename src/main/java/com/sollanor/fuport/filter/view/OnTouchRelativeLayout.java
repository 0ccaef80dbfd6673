/*
 * Gives its touch listener the first look at every event that reaches the layout, including events
 * headed for a child. A listener that returns true consumes the event, and the normal dispatch
 * never runs.
 */
package com.sollanor.fuport.filter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose touch listener sees every touch of the item, before its children do.
 */
public class OnTouchRelativeLayout extends RelativeLayout {

    private OnTouchListener touchListener;

    public OnTouchRelativeLayout(Context context) {
        this(context, null);
    }

    public OnTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Kept here so dispatchTouchEvent can call the listener directly. The platform copy is
        // still set, so an event the listener declines and no child takes can reach it again
        // through the layout's own onTouch path.
        this.touchListener = listener;
        super.setOnTouchListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A disabled layout skips the listener and dispatches normally.
        if (touchListener != null && isEnabled() && touchListener.onTouch(this, event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
