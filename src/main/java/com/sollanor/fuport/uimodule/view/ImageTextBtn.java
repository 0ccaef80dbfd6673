/*
 * Builds a compound button from an inflated layout that holds an icon, a caption and a small red
 * badge, styled from XML attributes in the constructor. Touches are handled in onTouchEvent
 * instead of the base click mechanism. A press shrinks the icon about its centre, and a release or
 * cancel springs it back; the stored click listener runs on release. Both animations are created
 * lazily and reused. iconResId tracks the last resource shown, so repeated setBtnImageRes calls
 * with the same id do nothing.
 */
package com.sollanor.fuport.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.uimodule.R;
import com.sollanor.fuport.uimodule.anim.EaseInterpolators;
import com.lm.components.utils.DisplayUtils;

/**
 * Image and text combination button.
 */

public class ImageTextBtn extends RelativeLayout {

    protected Context mContext;
    protected View contentView;

    public ImageView icon;
    protected TextView textView;
    protected ImageView redTipView;

    // Customize Attributes.
    int mTextColor;
    float mTextSize;  // Text size, default 11.
    String mBtnText;  // Text.
    /**
     * Resource id read from btnImageResource, or 0 when the attribute is absent; with 0 the
     * layout's own icon is kept.
     */
    int initialIconResId;

    /**
     * Cleared by setClickable(false), after which onTouchEvent returns false so touches fall
     * through to the parent.
     */
    boolean clickEnabled = true;
    /**
     * Kept here instead of being passed to the base class, so it is only called from onTouchEvent
     * on ACTION_UP.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * createReleaseAnimation starts from a literal 0.9 rather than this field, so the two values
     * must be changed together.
     */
    private final float pressedScale = 0.9F;

    ScaleAnimation pressAnimation = null;
    ScaleAnimation releaseAnimation = null;

    /**
     * -1 means no resource is known, either before the first setBtnImageRes call or after
     * setImageBitmap, so any real resource id passed next is applied.
     */
    private int iconResId = -1;

    public ImageTextBtn(Context context) {
        this(context, null);
    }

    public ImageTextBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageTextBtn);
        mTextColor = ta.getColor(R.styleable.ImageTextBtn_btnTextColor,
                ContextCompat.getColor(context, R.color.common_black));
        // getDimension returns pixels, so the size is later applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        mTextSize = ta.getDimension(R.styleable.ImageTextBtn_btnTextSize,
                DisplayUtils.dpToPx(11.0F));
        mBtnText = ta.getString(R.styleable.ImageTextBtn_btnText);
        initialIconResId = ta.getResourceId(R.styleable.ImageTextBtn_btnImageResource, 0);

        mContext = context;

        contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_common_image_textview, this);

        icon = contentView.findViewById(R.id.iv_btn_icon);
        // Goes through setBtnImageRes so iconResId records the initial icon; its null guard needs
        // icon assigned first, which the line above does.
        if (initialIconResId > 0) {
            setBtnImageRes(initialIconResId);
        }
        textView = contentView.findViewById(R.id.tv_btn_context);
        textView.setText(mBtnText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        textView.setTextColor(mTextColor);
        redTipView = contentView.findViewById(R.id.iv_red_tip);

        // Lets the icon draw outside its bounds while an animation scales it.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setBtnImageRes(int resId) {
        // Example: calling setBtnImageRes with the same id twice sets the image once; after
        // setImageBitmap resets iconResId to -1, the same call sets it again.
        if (icon == null || iconResId == resId) {
            return;
        }

        icon.setImageResource(resId);
        iconResId = resId;
    }

    public int getBtnIconResId() {
        return iconResId;
    }

    public void setBtnText(int resId) {
        textView.setText(resId);
    }

    /**
     * checked gives white text plus the black_forty_percent shadow from setBtnTextShader;
     * unchecked gives common_black text with a transparent shadow.
     */
    public void setBtnTextColor(boolean checked) {
        int textColor = checked ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.common_black);
        ContextCompat.getColor(FuCore.mContext, R.color.transparent);
        textView.setTextColor(textColor);
        setBtnTextShader(checked);
    }

    public void setBtnTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * Both offsets are 0, so the shadow surrounds the text evenly; the unchecked case keeps the
     * layer but makes it transparent. Resources come from FuCore.mContext, which must be set
     * before this runs.
     */
    public void setBtnTextShader(boolean checked) {
        int shadowColor = checked ? ContextCompat.getColor(FuCore.mContext, R.color.black_forty_percent) : ContextCompat.getColor(FuCore.mContext, R.color.transparent);
        float radius = FuCore.mContext.getResources().getDimension(R.dimen.common_text_shadow_radius);

        textView.setShadowLayer(radius, 0, 0, shadowColor);
    }

    public final void setRedTipVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden badge takes no space in the layout.
        redTipView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only stores the flag read by onTouchEvent; the base clickable state is left unchanged.
        clickEnabled = clickable;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler still runs, but its return value is ignored.
        super.onTouchEvent(event);
        if (!isEnabled()) {
            // A disabled button consumes every touch without animating or clicking.
            return true;
        }

        if (!clickEnabled) {
            return false;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Drops any running or filled animation, so the icon restarts from full size.
            icon.clearAnimation();
            if (pressAnimation == null) {
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        1.0F, pressedScale,
                        1.0f, pressedScale,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                // 10 ms with fillAfter, so the icon practically snaps to 0.9 and stays shrunk
                // until the release animation replaces it.
                scaleAnimation.setDuration(10);
                scaleAnimation.setFillEnabled(true);
                scaleAnimation.setFillBefore(false);
                scaleAnimation.setFillAfter(true);

                pressAnimation = scaleAnimation;
            }

            icon.startAnimation(pressAnimation);

        } else if (action == MotionEvent.ACTION_UP) {
            // Any ACTION_UP that reaches this branch runs the click listener right after the
            // spring-back starts.
            playReleaseAnimation();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(this);
            }

        } else if (action == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture restores the icon but does not click.
            playReleaseAnimation();
        }

        // Every handled event is consumed so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void playReleaseAnimation() {
        icon.clearAnimation();
        if (releaseAnimation == null) {
            releaseAnimation = createReleaseAnimation();
        }
        icon.startAnimation(releaseAnimation);
    }

    private static ScaleAnimation createReleaseAnimation() {
        ScaleAnimation releaseAnimation = new ScaleAnimation(
                0.9F, 1.0F,
                0.9F, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Over 250 ms the icon grows from 0.9 back to 1.0 about its centre with the easeOvershoot
        // interpolator; fillAfter holds the final scale.
        releaseAnimation.setDuration(250);
        releaseAnimation.setInterpolator(EaseInterpolators.easeOvershoot());
        releaseAnimation.setFillEnabled(true);
        releaseAnimation.setFillBefore(false);
        releaseAnimation.setFillAfter(true);

        return releaseAnimation;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Clearing animations when hidden drops any filled scale, so a button hidden mid-press
        // reappears at full size.
        if (visibility == GONE || visibility == INVISIBLE) {
            if (icon != null) {
                icon.clearAnimation();
            }
            clearAnimation();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setImageTextWidth(int width) {
        // getLayoutParams is null until the view has been given layout params, for example by
        // being added to a parent, so this must be called after that.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        setLayoutParams(lp);
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (icon != null) {
            icon.setImageBitmap(bitmap);
            // A bitmap has no resource id, so iconResId goes back to -1 and a later setBtnImageRes
            // with any real id is applied.
            iconResId = -1;
        }
    }

}
