/*
 * A title and subtitle banner that slides in from one side of the screen while fading in, then
 * hides itself after a delay. bind stores the texts and skips repeats. While isHide is set, bind
 * only keeps the view gone; otherwise it restarts the shared AnimatorSet and reschedules
 * hideRunnable. hide cancels a pending hide and removes the view at once, and setTextColor
 * recolours both texts and the divider.
 */
package com.sollanor.fuport.filter.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.filter.event.FilterSwitchEvent;
import com.sollanor.fuport.libfilter.R;
import com.sollanor.fuport.uimodule.anim.EaseInterpolators;
import com.lm.components.utils.DisplayUtils;

public class FilterTextView extends FrameLayout {

    private TextView titleView;
    private TextView subtitleView;
    ImageView dividerView;
    private String direction;
    private String titleText;
    private String subtitleText;
    private AnimatorSet mAnimatorSet;
    private Context mContext;
    private ObjectAnimator alphaAnimator;
    /**
     * Shadow radius of 3dp in pixels, used with a zero offset so the shadow surrounds the text
     * evenly.
     */
    private int shadowRadius = DisplayUtils.dpToPx(3.0f);
    /**
     * Read from the view's context during field initialization, which runs before the constructor
     * body.
     */
    private int shadowColor = ContextCompat.getColor(getContext(), R.color.black_twenty_percent);

    Animation fadeOutAnimation;

    /**
     * Runs 800 ms after the latest bind; it starts the fade-out and sets the view and divider gone
     * in the same step.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation(fadeOutAnimation);
            setVisibility(GONE);
            dividerView.setVisibility(GONE);
        }
    };
    /**
     * When true, bind records the new texts but keeps the view gone, without animating.
     */
    private boolean isHide;

    public FilterTextView(Context context) {
        this(context, null);
    }

    public FilterTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        // 初始化
        LayoutInflater.from(mContext).inflate(R.layout.layout_filter_title, this);
        titleView = this.findViewById(R.id.tv_filter_title);
        subtitleView = this.findViewById(R.id.tv_filter_subtitle);
        dividerView = this.findViewById(R.id.iv_filter_divider);

        titleView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        subtitleView.setShadowLayer(shadowRadius, 0, 0, shadowColor);

        // The fade-out is set to 200 ms, the same as the slide-in.
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        fadeOutAnimation.setDuration(200);
        // Fades from 0 to 1; this one animator is reused by every bind through the shared set.
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);

        mAnimatorSet = new AnimatorSet();
    }

    public final void bind(String title, String direction, String subTitle) {

        // A repeat bind with the same title and subtitle does nothing and leaves the hide timer
        // running. title must be non-null, and so must subTitle once title matches the previous
        // one.
        if (title.equals(titleText) && subTitle.equals(subtitleText)) {
            return;
        }

        this.direction = direction;
        this.titleText = title;
        this.subtitleText = subTitle;

        // The texts are already stored, so a later identical bind returns early even after isHide
        // is cleared.
        if (isHide) {
            setVisibility(GONE);
            return;
        }

        // The divider is shown only when there is a subtitle.
        if (TextUtils.isEmpty(subTitle)) {
            dividerView.setVisibility(GONE);
        } else {
            dividerView.setVisibility(VISIBLE);
        }

        titleView.setText(title);
        subtitleView.setText(subTitle);

        ObjectAnimator moveInAnimation = null;

        // Example: on a screen 1080 pixels wide, DIRECTION_PRE starts at translationX -1080 and
        // DIRECTION_NEXT at 1080, and both end at 0. Any other direction leaves moveInAnimation
        // null.
        if (FilterSwitchEvent.DIRECTION_PRE.equals(this.direction)) {
            //移动到 0
            moveInAnimation = ObjectAnimator.ofFloat(this, "translationX",
                    -ScreenInfo.getDisplayMetrics().widthPixels, 0.0f);
        } else if (FilterSwitchEvent.DIRECTION_NEXT.equals(this.direction)) {//移动到 0
            moveInAnimation = ObjectAnimator.ofFloat(this, "translationX",
                    ScreenInfo.getDisplayMetrics().widthPixels, 0.0f);
        }

        // Stops a running fade-out and the previous slide, so the new one starts from its start
        // values.
        this.clearAnimation();

        mAnimatorSet.cancel();

        setVisibility(VISIBLE);

        mAnimatorSet.playTogether(moveInAnimation, alphaAnimator);
        mAnimatorSet.setInterpolator(EaseInterpolators.easeInStrong());
        mAnimatorSet.setDuration(200);
        mAnimatorSet.start();

        // Drops any pending hide, so only the latest bind's timer fires.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 800);
    }

    /**
     * Hides at once without animation and cancels the scheduled hide.
     */
    public final void hide() {
        removeCallbacks(hideRunnable);
        this.clearAnimation();
        setVisibility(GONE);
        dividerView.setVisibility(GONE);
    }


    public final void setTextColor(int color) {
        titleView.setTextColor(color);
        subtitleView.setTextColor(color);
        dividerView.setBackgroundColor(color);

        // The shadow is reapplied with the same values after recolouring.
        titleView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        subtitleView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
    }

    public void setIsHide(boolean isHide) {
        this.isHide = isHide;
    }
}
