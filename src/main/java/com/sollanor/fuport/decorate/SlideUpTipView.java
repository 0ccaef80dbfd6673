/*
 * Frame layout for a tip that sends every touch through a GestureDetector. A single tap goes to
 * the listener stored by setOnClickListener, and a steep upward fling hides the view while
 * cancelable is set. hide removes any pending hideRunnable from the main-thread handler, sets the
 * view GONE and plays the out animation. setOnClickListener is overridden to store the listener
 * instead of passing it to View, so taps arrive only through the gesture path.
 */
package com.sollanor.fuport.decorate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.uimodule.R;

public class SlideUpTipView extends FrameLayout {


    public interface DismissListener{
    }

    /**
     * Degrees above horizontal that a fling must exceed to dismiss the tip.
     */
    int flingAngleLimit =30;
    boolean cancelable=true;

    DismissListener dismissListener;
    GestureDetector gestureDetector;
    Handler mUiHandler;
    View.OnClickListener mOnClickListener;
    public SlideUpTipView(@NonNull Context context) {
        this(context,null);
    }

    public SlideUpTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SlideUpTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector=new GestureDetector(context,gestureListener);
        mUiHandler=new Handler(Looper.getMainLooper());
    }


    Runnable hideRunnable=new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    GestureDetector.OnGestureListener gestureListener=new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false does not end the gesture stream, because onTouchEvent returns true
            // on its own.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mOnClickListener !=null){
                mOnClickListener.onClick(SlideUpTipView.this);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (cancelable){
                float margin_x = e2.getX() - e1.getX();
                float margin_y = e2.getY() - e1.getY();
                // atan2 of the absolute deltas gives 0 to 90 degrees from horizontal. For example,
                // dx 30 and dy -60 give about 63.4, which is above 30, so the fling hides the tip.
                // dx 30 and dy -10 give about 18.4, so that fling is ignored.
                double angle=Math.abs((float) Math.toDegrees(Math.atan2(Math.abs(margin_y), Math.abs(margin_x))));
                // an upward fling steeper than the angle limit dismisses the tip
                if (margin_y<0&&angle>flingAngleLimit){
                    mUiHandler.removeCallbacks(hideRunnable);
                    hide();
                    return true;
                }
            }
            return false;
        }
    };

    public void setOnDismissListener(DismissListener dismissListener){
        this.dismissListener=dismissListener;
    }

    public final void hide(){
        // Removing the post first keeps a queued hideRunnable from running hide a second time.
        mUiHandler.removeCallbacks(hideRunnable);
        setVisibility(GONE);
        startAnimation(hideAnimation);
    }

    public void setCancelAble(boolean cancelAble){
        this.cancelable=cancelAble;
    }

    /**
     * Field initialisers run after the FrameLayout super constructor, so getContext() already
     * returns the context here.
     */
    Animation showAnimation=AnimationUtils.loadAnimation(getContext(),R.anim.anim_tips_popup_in);
    Animation hideAnimation=AnimationUtils.loadAnimation(getContext(),R.anim.anim_tips_popup_out);
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always claims the event, whatever the detector returns, so the view keeps receiving the
        // move and up events the detector needs.
        return true;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Not forwarded to super, so View neither holds this listener nor handles the click
        // itself; clicks arrive only through onSingleTapUp.
        this.mOnClickListener=l;
    }
}
