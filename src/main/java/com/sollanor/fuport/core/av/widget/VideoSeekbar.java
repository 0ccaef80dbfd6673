/*
 * A seek bar that can refuse touch input. When seekable is false every touch event is reported as
 * not handled. When true, touches go to AppCompatSeekBar, but any exception thrown while handling
 * one is caught and the event is reported as not handled.
 */
package com.sollanor.fuport.core.av.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VideoSeekbar extends AppCompatSeekBar {
    /**
     * Starts true, so the bar accepts drags until setSeekable(false) is called.
     */
    boolean seekable = true;

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    public VideoSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSeekbar(Context context) {
        super(context);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (seekable) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        } else
            return false;
    }
}
