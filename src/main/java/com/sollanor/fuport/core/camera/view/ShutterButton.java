/*
 * Draws a round shutter control and turns touches, or triggerDown and triggerUp calls, into
 * recording events. It is a ViewGroup with one centred Lottie view, painted over a filled circle
 * and an arc ring. shutterType picks the behaviour: 1 records segments, 2 tells short taps from
 * longer presses, 4 toggles timed recording on each tap, and 3 or any other value falls back to
 * the default View touch handling. Two main-looper TimedHandlers change the state that
 * dispatchDraw reads. pressTimer advances sweepAngle for types 2 and 4, and progressTimer grows
 * the running segment and pulses the alpha for type 1. Segment history lives in parallel lists
 * that undoLastSegment and reset unwind, and every animation is loaded through ShutterManager and
 * applied to the Lottie view in a callback.
 */
package com.sollanor.fuport.core.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.FloatRange;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.sollanor.fuport.business.animation.ShutterCallback;
import com.sollanor.fuport.business.animation.ShutterManager;
import com.sollanor.fuport.facade.R;
import com.sollanor.fuport.followingshot.recorder.ImitationRate;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.components.thread.TimedHandler;
import com.lm.components.utils.DisplayUtils;
import com.lm.components.utils.DeviceInfo;
import com.lm.components.utils.ToastUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ShutterButton extends ViewGroup {
    /**
     * Ring stroke width at full scale; applyScale interpolates mStrokeWidth between strokeWidthMin
     * and this value.
     */
    private static final int strokeWidthMax;
    private static final int strokeWidthMin;
    /**
     * Static, so one value is shared by every instance; applyScale uses it in dp as the bottom
     * margin at scale fraction 1.
     */
    private static float sDecorateUpMarginBottom;
    public final Context mContext;
    public final LottieAnimationView lottieView;
    /**
     * Set when a segment starts in toggleSegment and cleared only by reset(1). While true,
     * applyScale uses the smaller recording scale, cancelProgressAnimation does nothing, and
     * playIdleAnimation loads nothing for type 1.
     */
    public boolean isRecording;
    /**
     * Pixel size used by onMeasure when neither side is exact; it is also the base for innerSize,
     * the circle's grown radius and the shrink geometry.
     */
    static final int buttonSize;
    /**
     * Seventy percent of buttonSize; it is both the Lottie child's layout size and the circle
     * radius (halved) that startProgressAnimator grows from.
     */
    private final int innerSize;
    private final Paint strokePaint;
    private final RectF strokeRect;
    /**
     * Draws only the short 4° marker arc near the 3 o'clock position, while isSecondaryArcVisible
     * holds.
     */
    private final Paint secondaryStrokePaint;
    private LinearGradient gradientShader;
    /**
     * Alpha for finished segments while shrinking; falls from 255 to 0 over the shrink animation.
     */
    int shrinkAlpha;
    private final Paint fillPaint;
    private int blackFourPercentColor;
    private int whiteFiftyPercentColor;
    private int pinkColor;
    /**
     * Degrees of ring drawn from the top for types 2 and 4; pressTimer raises it and resetSweep or
     * reset(4) sets it back to 0.
     */
    float sweepAngle;
    /**
     * Milliseconds pressTimer takes to sweep a full 360°; setShutterType sets 15000 for type 2 and
     * 4000 for type 4.
     */
    float recordDuration;
    public int shutterType;
    /**
     * Direction of the pulse: true while pulseAlpha steps down toward 0, false while it steps up
     * toward 255.
     */
    boolean pulseFadingOut;
    public boolean fullStyle;
    public boolean upClickable;
    ShutterButtonEventListener buttonEventListener;
    public ShutterNormalVideoEventListener normalVideoListener;

    /**
     * Debounce timestamp shared by all three press handlers, each with its own window: 500 ms in
     * onActionDown, 700 ms in toggleSegment and 1500 ms in handleClick.
     */
    public long lastClickTime;
    private float mStrokeWidth;
    /**
     * Type before the last setShutterType call; playTypeAnimation packs it with the new type to
     * choose a transition.
     */
    private int previousType;
    /**
     * Set only from outside through setButtonStatus. Values 1, 2 and 3 reroute onActionDown, and 1
     * and 2 make onActionUp do nothing.
     */
    private int buttonStatus;
    boolean followShotMode;
    /**
     * Absolute start angle of each segment. A running segment already has its start here but no
     * size yet, so this list can be one longer than sweepSizes.
     */
    private List<Float> sweepStarts;
    /**
     * Angular size of each finished segment, index-aligned with sweepStarts.
     */
    private List<Float> sweepSizes;
    /**
     * Elapsed milliseconds of each finished segment, recorded only in follow-shot mode; it always
     * has the same length as segmentRates.
     */
    private List<Long> segmentTimes;
    private List<ImitationRate> segmentRates;
    /**
     * Created lazily and reused; it animates animatedRadius from innerSize/2 to buttonSize/2.
     */
    private ValueAnimator progressAnimator;
    /**
     * Remaining follow-shot time in milliseconds at the current rate. recordSegmentRate shrinks
     * it, and setFollowShotRate and revertLastSegmentRate rescale it.
     */
    long followShotDuration;
    /**
     * Rate in effect for the segment being recorded; it is stored beside each segment's time so
     * the time can be converted back later.
     */
    private ImitationRate followShotRate;
    private long defaultFollowShotDuration;
    /**
     * True between the press that starts a segment and the press, or full ring, that ends it.
     */
    boolean segmentRunning;
    /**
     * When set, the last finished segment is drawn with the pulsing colour to mark it for undo.
     */
    private boolean segmentFrozen;
    /**
     * Uptime at which the running segment's sweep counts from. It may be pushed 3000 ms into the
     * future for the start delay, so elapsed time can be negative for a while.
     */
    long segmentStartTime;
    /**
     * Absolute angle where the next segment begins. It starts at 270, the top of the ring, so
     * sweepBase minus 270 is the number of degrees already recorded.
     */
    float sweepBase;
    public boolean timedRecording;
    /**
     * Alpha for the frozen segment; the progress timer moves it in steps of 40 between 0 and 255.
     */
    int pulseAlpha;
    /**
     * Cleared by a plain press in onActionDown and set again on release; it is public for outside
     * code to read.
     */
    public boolean tapPending;
    /**
     * Uptime of the last pressTimer tick; each tick adds sweep for the time since then, so ticks
     * that arrive late still advance by real time.
     */
    public long lastFrameTime;
    public ValueAnimator lottieProgressAnimator;
    /**
     * Set only by the plain press branch of onActionDown; onActionUp compares against it to tell a
     * short tap from a hold.
     */
    private long pressDownTime;
    /**
     * Radius of the filled circle; 0 hides it, and getRadius caps it at half the view width.
     */
    float animatedRadius;
    /**
     * Set when a type 4 recording starts; after 1500 ms pressTimer swaps in the stop animation.
     */
    long lastPressStartTime;
    public TimedHandler pressTimer;
    /**
     * Makes the stop animation load only once per type 4 recording; it is cleared whenever that
     * recording ends.
     */
    boolean gifStopped;
    TimedHandler progressTimer;
    private boolean shrinking;
    /**
     * Degrees, from 0 to 90, added to every segment start while shrinking, so the segments appear
     * to rotate.
     */
    int shrinkRotation;
    /**
     * Ring rectangle inset by how far the radius has shrunk; only drawn while shrinking is true.
     */
    RectF shrinkRect;
    /**
     * Radius before shrinkButton started, restored by expandButton.
     */
    private float savedRadius;
    private ValueAnimator shrinkAnimator;
    /**
     * Degrees swept by the running segment, recomputed on every progress tick.
     */
    float currentSweep;
    /**
     * Recorded length in milliseconds, derived from the angle by angleToDuration and reported to
     * the listener.
     */
    float currentProgress;
    /**
     * Together with the angle test in isSecondaryArcVisible, decides whether the marker arc is
     * drawn.
     */
    private boolean shouldAddTimeTag;
    /**
     * One-shot flag read by startVideoProgress: when set, the pause animation plays instead and
     * the flag is cleared.
     */
    public boolean videoPaused;

    /**
     * Builds the paints, the rectangle, the segment lists and both timers, and adds the Lottie
     * child at innerSize; the first composition loads at speed 0, so it shows without playing.
     */
    public ShutterButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Example: with buttonSize 300 px, innerSize is 300 * 7 / 10 = 210 px.
        this.innerSize = (int)((float)buttonSize * 7.0F / 10.0F);
        this.sweepAngle = 0.0F;
        this.shutterType = 2;
        this.fullStyle = true;
        this.upClickable = true;
        this.recordDuration = 10000.0F;
        this.mStrokeWidth = (float)strokeWidthMax;
        this.previousType = 2;
        this.followShotMode = false;
        this.followShotDuration = 15000L;
        this.followShotRate = ImitationRate.NORMAL;
        this.defaultFollowShotDuration = 15000L;
        this.mContext = context;
        this.blackFourPercentColor = ContextCompat.getColor(this.mContext, R.color.black_four_percent);
        this.whiteFiftyPercentColor = ContextCompat.getColor(this.mContext, R.color.white_fifty_percent);
        this.pinkColor = Color.parseColor("#ff5a84");
        this.lottieView = new LottieAnimationView(context);
        this.lottieView.setClickable(false);
        this.lottieView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addView(this.lottieView, new LayoutParams(this.innerSize, this.innerSize));

        // fullStyle was set to true just above, so at construction this always picks the full
        // variant.
        applyRawRes(this.fullStyle ? R.raw.camera_to_video_full : R.raw.camera_to_video, new ShutterCallback() {
            @Override
            public final void onLoaded(@NonNull LottieComposition composition) {
                ShutterButton.this.lottieView.setComposition(composition);
                ShutterButton.this.lottieView.setSpeed(0.0F);
                ShutterButton.this.lottieView.setRepeatCount(0);
            }
        });
        // A stroke is centred on its path, so insetting the rectangle by half the stroke width
        // keeps the whole ring inside the view.
        float halfStroke = (float)strokeWidthMax / 2.0F;
        this.strokeRect = new RectF(halfStroke, halfStroke, (float)buttonSize - halfStroke, (float)buttonSize - halfStroke);
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth((float)strokeWidthMax);
        this.strokePaint.setStrokeCap(Paint.Cap.BUTT);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.secondaryStrokePaint = new Paint();
        this.secondaryStrokePaint.setStyle(Paint.Style.STROKE);
        this.secondaryStrokePaint.setStrokeWidth((float)strokeWidthMax);
        this.secondaryStrokePaint.setStrokeCap(Paint.Cap.BUTT);
        Matrix matrix = new Matrix();
        // Turns the vertical bottom-to-top gradient by 45° around the ring centre, so the colours
        // run diagonally; MIRROR tiling repeats them back and forth beyond the end points.
        matrix.setRotate(45.0F, this.strokeRect.centerX(), this.strokeRect.centerY());
        int[] colors = ShutterManager.getProgressColors();
        this.gradientShader = new LinearGradient((float)buttonSize / 2.0F, (float)buttonSize, (float)buttonSize / 2.0F, 0.0F, colors, null, Shader.TileMode.MIRROR);
        this.gradientShader.setLocalMatrix(matrix);
        this.strokePaint.setShader(this.gradientShader);
        this.fillPaint = new Paint();
        this.fillPaint.setColor(this.whiteFiftyPercentColor);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setDither(true);
        this.sweepStarts = new ArrayList<>();
        this.sweepSizes = new ArrayList<>();
        this.segmentTimes = new ArrayList<>();
        this.segmentRates = new ArrayList<>();
        // Canvas angles start at 3 o'clock and run clockwise, so 270 is 12 o'clock, where the
        // first segment begins.
        this.sweepBase = 270.0F;
        // Serves two jobs on every tick: it grows the running segment and steps the pulse alpha.
        // It is started at 50 ms while a segment records, or at 100 ms by undoLastSegment(false)
        // for the pulse alone.
        this.progressTimer = new TimedHandler(this.mContext.getMainLooper(), new TimedHandler.TimerListener() {
            @Override
            public final void onTick() {
                if (ShutterButton.this.segmentRunning) {
                    ShutterButton button = ShutterButton.this;
                    // Degrees already committed by finished segments, excluding the running one.
                    float recordedAngle = button.sweepBase - 270.0F;
                    // When segmentStartTime was pushed ahead by 3000 ms, this stays negative until
                    // that time passes, giving a negative sweep that dispatchDraw skips.
                    long elapsed = SystemClock.uptimeMillis() - ShutterButton.this.segmentStartTime;
                    float sweep;
                    if (button.followShotMode) {
                        // spread the remaining angle over the remaining follow shot duration
                        sweep = 360.0F - recordedAngle;
                        // Keeps the rate above zero when the ring is almost full. Example: with
                        // 300° recorded and followShotDuration 15000, the rate is 60/15000 degrees
                        // per ms, so after 7500 ms the sweep is 30°.
                        if (sweep < 1.0F) {
                            sweep = 1.0F;
                        }

                        if (button.followShotDuration > 0L) {
                            sweep /= (float)button.followShotDuration;
                        }

                        sweep *= (float)elapsed;
                    } else {
                        // 0.006 degrees per ms fills 360° in 60000 ms, the same full-ring length
                        // that angleToDuration uses outside follow-shot mode.
                        sweep = (float)elapsed * 0.006F;
                    }

                    button.currentSweep = sweep;
                    // Converts committed plus running degrees into milliseconds for the listener.
                    ShutterButton.this.currentProgress = ShutterButton.this.angleToDuration(ShutterButton.this.sweepBase - 270.0F + ShutterButton.this.currentSweep);
                    if (ShutterButton.this.buttonEventListener != null) {
                        ShutterButton.this.buttonEventListener.onProgressChanged(ShutterButton.this.currentProgress);
                    }
                    // Once the total reaches a full turn, the timer stops, the listener is told
                    // and toggleSegment is called to close the running segment.
                    if (ShutterButton.this.sweepBase + ShutterButton.this.currentSweep - 270.0F >= 360.0F) {
                        ShutterButton.this.progressTimer.cancel();
                        if (ShutterButton.this.buttonEventListener != null) {
                            ShutterButton.this.buttonEventListener.onProgressComplete();
                        }

                        ShutterButton.this.toggleSegment();
                    }
                }

                // Moves alpha by 40 per tick and flips direction at each bound. At the 100 ms
                // pulse interval, rising from 0 takes 7 ticks, since 280 is clamped to 255.
                if (ShutterButton.this.pulseFadingOut) {
                    ShutterButton button = ShutterButton.this;
                    button.pulseAlpha -= 40;
                    if (ShutterButton.this.pulseAlpha <= 0) {
                        ShutterButton.this.pulseAlpha = 0;
                        ShutterButton.this.pulseFadingOut = false;
                    }
                } else {
                    ShutterButton button = ShutterButton.this;
                    button.pulseAlpha += 40;
                    if (ShutterButton.this.pulseAlpha >= 255) {
                        ShutterButton.this.pulseAlpha = 255;
                        ShutterButton.this.pulseFadingOut = true;
                    }
                }

                // Redraws on every tick whether or not a segment is running, so the pulse keeps
                // animating while frozen.
                ShutterButton.this.invalidate();
            }
        });
        // Adds real elapsed time times 360/recordDuration to sweepAngle. Example: a 50 ms tick
        // with recordDuration 15000 adds 1.2°.
        TimedHandler.TimerListener pressListener = new TimedHandler.TimerListener() {
            @Override
            public final void onTick() {
                float anglePerMillis = 360.0F / ShutterButton.this.recordDuration;
                ShutterButton button = ShutterButton.this;
                button.sweepAngle += (float)(SystemClock.uptimeMillis() - ShutterButton.this.lastFrameTime) * anglePerMillis;
                // Only for type 4, and only once per recording, because gifStopped is set right
                // after the load is requested.
                if (ShutterButton.this.shutterType == 4 && SystemClock.uptimeMillis() - ShutterButton.this.lastPressStartTime > 1500L && !ShutterButton.this.gifStopped) {
                    final ShutterButton target = ShutterButton.this;
                    target.lottieView.cancelAnimation();
                    target.lottieView.setRepeatCount(0);
                    ShutterButton.applyRawRes(R.raw.gif_stop, new ShutterCallback() {
                        @Override
                        public final void onLoaded(@NonNull LottieComposition composition) {
                            target.lottieView.setComposition(composition);
                            target.lottieView.setSpeed(1.0F);
                            target.lottieView.setProgress(0.0F);
                            target.lottieView.playAnimation();
                        }
                    });
                    target.gifStopped = true;
                }

                // Stored after the sweep is added, so the next tick measures only the time since
                // this one.
                ShutterButton.this.lastFrameTime = SystemClock.uptimeMillis();
                ShutterButton.this.invalidate();
                // The ring only finishes a recording when timedRecording is set. It then resets
                // the sweep, stops the timer, shrinks the circle away, schedules the idle
                // animation and tells the listener.
                if (ShutterButton.this.sweepAngle >= 360.0F && ShutterButton.this.timedRecording) {
                    Logger.i("ShutterButton", "animation is end, duration is " + ShutterButton.this.recordDuration);
                    ShutterButton.this.resetSweep();
                    ShutterButton.this.pressTimer.cancel();
                    ShutterButton.this.gifStopped = false;
                    ShutterButton.this.cancelProgressAnimation();
                    ShutterButton.this.resetGifDelayed();
                    if (ShutterButton.this.normalVideoListener != null) {
                        ShutterButton.this.normalVideoListener.onRecordStop();
                    }
                }

            }
        };
        this.pressTimer = new TimedHandler(this.mContext.getMainLooper(), pressListener);
    }

    public static void setSDecorateUpMarginBottom(float marginBottom) {
        sDecorateUpMarginBottom = marginBottom;
    }

    public static float getSDecorateUpMarginBottom() {
        return sDecorateUpMarginBottom;
    }

    /**
     * Zero is replaced by 15000 ms. The current and default values are both overwritten, so any
     * rate scaling applied earlier is lost until setFollowShotRate is called again.
     */
    public void setFollowShotDuration(long duration) {
        if (duration == 0L) {
            this.followShotDuration = 15000L;
            this.defaultFollowShotDuration = this.followShotDuration;
            Logger.e("ShutterButton", "follow shot duration is 0");
        } else {
            this.followShotDuration = duration;
            this.defaultFollowShotDuration = this.followShotDuration;
            Logger.i("ShutterButton", "set follow shot duration:%d", new Object[]{this.defaultFollowShotDuration});
        }

    }

    public ShutterButton(Context context) {
        this(context, (AttributeSet)null);
    }

    public ShutterButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts ring degrees into milliseconds. Example: 90° gives 90/360 * 15000 = 3750 ms in
     * follow-shot mode with the default 15000, and 90/360 * 60000 = 15000 ms otherwise.
     */
    final float angleToDuration(float angle) {
        if (this.followShotMode) {
            return angle / 360.0F * (float)this.defaultFollowShotDuration;
        } else {
            float fraction = angle / 360.0F;
            return fraction * (float)60000;
        }
    }

    /**
     * With no segments recorded, the remaining time is the default divided by the new speed, e.g.
     * 15000 / 2 = 7500. Otherwise the remaining time is rescaled from the old rate to the new one,
     * e.g. 6000 at speed 1 becomes 12000 at speed 0.5.
     */
    public void setFollowShotRate(ImitationRate rate) {
        if (this.segmentTimes.isEmpty()) {
            this.followShotDuration = (long)((float)this.defaultFollowShotDuration / rate.getSpeed());
        } else {
            this.followShotDuration = (long)((float)this.followShotDuration * this.followShotRate.getSpeed() / rate.getSpeed());
        }

        this.followShotRate = rate;
    }

    public void setFollowShotMode(boolean followShotMode) {
        this.followShotMode = followShotMode;
    }

    /**
     * Remembers the old type before switching, then sets the fill colour and, for types 2 and 4,
     * the sweep duration, and plays the matching transition. Type 3 and unknown values change only
     * the type.
     */
    public final void setShutterType(int type) {
        this.previousType = this.shutterType;
        this.shutterType = type;
        switch(this.shutterType) {
        case 1:
            this.fillPaint.setColor(this.fullStyle ? this.whiteFiftyPercentColor : this.blackFourPercentColor);
            break;
        case 2:
            this.recordDuration = 15000.0F;
            this.fillPaint.setColor(this.fullStyle ? this.whiteFiftyPercentColor : this.blackFourPercentColor);
            break;
        case 3:
        default:
            break;
        case 4:
            this.recordDuration = 4000.0F;
            this.fillPaint.setColor(this.blackFourPercentColor);
        }

        this.playTypeAnimation();

        Logger.i("ShutterButton", "shutter button type is " + this.shutterType);
    }

    /**
     * Picks the Lottie transition for the previousType to shutterType change and plays it once;
     * pairs with no case, such as the same type twice or anything involving type 3, play nothing.
     */
    private void playTypeAnimation() {
        // previous type in the high 16 bits, new type in the low 16 bits
        int transition = this.previousType << 16 | this.shutterType;
        boolean reverse = false;
        int resId;
        // Decoded cases: 65538 is 1 to 2, 131073 is 2 to 1, 262145 is 4 to 1, 65540 is 1 to 4,
        // 262146 is 4 to 2 and 131076 is 2 to 4. In each case pair the first value plays reversed.
        switch(transition) {
        case 65538:
            reverse = true;
            // fall through
        case 131073:
            if (this.fullStyle) {
                resId = R.raw.camera_to_video_full;
            } else {
                resId = R.raw.camera_to_video;
            }
            break;
        case 262145:
            reverse = true;
            // fall through
        case 65540:
            resId = R.raw.video_to_gif;
            break;
        case 262146:
            reverse = true;
            // fall through
        case 131076:
            if (this.fullStyle) {
                resId = R.raw.camera_to_gif_full;
            } else {
                resId = R.raw.camera_to_gif;
            }
            break;
        default:
            resId = 0;
            break;
        }

        // Zero marks a transition with no animation.
        if (resId != 0) {
            // reverse transitions run the animation backwards
            final float progress;
            if (reverse) {
                progress = 0.0F;
            } else {
                progress = 1.0F;
            }

            final float speed;
            if (reverse) {
                speed = -1.0F;
            } else {
                speed = 1.0F;
            }

            // progress and speed are captured as finals, so the callback applies them as a pair
            // once the composition has loaded.
            applyRawRes(resId, new ShutterCallback() {
                @Override
                public final void onLoaded(@NonNull LottieComposition composition) {
                    ShutterButton.this.lottieView.setComposition(composition);
                    ShutterButton.this.lottieView.setRepeatCount(0);
                    ShutterButton.this.lottieView.setProgress(progress);
                    ShutterButton.this.lottieView.setSpeed(speed);
                    ShutterButton.this.lottieView.playAnimation();
                }
            });
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int size;
        // If neither side is exact the fixed buttonSize is used; otherwise the smaller given size is
        // used for both sides, keeping the view square.
        if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            size = buttonSize;
        } else {
            size = Math.min(widthSize, heightSize);
        }

        // measureChild combines these specs with the child's fixed innerSize layout params, so the
        // Lottie view keeps that size whatever size the button takes.
        this.measureChild(this.lottieView, widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(size, size);
    }

    /**
     * Paints the circle and ring first and then calls super.dispatchDraw, so the Lottie child is
     * drawn on top of them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        float halfStroke = this.mStrokeWidth / 2.0F;
        // Rebuilt every frame from the current mStrokeWidth, which applyScale changes, so a
        // thicker or thinner ring still fits inside the view.
        this.strokeRect.set(halfStroke, halfStroke, (float)this.getMeasuredWidth() - halfStroke, (float)this.getMeasuredWidth() - halfStroke);
        float sweep;
        switch(this.shutterType) {
        // Draws the circle, then every finished segment, then the running segment on top.
        case 1:
            canvas.drawCircle((float)this.getMeasuredWidth() / 2.0F, (float)this.getMeasuredHeight() / 2.0F, this.getRadius(), this.fillPaint);
            if (!this.sweepStarts.isEmpty() && !this.sweepSizes.isEmpty()) {
                // Loops over sweepSizes, so a running segment, which has a start but no size yet,
                // is never drawn here. With no segment running, index sweepStarts.size() - 1 is
                // the last finished segment, the one the freeze highlights.
                for(int i = 0; i < this.sweepSizes.size(); ++i) {
                    if (this.segmentFrozen && i == this.sweepStarts.size() - 1) {
                        this.strokePaint.setColor(this.pinkColor);
                        this.strokePaint.setShader(null);
                        this.strokePaint.setAlpha(this.pulseAlpha);
                    } else {
                        this.strokePaint.setColor(Color.WHITE);
                        this.strokePaint.setShader(this.gradientShader);
                        if (this.shrinking) {
                            this.strokePaint.setAlpha(this.shrinkAlpha);
                            this.secondaryStrokePaint.setAlpha(this.shrinkAlpha);
                        } else {
                            this.strokePaint.setAlpha(255);
                            this.secondaryStrokePaint.setAlpha(255);
                        }
                    }

                    if (this.shrinking) {
                        // Taking 1° off each size leaves a small gap between adjacent segments;
                        // while shrinking, the arcs are rotated and drawn on the inset shrinkRect.
                        canvas.drawArc(this.shrinkRect, this.sweepStarts.get(i) + (float)this.shrinkRotation, this.sweepSizes.get(i) - 1.0F, false, this.strokePaint);
                    } else {
                        if (this.isSecondaryArcVisible()) {
                            // Spans 358° to 2°, around 3 o'clock, the point the ring reaches after
                            // 90° from the top; the marker disappears once 95° is recorded, about
                            // 15833 ms outside follow-shot mode.
                            canvas.drawArc(this.strokeRect, 358.0F, 4.0F, false, this.secondaryStrokePaint);
                        }

                        canvas.drawArc(this.strokeRect, this.sweepStarts.get(i), this.sweepSizes.get(i) - 1.0F, false, this.strokePaint);
                    }
                }
            }

            // Drawn from sweepBase with the full-alpha gradient, whatever state the finished
            // segments are in.
            if (this.segmentRunning) {
                this.strokePaint.setColor(Color.WHITE);
                this.strokePaint.setShader(this.gradientShader);
                this.strokePaint.setAlpha(255);
                this.secondaryStrokePaint.setColor(Color.parseColor("#ff5a84"));
                this.secondaryStrokePaint.setAlpha(255);
                // Skips sweeps of 1° or less, including the negative sweep during a start delay,
                // so no stray or reversed arc is drawn.
                if (this.currentSweep - 1.0F > 0.0F) {
                    if (this.isSecondaryArcVisible()) {
                        canvas.drawArc(this.strokeRect, 358.0F, 4.0F, false, this.secondaryStrokePaint);
                    }

                    canvas.drawArc(this.strokeRect, this.sweepBase, this.currentSweep - 1.0F, false, this.strokePaint);
                }
            }
            break;
        // Types 2 and 4 draw one arc from the top whose length is sweepAngle.
        case 2:
            this.strokePaint.setColor(Color.WHITE);
            this.strokePaint.setShader(this.gradientShader);
            this.strokePaint.setAlpha(255);
            canvas.drawCircle((float)this.getMeasuredWidth() / 2.0F, (float)this.getMeasuredHeight() / 2.0F, this.getRadius(), this.fillPaint);
            sweep = this.sweepAngle;
            canvas.drawArc(this.strokeRect, 270.0F, sweep, false, this.strokePaint);
            break;
        case 4:
            this.strokePaint.setColor(Color.WHITE);
            this.strokePaint.setShader(this.gradientShader);
            this.strokePaint.setAlpha(255);
            canvas.drawCircle((float)this.getMeasuredWidth() / 2.0F, (float)this.getMeasuredHeight() / 2.0F, this.getRadius(), this.fillPaint);
            sweep = this.sweepAngle;
            canvas.drawArc(this.strokeRect, 270.0F, sweep, false, this.strokePaint);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Caps the circle radius at half the measured width, so the grown radius never draws past the
     * view edge.
     */
    private float getRadius() {
        float halfWidth = (float)this.getMeasuredWidth() / 2.0F;
        float radius;
        if (this.animatedRadius > halfWidth) {
            radius = halfWidth;
        } else {
            radius = this.animatedRadius;
        }

        return radius;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childWidth = this.lottieView.getMeasuredWidth();
        int childHeight = this.lottieView.getMeasuredHeight();
        // Shifting right by 1 halves the free space to centre the child. Example: a 300 px view
        // with a 210 px child gives a left of 45.
        int childLeft = this.getMeasuredWidth() - childWidth >> 1;
        int childTop = this.getMeasuredHeight() - childHeight >> 1;
        this.lottieView.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a down outside the animation view's bounds means the rest of that
        // gesture is not delivered here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            boolean insideLottie;
            // Compares the down point, in this view's coordinates, with the child's laid-out
            // edges; both edges count as inside.
            if (x >= (float)this.lottieView.getLeft() && x <= (float)this.lottieView.getRight() && y >= (float)this.lottieView.getTop() && y <= (float)this.lottieView.getBottom()) {
                insideLottie = true;
            } else {
                insideLottie = false;
            }

            if (!insideLottie) {
                return false;
            }
        }

        // A hidden or disabled button consumes nothing, so the event passes on to other views.
        if (this.getVisibility() == View.VISIBLE && this.isEnabled()) {
            switch(this.shutterType) {
            // Type 1 acts only on the down event but still consumes the move and up events of the
            // gesture.
            case 1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.toggleSegment();
                }

                return true;
            case 2:
                switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.onActionDown();
                    return true;
                // Up and cancel both end a press, then fall through to return true.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.onActionUp();
                default:
                    return true;
                }
            case 3:
            default:
                return super.onTouchEvent(event);
            // Type 4 toggles recording on the down event only.
            case 4:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.handleClick();
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Toggles timed recording for type 4. It is ignored below API 18 (a toast shows), while the
     * listener reports busy, or when upClickable is false. An open overlay is dismissed instead,
     * and presses within 1500 ms of the last accepted one are dropped.
     */
    private void handleClick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.makeText(this.mContext, R.string.str_api_low).show();
        } else if (this.normalVideoListener == null || !this.normalVideoListener.isBusy()) {
            if (this.upClickable) {
                if (this.normalVideoListener != null && this.normalVideoListener.isOverlayShowing()) {
                    this.normalVideoListener.dismissOverlay();
                } else if (SystemClock.uptimeMillis() - this.lastClickTime >= 1500L) {
                    this.lastClickTime = SystemClock.uptimeMillis();
                    // pressTimer compares against this time to decide when to load the stop
                    // animation.
                    this.lastPressStartTime = SystemClock.uptimeMillis();
                    // A second accepted press stops the recording before the ring fills, clearing
                    // the sweep and scheduling the idle animation.
                    if (this.timedRecording) {
                        this.timedRecording = false;
                        this.pressTimer.cancel();
                        this.gifStopped = false;
                        this.sweepAngle = 0.0F;
                        this.resetGifDelayed();
                        if (this.normalVideoListener != null) {
                            this.normalVideoListener.onRecordStop();
                        }
                    } else {
                        this.timedRecording = true;
                        this.lastFrameTime = SystemClock.uptimeMillis();
                        this.playStartAnimation();

                        // Ticks every 50 ms with no initial delay; each tick uses the time since
                        // lastFrameTime set just above.
                        this.pressTimer.startRepeating(0L, 50L);
                        if (this.normalVideoListener != null) {
                            this.normalVideoListener.onRecordStart();
                        }
                    }

                }
            }
        }
    }

    /**
     * Loads and plays the start composition from frame 0 and grows the circle from innerSize/2 to
     * buttonSize/2 over 150 ms.
     */
    private void playStartAnimation() {
        applyRawRes(R.raw.gif, new ShutterCallback() {
            @Override
            public final void onLoaded(@NonNull LottieComposition composition) {
                ShutterButton.this.lottieView.setComposition(composition);
                ShutterButton.this.lottieView.setProgress(0.0F);
                ShutterButton.this.lottieView.setSpeed(1.0F);
                ShutterButton.this.lottieView.playAnimation();
            }
        });
        this.startProgressAnimator(150, 0);
    }

    /**
     * Same per-type action as a down event in onTouchEvent, without the hit test or the visibility
     * and enabled checks.
     */
    public final void triggerDown() {
        switch(this.shutterType) {
        case 1:
            this.toggleSegment();
            break;
        case 2:
            this.onActionDown();
            break;
        case 3:
        default:
            break;
        case 4:
            this.handleClick();
        }

    }

    /**
     * Only type 2 reacts to a release; the other types act on the press alone.
     */
    public final void triggerUp() {
        switch(this.shutterType) {
        case 1:
        default:
            break;
        case 2:
            this.onActionUp();
            break;
        case 3:
        case 4:
        }

    }

    /**
     * Ends a type 2 press. buttonStatus 1 or 2 makes it do nothing. A release within 300 ms of
     * pressDownTime counts as a short tap, e.g. down at 1000 and up at 1250 gives 250. A longer
     * hold stops only an active timed recording.
     */
    private void onActionUp() {
        Logger.i("ShutterButton", "shutter button normal action up");
        this.tapPending = true;
        if (this.buttonStatus != 1 && this.buttonStatus != 2) {
            if (SystemClock.uptimeMillis() - this.pressDownTime < 300L) {
                if (this.normalVideoListener != null) {
                    this.normalVideoListener.onShortTap();
                    this.normalVideoListener.onTapFinished();
                }
            } else {
                if (!this.timedRecording) {
                    return;
                }

                this.resetSweep();
                if (this.normalVideoListener != null) {
                    this.normalVideoListener.onRecordStop();
                }
            }

        }
    }

    /**
     * Starts a type 2 press. Presses within 500 ms of the last one, while busy, or used to dismiss
     * the overlay return without changing lastClickTime. After that, buttonStatus 1 finishes the
     * tap, 2 starts a timed recording, 3 is ignored and anything else records the press time.
     */
    private void onActionDown() {
        Logger.i("ShutterButton", "shutter button normal action down");
        if (SystemClock.uptimeMillis() - this.lastClickTime < 500L) {
        } else if (this.normalVideoListener != null && this.normalVideoListener.isBusy()) {
        } else if (this.normalVideoListener != null && this.normalVideoListener.isOverlayShowing()) {
            this.normalVideoListener.dismissOverlay();
        } else {
            this.lastClickTime = SystemClock.uptimeMillis();
            // lastClickTime is already updated here, so a press dropped by this check still
            // restarts the 500 ms window.
            if (this.timedRecording || this.buttonStatus == 3 || !this.upClickable) {
                return;
            }

            if (this.buttonStatus == 1) {
                if (this.normalVideoListener != null) {
                    this.normalVideoListener.onTapFinished();
                }
            } else if (this.buttonStatus == 2) {
                this.timedRecording = true;
                this.lastFrameTime = SystemClock.uptimeMillis();
                this.pressTimer.startRepeating(0L, 50L);
                this.playCameraFullAnimation();
                if (this.normalVideoListener != null) {
                    this.normalVideoListener.onRecordStart();
                }
            } else {
                this.pressDownTime = SystemClock.uptimeMillis();
                this.tapPending = false;
                if (this.normalVideoListener != null) {
                    this.normalVideoListener.onTouchDown();
                }
            }

        }
    }

    /**
     * Starts or stops one type 1 segment. It does nothing while blocked, at the segment limit,
     * once more than a full ring is recorded (sweepBase above 270 + 360), or within 700 ms of the
     * last accepted toggle. Example: the first start gives sweepStarts [270], and stopping after
     * 90° gives sweepBase 360 and sweepSizes [90].
     */
    final void toggleSegment() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.makeText(this.mContext, R.string.str_api_low).show();
        } else if (this.buttonEventListener != null && this.buttonEventListener.isBlocked()) {
        } else if (this.normalVideoListener != null && this.normalVideoListener.isOverlayShowing()) {
            this.normalVideoListener.dismissOverlay();
        } else if (this.upClickable) {
            if (this.buttonEventListener != null && this.buttonEventListener.isSegmentLimitReached()) {
            } else if (this.sweepBase > 630.0F) {
            } else if (SystemClock.uptimeMillis() - this.lastClickTime < 700L) {
            } else {
                this.lastClickTime = SystemClock.uptimeMillis();
                this.segmentFrozen = false;
                FollowShotCallback callback = null;
                if (this.segmentRunning) {
                    this.segmentRunning = false;
                    // The next segment begins where this one ends: its own start plus the sweep it
                    // reached.
                    this.sweepBase = this.sweepStarts.get(this.sweepStarts.size() - 1) + this.currentSweep;
                    this.sweepSizes.add(this.currentSweep);
                    if (this.followShotMode) {
                        this.recordSegmentRate();
                    }

                    this.currentSweep = 0.0F;
                    this.progressTimer.cancel();
                    this.invalidate();
                } else {
                    // Starting: the new segment's start is appended now and its size only when it
                    // stops.
                    this.segmentStartTime = SystemClock.uptimeMillis();
                    this.segmentRunning = true;
                    this.isRecording = true;
                    this.sweepBase += this.currentSweep;
                    this.sweepStarts.add(this.sweepBase);
                    if (this.followShotMode) {
                        // In follow-shot mode the first tick waits 3000 ms and the start time
                        // moves forward by the same amount, so the sweep counts from 0 when
                        // ticking begins.
                        this.progressTimer.startRepeating(3000L, 50L);
                        this.segmentStartTime += 3000L;
                    } else {
                        this.progressTimer.cancel();
                        // Outside follow-shot mode the timer stays stopped until the listener
                        // calls onSegmentDelay. Passing true there also moves the start 3000 ms
                        // ahead, which holds the sweep back for that long.
                        callback = new FollowShotCallback() {
                            @Override
                            public final void onSegmentDelay(boolean delayed) {
                                ShutterButton.this.progressTimer.startRepeating(0L, 50L);
                                if (delayed) {
                                    ShutterButton.this.segmentStartTime = ShutterButton.this.segmentStartTime + 3000L;
                                }

                            }
                        };
                    }
                }

                if (this.buttonEventListener != null) {
                    // Reports whether a segment is now running and how many have been started; the
                    // callback is non-null only when a segment starts outside follow-shot mode.
                    this.buttonEventListener.onSegmentChanged(this.segmentRunning, this.sweepStarts.size(), callback);
                }

            }
        }
    }

    /**
     * Measured from the possibly shifted start time; it stores the time with the current rate and
     * subtracts it from the remaining time. Example: 15000 remaining after a 4000 ms segment
     * leaves 11000.
     */
    private void recordSegmentRate() {
        long elapsed = SystemClock.uptimeMillis() - this.segmentStartTime;
        this.segmentTimes.add(elapsed);
        this.segmentRates.add(this.followShotRate);
        this.followShotDuration -= elapsed;
    }

    /**
     * With false, marks the last segment and starts a 100 ms pulse if the timer is idle. With
     * true, drops the last segment, moves sweepBase to the end of the new last segment (or 270
     * when none remain), undoes its follow-shot time and reports the new progress.
     */
    public final void undoLastSegment(boolean confirmed) {
        if (confirmed) {
            if (this.sweepStarts.isEmpty() || this.sweepSizes.isEmpty()) {
                return;
            }

            // With no segment running the two lists have the same length, so removing the tail of
            // each drops one whole segment.
            this.sweepStarts.remove(this.sweepStarts.size() - 1);
            this.sweepSizes.remove(this.sweepSizes.size() - 1);
            if (!this.sweepStarts.isEmpty() && !this.sweepSizes.isEmpty()) {
                this.sweepBase = this.sweepStarts.get(this.sweepStarts.size() - 1) + this.sweepSizes.get(this.sweepSizes.size() - 1);
            } else {
                this.sweepBase = 270.0F;
            }

            if (this.followShotMode && !this.segmentTimes.isEmpty() && !this.segmentRates.isEmpty()) {
                this.revertLastSegmentRate();
            }

            this.currentSweep = 0.0F;
            this.segmentFrozen = false;
            if (!this.progressTimer.idle) {
                this.progressTimer.cancel();
            }

            this.currentProgress = this.angleToDuration(this.sweepBase - 270.0F + this.currentSweep);
            this.buttonEventListener.onProgressChanged(this.currentProgress);
            this.invalidate();
        } else {
            // highlight the last segment and let it pulse
            this.segmentFrozen = true;
            if (this.progressTimer.idle) {
                this.progressTimer.startRepeating(0L, 100L);
            }

        }
    }

    /**
     * Ends the undo highlight and stops the pulse timer if it is ticking.
     */
    public final void resumeProgress() {
        this.segmentFrozen = false;
        if (!this.progressTimer.idle) {
            this.progressTimer.cancel();
        }

        this.invalidate();
    }

    /**
     * Shown only outside follow-shot mode, with the tag enabled, and while no more than 95° is
     * recorded, counting the running sweep.
     */
    private boolean isSecondaryArcVisible() {
        return !this.followShotMode && this.shouldAddTimeTag && this.sweepBase + this.currentSweep - 270.0F <= 95.0F;
    }

    /**
     * Gives back the last segment's time to the remaining duration. Its recorded time is
     * multiplied by the rate it used, then divided by the current rate. Example: 4000 ms at speed
     * 2 becomes 8000, which adds 8000 at speed 1. With no segments left, the remaining time is
     * recomputed from the default.
     */
    private void revertLastSegmentRate() {
        if (this.segmentRates.size() != this.segmentTimes.size()) {
            throw new IllegalStateException("record rate & time list must be same size, rate size=" + this.segmentRates.size() + " time size=" + this.segmentTimes.size());
        } else {
            long lastTime = (long)((float)this.segmentTimes.get(this.segmentTimes.size() - 1) * this.segmentRates.get(this.segmentRates.size() - 1).getSpeed());
            this.followShotDuration = (long)((float)this.followShotDuration + (float)lastTime / this.followShotRate.getSpeed());
            this.segmentTimes.remove(this.segmentTimes.size() - 1);
            this.segmentRates.remove(this.segmentRates.size() - 1);
            if (this.segmentTimes.isEmpty()) {
                this.followShotDuration = (long)((float)this.defaultFollowShotDuration / this.followShotRate.getSpeed());
            }

        }
    }

    /**
     * Clears state for the given type. 1 clears all segment data and plays the idle animation, 2
     * stops the press timer and shrinks the circle, and 4 also clears the sweep and recording flag
     * and schedules the idle animation. Other types only redraw.
     */
    public final void reset(int type) {
        switch(type) {
        case 1:
            this.sweepSizes.clear();
            this.sweepStarts.clear();
            this.segmentTimes.clear();
            this.segmentRates.clear();
            this.followShotDuration = (long)((float)this.defaultFollowShotDuration / this.followShotRate.getSpeed());
            this.sweepBase = 270.0F;
            this.currentSweep = 0.0F;
            this.pulseAlpha = 0;
            this.segmentFrozen = false;
            this.segmentRunning = false;
            this.isRecording = false;
            this.videoPaused = false;
            // isRecording is cleared just above, so for type 1 this loads the idle composition
            // instead of skipping it.
            this.playIdleAnimation(false);

            this.progressTimer.cancel();
            break;
        case 2:
            if (this.pressTimer != null) {
                this.pressTimer.cancel();
            }

            this.cancelProgressAnimation();
            break;
        case 3:
        default:
            break;
        case 4:
            this.sweepAngle = 0.0F;
            this.timedRecording = false;
            if (this.pressTimer != null) {
                this.pressTimer.cancel();
            }

            this.cancelProgressAnimation();
            this.resetGifDelayed();
            this.gifStopped = false;
        }

        this.invalidate();
    }

    public void setShutterButtonEventListener(ShutterButtonEventListener listener) {
        this.buttonEventListener = listener;
    }

    public void setShutterNormalVideoEventListener(ShutterNormalVideoEventListener listener) {
        this.normalVideoListener = listener;
    }

    /**
     * Does nothing when the style is unchanged. For type 2 it reloads the idle composition at
     * frame 0 without playing it, and it recolours the fill for every type.
     */
    public final void setFullStyle(boolean fullStyle) {
        if (fullStyle != this.fullStyle) {
            this.fullStyle = fullStyle;
            if (this.shutterType == 2) {
                applyRawRes(this.fullStyle ? R.raw.camera_to_video_full : R.raw.camera_to_video, new ShutterCallback() {
                    @Override
                    public final void onLoaded(@NonNull LottieComposition composition) {
                        ShutterButton.this.lottieView.setComposition(composition);
                        ShutterButton.this.lottieView.setRepeatCount(0);
                        ShutterButton.this.lottieView.setProgress(0.0F);
                    }
                });
            }

            this.fillPaint.setColor(this.fullStyle ? this.whiteFiftyPercentColor : this.blackFourPercentColor);
        }
    }

    @Keep
    public void setScale(float scale) {
        if (scale == 1.0F) {
            this.applyScale(1.0F);
        } else {
            this.applyScale(0.0F);
        }

    }

    public void setUpClickAble(boolean upClickable) {
        this.upClickable = upClickable;
    }

    /**
     * The same animator is reused between calls, with duration and start delay set again each
     * time; each update writes animatedRadius and redraws.
     */
    private void startProgressAnimator(int duration, int startDelay) {
        if (this.progressAnimator == null) {
            float[] values = new float[2];
            values[0] = (float)this.innerSize / 2.0F;
            values[1] = (float)buttonSize / 2.0F;
            this.progressAnimator = ObjectAnimator.ofFloat(values);
        }

        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setStartDelay(startDelay);
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                ShutterButton.this.animatedRadius = (Float)animator.getAnimatedValue();
                ShutterButton.this.invalidate();
            }
        });
        this.progressAnimator.start();
    }

    /**
     * Does nothing before the animator exists or while a segment recording is active. Otherwise it
     * stops the radius animation and hides the circle by setting the radius to 0.
     */
    public final void cancelProgressAnimation() {
        if (this.progressAnimator != null && !this.isRecording) {
            this.progressAnimator.cancel();
            this.animatedRadius = 0.0F;
            this.invalidate();
        }

    }

    public final void resetSweep() {
        this.timedRecording = false;
        this.sweepAngle = 0.0F;
        this.invalidate();
    }

    /**
     * Changes how the next type 2 press and release are handled; see onActionDown and onActionUp.
     */
    public void setButtonStatus(int buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public void setRecordDuration(float recordDuration) {
        this.recordDuration = recordDuration;
    }

    public final boolean isVideoType() {
        return this.shutterType == 2;
    }

    /**
     * Only for type 2. It loads the camera composition and scrubs its progress from 0 to 1 with a
     * separate ValueAnimator at the default duration, while the circle grows over 100 ms.
     */
    public final void playCameraFullAnimation() {
        if (this.shutterType == 2) {
            applyRawRes(this.fullStyle ? R.raw.camera_full : R.raw.camera, new ShutterCallback() {
                @Override
                public final void onLoaded(@NonNull LottieComposition composition) {
                    ShutterButton.this.lottieView.setComposition(composition);
                }
            });
            this.lottieView.setRepeatCount(0);
            this.lottieView.setProgress(0.0F);
            this.lottieView.setSpeed(1.0F);
            this.lottieProgressAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
            this.lottieProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animator) {
                    ShutterButton.this.lottieView.setProgress((Float)animator.getAnimatedValue());
                }
            });
            this.startProgressAnimator(100, 0);
            this.lottieProgressAnimator.start();
        }

    }

    /**
     * Only for type 2. reverse plays the composition backwards from frame 0, otherwise it plays
     * forward from the end, matching the pairing in playTypeAnimation.
     */
    public final void playAutoSaveAnimation(final boolean reverse) {
        if (this.shutterType == 2) {
            this.lottieView.setRepeatCount(0);
            applyRawRes(this.fullStyle ? R.raw.autosave_full : R.raw.autosave, new ShutterCallback() {
                @Override
                public final void onLoaded(@NonNull LottieComposition composition) {
                    ShutterButton.this.lottieView.setComposition(composition);
                    ShutterButton.this.lottieView.setProgress(reverse ? 0.0F : 1.0F);
                    ShutterButton.this.lottieView.setSpeed(reverse ? -1.0F : 1.0F);
                    ShutterButton.this.lottieView.playAnimation();
                }
            });
        }

    }

    /**
     * Restores the idle composition at frame 0 a second later, but only if the button is still
     * type 4 by then.
     */
    final void resetGifDelayed() {
        this.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (ShutterButton.this.shutterType == 4) {
                    ShutterButton.applyRawRes(R.raw.gif, new ShutterCallback() {
                        @Override
                        public final void onLoaded(@NonNull LottieComposition composition) {
                            ShutterButton.this.lottieView.setComposition(composition);
                            ShutterButton.this.lottieView.setSpeed(1.0F);
                            ShutterButton.this.lottieView.setProgress(0.0F);
                        }
                    });
                }

            }
        }, 1000L);

    }

    /**
     * With skipIfIdle, does nothing when isFullVideoIdle already holds. Otherwise, for type 2, it
     * shows the idle composition at frame 0 without playing it.
     */
    public final void playVideoToIdle(boolean skipIfIdle) {
        if (!skipIfIdle || !this.isFullVideoIdle()) {
            if (this.shutterType == 2) {
                applyRawRes(this.fullStyle ? R.raw.camera_to_video_full : R.raw.camera_to_video, new ShutterCallback() {
                    @Override
                    public final void onLoaded(@NonNull LottieComposition composition) {
                        ShutterButton.this.lottieView.setComposition(composition);
                        ShutterButton.this.lottieView.setRepeatCount(0);
                        ShutterButton.this.lottieView.setSpeed(1.0F);
                        ShutterButton.this.lottieView.setProgress(0.0F);
                    }
                });
            }

        }
    }

    /**
     * Chooses the idle composition by type: type 2 by style, type 1 only while no recording is
     * active, and nothing for other types, where resId stays 0.
     */
    public final void playIdleAnimation(boolean skipIfIdle) {
        if (!skipIfIdle || !this.isFullVideoIdle()) {
            int resId = 0;
            if (this.shutterType == 2) {
                if (this.fullStyle) {
                    resId = R.raw.camera_to_video_full;
                } else {
                    resId = R.raw.camera_to_video;
                }
            } else if (this.shutterType == 1 && !this.isRecording) {
                resId = R.raw.video_to_gif;
            }

            if (resId > 0) {
                applyRawRes(resId, new ShutterCallback() {
                    @Override
                    public final void onLoaded(@NonNull LottieComposition composition) {
                        ShutterButton.this.lottieView.setComposition(composition);
                        ShutterButton.this.lottieView.setRepeatCount(0);
                        ShutterButton.this.lottieView.setProgress(0.0F);
                        ShutterButton.this.lottieView.setSpeed(1.0F);
                    }
                });
            }

        }
    }

    /**
     * When videoPaused is set, plays the pause animation and clears the flag. Otherwise it scrubs
     * the video composition from 0 to 1 over duration milliseconds and grows the circle with the
     * same duration and delay.
     */
    public final void startVideoProgress(int duration, int startDelay) {
        if (this.videoPaused) {
            this.pauseVideoAnimation();
        } else {
            applyRawRes(R.raw.video, new ShutterCallback() {
                @Override
                public final void onLoaded(@NonNull LottieComposition composition) {
                    ShutterButton.this.lottieView.setComposition(composition);
                    ShutterButton.this.lottieView.setRepeatCount(0);
                    ShutterButton.this.lottieView.setProgress(0.0F);
                    ShutterButton.this.lottieView.setSpeed(1.0F);
                }
            });
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator updated) {
                    ShutterButton.this.lottieView.setProgress((Float)updated.getAnimatedValue());
                }
            });
            animator.setDuration((long)duration);
            animator.start();
            animator.setStartDelay((long)startDelay);
            this.startProgressAnimator(duration, startDelay);
        }

    }

    /**
     * Stops whatever is playing and plays the pause composition once; clearing videoPaused makes
     * the pause apply to a single startVideoProgress call.
     */
    private void pauseVideoAnimation() {
        this.lottieView.cancelAnimation();
        this.lottieView.setRepeatCount(0);
        this.videoPaused = false;

        applyRawRes(R.raw.video_pause, new ShutterCallback() {
            @Override
            public final void onLoaded(@NonNull LottieComposition composition) {
                ShutterButton.this.lottieView.setComposition(composition);
                ShutterButton.this.lottieView.setProgress(0.0F);
                ShutterButton.this.lottieView.setSpeed(1.0F);
                ShutterButton.this.lottieView.playAnimation();
            }
        });
    }

    /**
     * Over 100 ms, shrinks the radius from half of buttonSize to 27.5 dp and moves the ring inward
     * by the same amount. Segments turn from 0° to 90° and fade from 255 to 0, e.g. at fraction
     * 0.5 the rotation is 45 and the alpha 127. Taps are disabled, and the load animation starts
     * when it ends.
     */
    public final void shrinkButton() {
        this.savedRadius = this.animatedRadius;
        this.shrinking = true;
        final float halfStroke = (float)strokeWidthMax / 2.0F;
        final float halfSize = (float)buttonSize / 2.0F;
        float[] values = new float[2];
        values[0] = halfSize;
        values[1] = (float)DisplayUtils.dpToPx(55.0F) / 2.0F;
        this.shrinkAnimator = ObjectAnimator.ofFloat(values);
        this.shrinkAnimator.setDuration(100L);
        this.shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                ShutterButton.this.animatedRadius = (Float)animator.getAnimatedValue();
                float inset = halfSize - ShutterButton.this.animatedRadius;
                ShutterButton.this.shrinkRotation = (int)(animator.getAnimatedFraction() * 90.0F);
                ShutterButton.this.shrinkAlpha = (int)(255.0F - animator.getAnimatedFraction() * 255.0F);
                ShutterButton.this.shrinkRect = new RectF(halfStroke + inset, halfStroke + inset, (float)ShutterButton.buttonSize - halfStroke - inset, (float)ShutterButton.buttonSize - halfStroke - inset);
                ShutterButton.this.invalidate();
            }
        });
        this.shrinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                ShutterButton.this.playLoadAnimation();
            }
        });
        this.shrinkAnimator.start();
        this.setUpClickAble(false);
    }

    /**
     * Only for type 1. Listeners are removed before cancel, because cancelling an Animator also
     * fires onAnimationEnd, which would otherwise start the load animation. It then restores the
     * saved radius and the unshrunk drawing state and re-enables taps.
     */
    public final void expandButton() {
        if (this.shutterType == 1) {
            if (this.shrinkAnimator != null) {
                this.shrinkAnimator.removeAllListeners();
                this.shrinkAnimator.cancel();
            }

            this.lottieView.pauseAnimation();

            applyRawRes(R.raw.video_pause, new ShutterCallback() {
                @Override
                public final void onLoaded(@NonNull LottieComposition composition) {
                    ShutterButton.this.lottieView.setComposition(composition);
                    ShutterButton.this.lottieView.setRepeatCount(0);
                    ShutterButton.this.lottieView.setProgress(0.0F);
                }
            });

            this.animatedRadius = this.savedRadius;
            this.shrinking = false;
            this.shrinkRotation = 0;
            this.strokePaint.setAlpha(255);
            this.shrinkAlpha = 255;
            this.invalidate();
            this.setUpClickAble(true);
        }
    }

    /**
     * Plays the intro composition once, then switches to the looping one; a repeat count of -1
     * repeats forever.
     */
    public final void playLoadAnimation() {
        this.lottieView.cancelAnimation();
        this.lottieView.setRepeatCount(0);
        this.lottieView.setSpeed(1.0F);

        applyRawRes(R.raw.load_in_1, new ShutterCallback() {
            @Override
            public final void onLoaded(@NonNull LottieComposition composition) {
                ShutterButton.this.lottieView.setComposition(composition);
                ShutterButton.this.lottieView.playAnimation();
            }
        });

        // once the intro has played, switch to the looping animation
        this.lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                ShutterButton.this.lottieView.setRepeatCount(-1);
                // The listener removes itself, so the switch to the loop happens only after the
                // first completed run.
                ShutterButton.this.lottieView.removeAnimatorListener(this);

                applyRawRes(R.raw.load_loop, new ShutterCallback() {
                    @Override
                    public final void onLoaded(@NonNull LottieComposition composition) {
                        ShutterButton.this.lottieView.setComposition(composition);
                        ShutterButton.this.lottieView.playAnimation();
                    }
                });
            }
        });
    }

    /**
     * True for type 2 in full style while no timed recording runs; it lets the idle animations
     * skip reloading.
     */
    public final boolean isFullVideoIdle() {
        return this.shutterType == 2 && this.fullStyle && !this.timedRecording;
    }

    /**
     * Maps fraction 0 to 1 onto size, margins and stroke. Example with buttonSize 300 px at
     * fraction 0: 187 px when idle (0.625) and 157 px while recording (0.525). The bottom margin
     * goes from 3 or 10 dp up to sDecorateUpMarginBottom dp, and side margins from 5 dp. The cast
     * requires a parent that supplies MarginLayoutParams.
     */
    final void applyScale(@FloatRange(from = 0.0D,to = 1.0D) float fraction) {
        float scale;
        if (this.isRecording) {
            scale = 0.525F + (1.0F - 0.525F) * fraction;
        } else {
            scale = 0.625F + (1.0F - 0.625F) * fraction;
        }

        int size = (int)((float)buttonSize * scale);
        MarginLayoutParams params = (MarginLayoutParams)this.getLayoutParams();
        params.height = size;
        params.width = size;
        int minBottomMargin;
        if (this.isRecording) {
            minBottomMargin = 10;
        } else {
            minBottomMargin = 3;
        }

        float marginOffset = (getSDecorateUpMarginBottom() - (float)minBottomMargin) * fraction;
        params.bottomMargin = DisplayUtils.dpToPx((float)minBottomMargin + marginOffset);
        int sideMargin = DisplayUtils.dpToPx(marginOffset + 5.0F);
        params.topMargin = sideMargin;
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;
        this.setLayoutParams(params);
        this.mStrokeWidth = (float)strokeWidthMin + (float)(strokeWidthMax - strokeWidthMin) * fraction;
        this.strokePaint.setStrokeWidth(this.mStrokeWidth);
        this.secondaryStrokePaint.setStrokeWidth(this.mStrokeWidth);
        // The Lottie scale is floored at 0.625, so while recording the icon shrinks less than the
        // button.
        if (scale < 0.625F) {
            scale = 0.625F;
        }

        LottieComposition composition = this.lottieView.getComposition();
        if (composition != null) {
            int compositionWidth = composition.getBounds().width();
            // Scales the composition's native width to innerSize times the button scale, so the
            // icon tracks the button whatever the width of the source animation.
            scale = scale * (float)this.innerSize / (float)compositionWidth;
            this.lottieView.setScale(scale);
        }

    }

    /**
     * Runs applyScale from 0 to 1 over 300 ms. In full-style video idle it also plays the scale
     * composition backwards, which starts from frame 0.
     */
    public final void animateScale() {
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F}).setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator updated) {
                float value = (Float)updated.getAnimatedValue();
                ShutterButton.this.applyScale(value);
            }
        });
        animator.start();
        if (this.isFullVideoIdle()) {
            this.lottieView.setRepeatCount(0);
            applyRawRes(R.raw.button_scale, new ShutterCallback() {
                @Override
                public final void onLoaded(@NonNull LottieComposition composition) {
                    ShutterButton.this.lottieView.setComposition(composition);
                    ShutterButton.this.lottieView.setProgress(0.0F);
                    ShutterButton.this.lottieView.setSpeed(-1.0F);
                    ShutterButton.this.lottieView.playAnimation();
                }
            });
        }

    }

    /**
     * Any Throwable raised while loading is logged and swallowed, so the callback may never run
     * and the view keeps its current composition.
     */
    public static void applyRawRes(@RawRes int resId, ShutterCallback callback) {
        try {
            ShutterManager.INSTANCE.loadAnimation(resId, callback);
        } catch (Throwable e) {
            Logger.e("ShutterButton", "applyRes", e);
        }

    }

    public void setShouldAddTimeTag(boolean shouldAddTimeTag) {
        this.shouldAddTimeTag = shouldAddTimeTag;
    }

    static {
        // buttonSize is 90 dp on EMUI, otherwise 100 dp. The stroke widths
        // are 5 dp at most and 2.625 dp at least.
        buttonSize = DisplayUtils.dpToPx(DeviceInfo.DeviceInfoUtils.check("EMUI") ? 90.0F : 100.0F);
        strokeWidthMax = DisplayUtils.dpToPx(5.0F);
        strokeWidthMin = DisplayUtils.dpToPx(2.625F);
        // Default in dp, used until setSDecorateUpMarginBottom changes it for all instances.
        sDecorateUpMarginBottom = 43.5F;
    }

    /**
     * Source retention, so the annotation is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShutterType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SCALE {
    }

    /**
     * Given to the listener when a segment starts outside follow-shot mode; the segment's progress
     * timer starts only when onSegmentDelay is called, and true delays the sweep by 3000 ms.
     */
    public interface FollowShotCallback {
        void onSegmentDelay(boolean delayed);
    }

    /**
     * Receives type 1 segment events. isBlocked and isSegmentLimitReached are checked by
     * toggleSegment before each toggle, and onProgressChanged receives milliseconds from
     * angleToDuration.
     */
    public interface ShutterButtonEventListener {
        void onProgressChanged(float progress);

        void onSegmentChanged(boolean running, int segmentCount, @Nullable FollowShotCallback callback);

        void onProgressComplete();

        boolean isSegmentLimitReached();

        boolean isBlocked();
    }

    /**
     * Receives type 2 and type 4 press events. isBusy and isOverlayShowing are checked before each
     * press, and an open overlay is dismissed instead of handling the press.
     */
    public interface ShutterNormalVideoEventListener {
        void onRecordStart();

        void onRecordStop();

        void onTapFinished();

        void onShortTap();

        void onTouchDown();

        boolean isOverlayShowing();

        void dismissOverlay();

        boolean isBusy();
    }
}
