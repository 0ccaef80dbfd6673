/*
 * Button that shrinks to 0.9 while pressed and springs back with an overshoot on release. Taps are
 * reported through EffectButtonClickListener.onClick2. Touch handling tracks whether the finger
 * left the bounds during a press; if it did, the release plays back without a click. The scale
 * animations are built lazily on the first touch and reused, and hiding the view clears any
 * running or held animation.
 */
package com.sollanor.fuport.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatButton;

import com.sollanor.fuport.uimodule.anim.EaseInterpolators;

public class EffectsButton extends AppCompatButton {
    static String TAG = "EffectsButton";

    ScaleAnimation pressAnimation = null;
    ScaleAnimation releaseAnimation = null;
    ScaleAnimation cancelAnimation = null;
    EffectButtonClickListener clickListener = null;
    VisibilityListener visibilityListener = null;
    boolean pressCancelled;
    boolean clickable = true;
    private final float pressedScale = 0.9f;
    int[] location = new int[2];

    /**
     * Stores only this class's flag and does not call super, so View's own clickable state is
     * unchanged. When the flag is false, onTouchEvent declines events after the superclass has
     * seen them.
     */
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public interface EffectButtonClickListener {
        void onClick2();
    }

    public interface VisibilityListener {
        void onVisibilityStateChanged(int visibility);
    }

    public EffectsButton(Context context) {
        this(context, null);
    }

    public EffectsButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);

    }

    public EffectsButton(Context context, AttributeSet attributeSet, int type) {
        super(context, attributeSet, type);
        setGravity(Gravity.CENTER);
    }

    public void setOnClickEffectButtonListener(EffectButtonClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles each event first, so a listener set with setOnClickListener can
        // still fire besides onClick2.
        super.onTouchEvent(event);
        if (!this.isEnabled()) {
            // A disabled button consumes the touch without animating. With the flag off, false is
            // returned so the event goes on to the parents.
            return true;
        } else if (!clickable) {
            return false;
        }

        if (this.cancelAnimation == null) {
            // Cancel and release share one configuration but are separate instances.
            this.cancelAnimation = createReleaseAnimation();
        }

        if (this.releaseAnimation == null) {
            this.releaseAnimation = createReleaseAnimation();
        }

        if (this.pressAnimation == null) {
            // The pivot at half the view's own size scales it about the center. fillAfter holds 0.9
            // until the next animation starts.
            this.pressAnimation = new ScaleAnimation(1.0F, pressedScale, 1.0F, pressedScale, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            this.pressAnimation.setDuration(10L);
            this.pressAnimation.setFillEnabled(true);
            this.pressAnimation.setFillBefore(false);
            this.pressAnimation.setFillAfter(true);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.clearAnimation();
            this.startAnimation(pressAnimation);
            pressCancelled = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.clearAnimation();
            // A press that slid out was already animated back on MOVE, so UP neither replays it
            // nor reports a click.
            if (!pressCancelled) {
                this.startAnimation(releaseAnimation);
                if (clickListener != null) {
                    clickListener.onClick2();
                }
            }

            pressCancelled = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.clearAnimation();
            this.startAnimation(this.cancelAnimation);
            pressCancelled = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !pressCancelled) {
            float x = event.getX();
            float y = event.getY();
            // True while the finger is inside the bounds, edges included. Once it is outside, the
            // press is cancelled and further moves are ignored until the next DOWN.
            boolean isCancel = 0.0F <= x && x <= (float) this.getWidth() && 0.0F <= y && y <= (float) this.getHeight();
            if (!isCancel) {
                pressCancelled = true;
                this.clearAnimation();
                this.startAnimation(this.cancelAnimation);
            }
        }

        // Once enabled and clickable, the button consumes every event, so it receives the whole
        // gesture.
        return true;
    }

    /**
     * Scales from 0.9 back to 1.0 over 250 ms with overshoot easing, and holds the end state.
     */
    private static ScaleAnimation createReleaseAnimation() {
        ScaleAnimation animation = new ScaleAnimation(0.9F, 1.0F, 0.9F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(250L);
        animation.setInterpolator(EaseInterpolators.easeOvershoot());
        animation.setFillEnabled(true);
        animation.setFillBefore(false);
        animation.setFillAfter(true);
        return animation;
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        // Clearing drops a held 0.9 scale, so the button reappears at full size.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            this.clearAnimation();
        }

        if (this.visibilityListener != null) {
            this.visibilityListener.onVisibilityStateChanged(visibility);
        }

    }

    public void setOnVisibilityChanged(VisibilityListener listener) {
        this.visibilityListener = listener;
    }
}
