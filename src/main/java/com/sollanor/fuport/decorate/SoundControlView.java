/*
 * Thin horizontal bar that shows and changes the music stream volume in 16 levels. The constructor
 * reads the stream's maximum and current volume from AudioManager and derives a starting level.
 * After the first layout it sizes the filled part from that level. volumeUp and volumeDown move
 * one level, convert it back to a stream volume with levelToVolume, set the stream, and animate
 * the filled width from the old level to the new one. updateRects turns viewWidth and
 * progressWidth into the two rectangles that onDraw paints, with the filled one drawn over the
 * background.
 */
package com.sollanor.fuport.decorate;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sollanor.fuport.uimodule.R;
import com.lm.components.utils.DisplayUtils;

public class SoundControlView extends View {

    /**
     * Height of the bar and of the view itself, which onMeasure enforces.
     */
    static final int BAR_HEIGHT = DisplayUtils.dpToPx(2f);
    final String TAG="SoundControlView";

    AudioManager mAudioManager;

    int minVolume;
    int mMaxVolume;
    int nowVolume;
    /**
     * Stream volume units per level, which can be fractional; for example, a maximum of 15 gives
     * 0.9375.
     */
    float volumeStep;
    int volumeLevel;

    int viewWidth;
    int progressWidth;
    Paint progressPaint;
    Paint backgroundPaint;

    RectF progressRect;
    RectF backgroundRect;


    ValueAnimator volumeAnimator;


    public SoundControlView(Context context) {
        this(context,null);
    }

    public SoundControlView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet,0);
    }
    public SoundControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mAudioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        progressPaint = new Paint();
        progressPaint.setColor(ContextCompat.getColor(context,R.color.app_color));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#1B303333"));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        if (mAudioManager != null) {
            try {
                mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                nowVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                minVolume = 0;

                // the volume range is split into 16 levels
                volumeStep = mMaxVolume/16f;


                // For example, with a maximum of 15 and a current volume of 7, step 0.9375 gives 7
                // / 0.9375 = 7.47, which truncates to level 7.
                int tempLevel = (int) (nowVolume/volumeStep);

                // The level is capped at 16, and a zero volume gives level 0.
                volumeLevel = tempLevel>=16?16:nowVolume>0?tempLevel:0;

            }catch (Exception e) {
            }
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the starting width is derived once, after the
                // first layout.
                if (getViewTreeObserver().isAlive()) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                viewWidth=getWidth();

                float step = viewWidth/16f;
                // The cast truncates the per-level width to whole pixels before multiplying, and
                // level 16 uses the full width so the bar ends flush. For example, width 300 gives
                // a step of 18.75, truncated to 18, so level 7 is 126 pixels wide.
                progressWidth = volumeLevel==16?viewWidth:(int) step*volumeLevel;

                updateRects();
            }
        });
    }

    void updateRects(){
        if (backgroundRect == null) {
            backgroundRect = new RectF();
        }
        // The rects are created once and reset on every update, and invalidate schedules onDraw to
        // paint them.
        backgroundRect.set(0,0,viewWidth,BAR_HEIGHT);
        if (progressRect == null) {
            progressRect = new RectF();
        }
        progressRect.set(0,0,progressWidth,BAR_HEIGHT);
        invalidate();
    }

    private int levelToVolume(int level) {
        float v = volumeStep*level;

        // A volume between 0 and 1 rounds up to 1, so the first level above mute is audible; for
        // example, step 0.9375 at level 1 gives 1 rather than 0. Larger values are truncated, then
        // the result is clamped between minVolume and mMaxVolume.
        int volume = ( (v>0f && v<1f) ?1:(int) v);

        if (volume>=mMaxVolume){
            return mMaxVolume;
        }else if (volume <= minVolume) {
            return minVolume;
        }
        return volume;
    }

    public final void volumeUp(){
        // At the top level this returns without touching the stream or the animation.
        if (volumeLevel==16) return;
        volumeLevel++;
        volumeLevel = volumeLevel>=16?16:volumeLevel;

        nowVolume = levelToVolume(volumeLevel);
        // Flags 0 sets the volume without asking the system to show its own volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,nowVolume,0);

        float step =viewWidth/16f;
        int progressEnd = volumeLevel==16?viewWidth:(int) step*volumeLevel;

        // Animates from the previous level's width; for example, width 300 and level 6 to 7
        // animates from 108 to 126.
        animateProgress((int) step * (volumeLevel-1),progressEnd);
    }

    public final void volumeDown(){
        if (volumeLevel==0) return;
        volumeLevel--;
        volumeLevel = volumeLevel<=0?0:volumeLevel;
        nowVolume = levelToVolume(volumeLevel);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,nowVolume,0);

        float step =viewWidth/16f;

        // The start is the old level's width, or the full width when leaving level 16; for
        // example, width 300 and level 16 to 15 animates from 300 down to 270.
        animateProgress(volumeLevel+1 == 16? viewWidth:(int) step*(volumeLevel+1),(int) step*volumeLevel);
    }
    public final boolean isMuted(){
        // Reports muted only when the volume last read or set equals minVolume, which is 0.
        return nowVolume == minVolume;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundRect != null && backgroundPaint != null) {
            canvas.drawRect(backgroundRect, backgroundPaint);
        }
        if (progressRect != null && progressPaint != null) {
            canvas.drawRect(progressRect, progressPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always BAR_HEIGHT, whatever the parent asks. The width is the spec size and is
        // recorded here, so volume changes made before the first layout callback still have a
        // width.
        viewWidth=MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),BAR_HEIGHT);
    }

    private void animateProgress(int animStart,int animEnd) {
        // One animator is built lazily and then reused. A later call cancels a running animation
        // and restarts from the new start, so rapid presses jump to the new range rather than
        // queue.
        if (volumeAnimator == null) {
            volumeAnimator = ObjectAnimator.ofInt(animStart, animEnd);
            volumeAnimator.setDuration(100);
            volumeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes progressWidth and rebuilds the rects, which invalidates
                    // the view.
                    progressWidth = (int) animation.getAnimatedValue();
                    updateRects();
                }
            });
        }else{
            volumeAnimator.cancel();
            volumeAnimator.setIntValues(animStart,animEnd);
        }
        volumeAnimator.start();
    }
}
