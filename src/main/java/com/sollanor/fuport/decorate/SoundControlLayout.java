/*
 * Volume overlay that wraps a SoundControlView bar and an icon inflated from layout_sound_control.
 * It starts fully transparent. Each volumeUp or volumeDown call makes it opaque, slides it in if
 * no show cycle is running, changes the bar's volume, swaps the icon between the mute and sound
 * drawables, and posts a fade out one second later. A new press within that second cancels the
 * pending fade, so the overlay stays up while presses keep coming. The animating flag is cleared
 * only by the fade out's end callback.
 */
package com.sollanor.fuport.decorate;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.libdecorate.R;

public class SoundControlLayout extends FrameLayout {

    private ImageView soundIcon;
    private SoundControlView soundControlView;
    Animation fadeOutAnimation;
    Animation slideInAnimation;
    Handler mUiHandler;
    SoundControlListener controlListener;

    public interface SoundControlListener{
    }


    public SoundControlLayout(@NonNull Context context) {
        this(context,null);
    }

    public SoundControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SoundControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children to this FrameLayout, so the
        // lookups below search inside it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_sound_control,this);

        soundIcon = view.findViewById(R.id.iv_sound_control);

        soundControlView = view.findViewById(R.id.view_sound_control);

        fadeOutAnimation = AnimationUtils.loadAnimation(context,R.anim.fadeout);
        fadeOutAnimation.setDuration(300);
        // Fill-after keeps the faded state after the animation ends, so the overlay stays
        // invisible until resetAnimations clears it and restores alpha.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(animationListener);

        slideInAnimation = AnimationUtils.loadAnimation(context,R.anim.activity_anim_top_in);
        slideInAnimation.setDuration(320);

        mUiHandler = new Handler(Looper.getMainLooper());

        // Invisible until the first volume change.
        setAlpha(0.0f);
    }

    public void setISoundControl(SoundControlListener listener){
        this.controlListener=listener;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void volumeUp(){
        resetAnimations();
        soundControlView.volumeUp();
        soundIcon.setImageResource(soundControlView.isMuted()?R.drawable.camera_ic_mute:R.drawable.camera_ic_sound);
        // One second. resetAnimations removes any earlier post first, so only one fade is queued
        // at a time.
        mUiHandler.postDelayed(fadeOutRunnable,1_000);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void volumeDown(){
        resetAnimations();
        soundControlView.volumeDown();
        soundIcon.setImageResource(soundControlView.isMuted()?R.drawable.camera_ic_mute:R.drawable.camera_ic_sound);
        mUiHandler.postDelayed(fadeOutRunnable,1_000);
    }

    // shows the layout again and cancels any pending fade out
    private void resetAnimations(){
        // Detaching the listener before clearAnimation means clearing an unfinished fade cannot
        // run its end callback and reset animating.
        fadeOutAnimation.setAnimationListener(null);
        clearAnimation();
        mUiHandler.removeCallbacks(fadeOutRunnable);
        setAlpha(1.0f);
        // animating stays true from the first slide-in until a fade out finishes, so repeated
        // presses slide in only once per show.
        if (!animating){
            startAnimation(slideInAnimation);
            animating=true;
        }
    }
    Runnable fadeOutRunnable=new Runnable() {
        @Override
        public void run() {
            // Reattached here because resetAnimations removed it.
            fadeOutAnimation.setAnimationListener(animationListener);
            startAnimation(fadeOutAnimation);
        }
    };

    boolean animating;
    Animation.AnimationListener animationListener=new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the queued fade so it does not start after the view has left the window.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(fadeOutRunnable);
        }
        super.onDetachedFromWindow();
    }
}
