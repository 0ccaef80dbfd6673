/*
 * Shows an animated focus ring centred on a point passed to showAt, driven by a chain of four
 * ValueAnimators. showAt resets the state, then starts the ring animator and the fade-in animator
 * together. When the ring animator ends it starts the colour pulse, and when the pulse ends it
 * starts the fade-out, whose end hides the ring. Every animator writes into the shared radius,
 * centre and two paints and then invalidates, and onDraw paints the ring from those fields while
 * isShowing is true.
 */
package com.sollanor.fuport.core.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.facade.R;
import com.lm.components.utils.DisplayUtils;

/**
 * 对焦圆圈
 */
public class CameraFocusView extends View {
    float STROKE_WIDTH = DisplayUtils.dpToPx(1.25f);
    /**
     * Radius bounds in pixels: each ring animation shrinks from maxRadius down to minRadius.
     */
    int minRadius = DisplayUtils.dpToPx(27);
    int maxRadius = DisplayUtils.dpToPx(76);

    float currentRadius;

    Paint circlePaint;
    Paint gradientPaint;

    /**
     * Set true by showAt and false only when the fade-out ends; onDraw draws nothing while it is
     * false.
     */
    boolean isShowing;

    float currentStrokeWidth = STROKE_WIDTH;

    int translucentColor, primaryColor, secondaryColor, shadowColor;

    // 环形放缩动画
    ValueAnimator ringAnimator;
    ValueAnimator fadeInAnimator;
    ValueAnimator colorAnimator;
    ValueAnimator fadeOutAnimator;

    float focusX, focusY;

    RadialGradient radialGradient;
    float[] gradientStops;
    int[] gradientColors;

    public CameraFocusView(Context context) {
        super(context);

        init(context);
    }

    public CameraFocusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public CameraFocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * The listener fields are declared further down, but Java runs all field initializers before
     * any constructor body, so they are already non-null when they are attached here.
     */
    private void init(Context context) {
        translucentColor = ContextCompat.getColor(context, R.color.translucent_white);
        primaryColor = ContextCompat.getColor(context, R.color.white_ninety_percent);
        secondaryColor = ContextCompat.getColor(context, R.color.white_seventy_percent);
        shadowColor = ContextCompat.getColor(context, R.color.black_twenty_five_percent);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(currentStrokeWidth);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(primaryColor);

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.STROKE);
        // The shadow stroke is half a dp wider than the main stroke, so it shows around it. The
        // /2f keeps the fraction that integer division would drop, e.g. 3 px per dp adds 1.5 px.
        gradientPaint.setStrokeWidth(currentStrokeWidth + DisplayUtils.dpToPx(1) / 2f);
        gradientPaint.setAntiAlias(true);
        // The edge colour holds out to 40% of the gradient radius and blends to translucentColor
        // at the full radius.
        gradientStops = new float[]{0.4f, 1.0f};

        // A single value makes the animator run from 0 to 1. Timeline: the ring takes 0–360 ms and
        // the fade-in 40–200 ms; the pulse then runs 400 ms, then the fade-out another 400 ms.
        ringAnimator = ValueAnimator.ofFloat(1f);
        ringAnimator.setDuration(360);
        ringAnimator.addUpdateListener(radiusUpdateListener);
        ringAnimator.addListener(ringEndListener);

        fadeInAnimator = ValueAnimator.ofFloat(1f);
        fadeInAnimator.setDuration(160);
        fadeInAnimator.setStartDelay(40);
        fadeInAnimator.addUpdateListener(fadeInUpdateListener);

        colorAnimator = ValueAnimator.ofFloat(1f);
        colorAnimator.setDuration(400);
        colorAnimator.addUpdateListener(colorUpdateListener);
        colorAnimator.addListener(colorEndListener);

        fadeOutAnimator = ValueAnimator.ofFloat(1f);
        fadeOutAnimator.setDuration(400);
        fadeOutAnimator.addUpdateListener(fadeOutUpdateListener);
        fadeOutAnimator.addListener(fadeOutEndListener);
    }

    /**
     * cancel() on a started animator also fires onAnimationEnd, so cancelling the ring starts the
     * colour animator, and so on down the chain. The cancels are in chain order so that each
     * follow-up started this way is cancelled by the next line.
     */
    private void reset() {
        ringAnimator.cancel();
        fadeInAnimator.cancel();
        colorAnimator.cancel();
        fadeOutAnimator.cancel();

        // The fade-out end listener sets alpha to 0, and setColor here restores a full colour with
        // its alpha. Clearing the shader keeps the shadow ring undrawn until the first fade-in
        // update.
        currentRadius = minRadius;
        circlePaint.setColor(translucentColor);
        gradientPaint.setShader(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shadow ring is drawn first so the main circle sits on top. Both use radius plus half
        // the stroke, so the inner edge of the stroke stays at currentRadius.
        if (isShowing) {
            if (gradientPaint.getShader() != null) {
                canvas.drawCircle(focusX, focusY, currentRadius + currentStrokeWidth / 2, gradientPaint);
            }
            canvas.drawCircle(focusX, focusY, currentRadius + currentStrokeWidth / 2, circlePaint);
        }
    }

    public final void showAt(float x, float y) {
        reset();

        focusX = x;
        focusY = y;
        if (ringAnimator != null && fadeInAnimator != null) {
            // Set after reset(), because the cancels in reset can run the fade-out end listener,
            // which clears isShowing.
            isShowing = true;
            ringAnimator.start();
            fadeInAnimator.start();
        }
    }

    /**
     * The RadialGradient is fixed to absolute centre and radius values, so it is rebuilt on every
     * call to follow the changing radius. animValue is the blend fraction for both the circle
     * colour and the shadow's inner colour.
     */
    final void updateGradient(int centerStartColor, int centerEndColor, int edgeStartColor, int edgeEndColor, float animValue) {
        circlePaint.setColor(ScreenInfo.blendColors(
                centerStartColor, centerEndColor, animValue));
        gradientColors = new int[]{
                ScreenInfo.blendColors(
                        edgeStartColor, edgeEndColor, animValue),
                translucentColor
        };
        radialGradient = new RadialGradient(focusX, focusY,
                currentRadius + currentStrokeWidth / 2,
                gradientColors, gradientStops, Shader.TileMode.MIRROR);
        gradientPaint.setShader(radialGradient);
        invalidate();
    }

    ValueAnimator.AnimatorUpdateListener radiusUpdateListener = animation -> {
        if (circlePaint == null) {
            return;
        }
        float v = (Float) animation.getAnimatedValue();

        // v=0 gives maxRadius (76 dp) and v=1 gives minRadius (27 dp); v=0.5 gives 76 − 49 × 0.5 =
        // 51.5 dp.
        currentRadius = maxRadius - (maxRadius - minRadius) * v;

        invalidate();
    };

    ValueAnimator.AnimatorUpdateListener fadeInUpdateListener = animation -> {
        if (circlePaint == null) {
            return;
        }
        float v = (Float) animation.getAnimatedValue();

        // The circle fades from translucent to primary while the shadow colour stays constant.
        updateGradient(translucentColor, primaryColor,
                shadowColor, shadowColor, v);
    };

    AnimatorListenerAdapter ringEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            if (colorAnimator != null) {
                colorAnimator.start();
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener colorUpdateListener = animation -> {
        if (circlePaint == null) {
            return;
        }
        float v = (Float) animation.getAnimatedValue();
        int c;
        // The two halves form a round trip: v=0.25 is halfway from primary to secondary, v=0.75 is
        // halfway back, and v=1 ends on primary.
        if (v < 0.5f) {
            c = ScreenInfo.blendColors(primaryColor, secondaryColor, v * 2);
        } else {
            c = ScreenInfo.blendColors(secondaryColor, primaryColor, (v - 0.5f) * 2);
        }
        circlePaint.setColor(c);
        invalidate();
    };

    AnimatorListenerAdapter colorEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            if (fadeOutAnimator != null) {
                fadeOutAnimator.start();
            }
        }
    };

    ValueAnimator.AnimatorUpdateListener fadeOutUpdateListener = animation -> {
        if (circlePaint == null) {
            return;
        }
        float v = (Float) animation.getAnimatedValue();

        // Both the circle and the shadow fade toward translucentColor.
        updateGradient(primaryColor, translucentColor,
                shadowColor, translucentColor, v);
    };

    AnimatorListenerAdapter fadeOutEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            if (circlePaint == null) {
                return;
            }
            // Hides the ring; the next showAt restores the colour through reset().
            circlePaint.setAlpha(0);
            isShowing = false;
            invalidate();
        }
    };
}
