/*
 * Draws a round status button that animates from a start icon, through a spinning processing icon
 * only when autoProcess is set, to a success or an error icon. Three value animators share one
 * update listener, which turns the animated value into radiusOffset, bitmapAlpha or rotateAngle
 * according to status and then invalidates. onDraw paints a filled circle and the state's icon
 * scaled into a square of radius mRadius minus radiusOffset. A shared end listener chains the
 * states: each finished animation picks the next status and starts its animator, until an end
 * state is reached. Touch handling uses a local clickable flag and listener.
 */
package com.sollanor.fuport.decorate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.sollanor.fuport.libdecorate.R;
import com.lm.components.log.Logger;
import com.lm.components.utils.BitmapUtils;

public class StatusCircleView extends View {
    /**
     * -1 until the first draw sets it to half the width.
     */
    private float center = -1;
    /**
     * -1 until the first draw, or until an animation frame that runs before it.
     */
    float mRadius = -1;
    /**
     * Degrees by which the processing icon is rotated, taken from the processing animator.
     */
    int rotateAngle;

    public interface StatusListener {
    }
    private boolean autoProcess;
    private RectF bounds;
    StatusListener statusListener;
    private View.OnClickListener mOnClickListener;
    private int startDuration;
    private int endDuration;
    private int processDuration;
    ValueAnimator startAnimator;
    ValueAnimator endAnimator;
    ValueAnimator processAnimator;
    /**
     * Shared by all three animators, so status decides how the current value is read.
     */
    ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (status == Stuas.start) {
                // The start animator ends at 1 - minAlpha. With minAlpha 0.5 the last frame gives
                // radiusOffset = mRadius * 0.5, which shrinks the icon to half its radius, and an
                // alpha of 127.
                float value =  (Float) animation.getAnimatedValue();
                fillPaint.setColor(Color.BLACK);
                //控制背景透明度
                int alpha = (int) (255 * (1 - value));
                // A frame that comes before the first draw falls back to the full width; onDraw
                // later resets mRadius to half, because it keys on center.
                if (mRadius < 0) {
                    mRadius = getWidth();
                }
                bitmapAlpha = alpha;
                radiusOffset  = (int) (mRadius * value);
            } else if (status == Stuas.processing) {
                float circularFlowValue =  (Float) animation.getAnimatedValue();
                // The linear 0 to 1 value maps to one full turn per cycle, so 0.25 gives 90
                // degrees.
                rotateAngle = (int) (circularFlowValue * 360);
            } else {
                float value =  (Float) animation.getAnimatedValue();
                // The end animator runs from minAlpha to 1; the clamp keeps the icon at least
                // minAlpha of full size.
                if (value < minAlpha) {
                    value = minAlpha;
                }
                // backgroundColor was switched to the normal or error color before this animator
                // started.
                fillPaint.setColor(backgroundColor);
                if (mRadius < 0) {
                    mRadius = getWidth();
                }
                // At value minAlpha 0.5 the icon is inset by half the radius, and at 1 it fills
                // the circle.
                radiusOffset  = (int) (mRadius * (1 - value));
            }
            invalidate();

        }
    };

    AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // End states are final: only the running flag is cleared, and no further animation
            // starts.
            if (status == Stuas.endErr || status == Stuas.endSus) {
                mRunning = false;
                if (statusListener != null) {

                }
            } else {
                // After start this is processing only when autoProcess is set; otherwise, and
                // after processing, it is the end state that isSucceed selects.
                status = getNextStatus();
                if (status == Stuas.processing) {
                    if (processAnimator != null) {
                        // Repeats forever, so its end callback comes only when the animation is
                        // ended or cancelled.
                        processAnimator.start();
                    }
                } else if (status == Stuas.endErr || status == Stuas.endSus) {
                    //把背景颜色置为相应的背景颜色
                    if (isSucceed) {
                        // The color is chosen before endAnimator starts, so its first frame
                        // already paints with it.
                        backgroundColor = normalColor;
                    } else {
                        backgroundColor = errorColor;
                    }
                    if (endAnimator != null) {
                        endAnimator.start();
                    }

                }
            }
        }
    };

    Paint fillPaint = null;
    Paint strokePaint = null;
    boolean isSucceed;
    boolean mRunning = false;
    private Bitmap startBitmap = null;
    private Bitmap errorBitmap = null;
    private Bitmap successBitmap = null;
    private Bitmap processingBitmap = null;
    private PaintFlagsDrawFilter drawFilter = null;
    /**
     * States in their playing order: start, optional processing, then one of the two end states.
     */
    enum Stuas
    {
        start,
        processing,
        endErr,
        endSus,
    }
    Stuas status = Stuas.start;
    /**
     * Pixels taken off mRadius for the icon's bounds in the start and end states.
     */
    int radiusOffset = 0;
    private boolean clickable = true;
    /**
     * Used as the background circle's alpha in the processing state; it is last set by the start
     * animation.
     */
    int bitmapAlpha = 0;
    int backgroundColor;
    int normalColor;
    int errorColor;
    /**
     * Read from attributes with a default of 0.5; the start animator ends at 1 - minAlpha and the
     * end animator begins at minAlpha.
     */
    float minAlpha;
    float normalAlpha = 1.0f;
    /**
     * View alpha while a finger is down; normalAlpha restores it on up or cancel.
     */
    float pressedAlpha = 0.5f;

    public StatusCircleView(Context context) {
        this(context, null);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only this local flag changes; View's own clickable state is left as it was.
        this.clickable = clickable;
    }

    @Override
    public boolean isClickable() {
        return clickable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes touches but reacts to none of them.
        if (!isEnabled()) {
            return true;
        }
        if (clickable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setAlpha(pressedAlpha);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setAlpha(normalAlpha);
                    break;
                // The click fires on every ACTION_UP, with no check of where the finger was
                // lifted.
                case MotionEvent.ACTION_UP:
                    setAlpha(normalAlpha);
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(this);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
        // When not clickable, returning false leaves the touch to other handlers.
        return false;
    }

    public StatusCircleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StatusCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Drawables left unset here keep their bitmap null, and onDraw later loads a built-in
        // default for it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusCircleView, defStyleAttr, 0);
        try {
            Drawable startResource = a.getDrawable(R.styleable.StatusCircleView_imageStartResource);
            if (startResource != null) {
                startBitmap = BitmapUtils.drawableToBitmap(startResource);
            }
            Drawable processResource = a.getDrawable(R.styleable.StatusCircleView_imageProccessingResource);
            if (processResource != null) {
                processingBitmap = BitmapUtils.drawableToBitmap(processResource);
            }
            Drawable errorResource = a.getDrawable(R.styleable.StatusCircleView_imageEndErrorResource);
            if (errorResource != null) {
                errorBitmap = BitmapUtils.drawableToBitmap(errorResource);
            }
            Drawable successResource = a.getDrawable(R.styleable.StatusCircleView_imageEndSuccessResource);
            if (successResource != null) {
                successBitmap = BitmapUtils.drawableToBitmap(successResource);
            }
            normalColor = a.getColor(R.styleable.StatusCircleView_normalBackgroundColor, getResources().getColor(R.color.app_color));
            errorColor = a.getColor(R.styleable.StatusCircleView_errorBackgroundColor, getResources().getColor(R.color.app_loading_error));
            startDuration = a.getInt(R.styleable.StatusCircleView_startDuration, 200);
            endDuration = a.getInt(R.styleable.StatusCircleView_endDuration, 100);
            processDuration = a.getInt(R.styleable.StatusCircleView_processDuration, 500);

            minAlpha = a.getFloat(R.styleable.StatusCircleView_minBackgroundAlpha, 0.5f);

            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        } catch (Exception e) {
            Logger.logStackTrace("StatusCircleView", e);
        } finally {
            // Recycled in finally, so the typed array is released even after an exception.
            a.recycle();
        }

        backgroundColor = normalColor;
        fillPaint = new Paint();
        strokePaint = new Paint();
        fillPaint.setColor(backgroundColor);
        strokePaint.setColor(backgroundColor);

        bounds = new RectF(0,0,0,0);

        // A single value gives the end of the start animation: 0.5 with the default minAlpha.
        startAnimator = ValueAnimator.ofFloat(1 - minAlpha);
        startAnimator.setDuration(startDuration);
        startAnimator.addUpdateListener(animatorUpdateListener);
        startAnimator.addListener(animatorListener);

        endAnimator = ValueAnimator.ofFloat(minAlpha, 1);
        endAnimator.setDuration(endDuration);
        endAnimator.addUpdateListener(animatorUpdateListener);
        endAnimator.addListener(animatorListener);

        // Linear and repeating forever, one turn per processDuration: 500 ms by default.
        processAnimator =
                ValueAnimator.ofFloat(1f);
        processAnimator.setDuration(processDuration);
        processAnimator.setInterpolator(new LinearInterpolator());
        processAnimator.setRepeatCount(ValueAnimator.INFINITE);
        processAnimator.addUpdateListener(animatorUpdateListener);
        processAnimator.addListener(animatorListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // On the first draw, a width of 101 gives radius and center 50 through integer division.
        // This keys on center, since an animation frame before the first draw may have set mRadius.
        if (center < 0) {
            // Integer division happens before the float assignment, so an odd width loses its half
            // pixel.
            mRadius = getWidth() / 2;
            center = getWidth() / 2;
        }
        // Both paints are created in the constructor; these checks only guard against their being
        // cleared.
        if (fillPaint == null) {
            fillPaint = new Paint();
        }
        if (strokePaint == null) {
            strokePaint = new Paint();
        }

        if (status == Stuas.start) {

            if (startBitmap == null) {
                startBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_ic_down);
            }

            /*绘制实心背景*/
            fillPaint.setColor(backgroundColor);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            canvas.drawCircle(center, center, mRadius, fillPaint);

            /*绘制内部icon,和裁剪框*/
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            // The cast truncates: a radius of 50 with an offset of 25.6 gives 24, so the icon's
            // bounds run from 26 to 74 for center 50.
            int rectifyRadius = (int) (mRadius - radiusOffset);
            if (bounds != null) {
                float radiusF = rectifyRadius;
                bounds.set(center - radiusF, center - radiusF, center + radiusF,
                        center + radiusF);
            } else {
                float radiusF = rectifyRadius;
                bounds = new RectF(center - radiusF, center - radiusF, center + radiusF, center + radiusF);
            }
            // The whole bitmap is scaled into bounds, so the icon shrinks as radiusOffset grows.
            canvas.drawBitmap(startBitmap, null, bounds, strokePaint);
        } else if (status == Stuas.processing) {
            if (processingBitmap == null) {
                processingBitmap =
                        BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_ic_loading);
            }
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(backgroundColor);
            // The alpha is set after setColor, because setColor would replace it.
            fillPaint.setAlpha(bitmapAlpha);
            canvas.drawCircle(center, center, mRadius, fillPaint);
            // Only what is drawn after this call is rotated, so the circle stays still while the
            // icon spins about the center.
            canvas.rotate(rotateAngle, center, center);

            if (bounds != null) {
                // The processing icon uses the full radius and ignores radiusOffset.
                bounds.set(center - mRadius, center - mRadius, center + mRadius,
                        center + mRadius);
            } else {
                bounds = new RectF(center - mRadius, center - mRadius, center + mRadius,
                        center + mRadius);
            }
            canvas.drawBitmap(processingBitmap, null, bounds, strokePaint);
        } else {
            // Only the icon for the current outcome is loaded if it is missing.
            if (!isSucceed && errorBitmap == null) {
                errorBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_ic_again);
            }

            if (isSucceed && successBitmap == null) {
                successBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.edit_ic_succeed);
            }

            if (drawFilter == null) {
                drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
            }
            /*绘制实心背景*/
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
            // fillPaint's color here comes from the last end-animation frame, which set it to
            // backgroundColor.
            canvas.drawCircle(center, center, mRadius, fillPaint);

            // Applies anti-aliasing and bitmap filtering to the scaled icon.
            canvas.setDrawFilter(drawFilter);
            int rectifyRadius = (int) (mRadius - radiusOffset);
            if (bounds != null) {
                float radiusF = rectifyRadius;
                bounds.set(center - radiusF, center - radiusF, center + radiusF,
                        center + radiusF);
            } else {
                float radiusF = rectifyRadius;
                bounds = new RectF(center - radiusF, center - radiusF, center + radiusF, center + radiusF);
            }


            if (isSucceed) {
                canvas.drawBitmap(successBitmap, null, bounds, fillPaint);
            } else {
                canvas.drawBitmap(errorBitmap, null, bounds, fillPaint);
            }
        }
    }

    Stuas getNextStatus() {
        // autoProcess decides whether the start state leads to processing; every other path goes
        // to an end state chosen by isSucceed.
        if (status == Stuas.start && autoProcess) {
           return Stuas.processing;
        } else {
            return isSucceed ? Stuas.endSus : Stuas.endErr;
        }
    }

    /**
     * The listener is only stored; it is never called.
     */
    public void setStautsLinstener(StatusListener  statusListener) {
        this.statusListener = statusListener;
    }


    public void setStartInnerImageResource(int id) {
        // If decoding fails and gives null, onDraw falls back to the default start icon.
        startBitmap = BitmapFactory.decodeResource(this.getResources(), id);
        invalidate();
    }
}
