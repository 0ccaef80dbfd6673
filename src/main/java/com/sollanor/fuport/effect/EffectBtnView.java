/*
 * A camera effect button that extends ImageTextBtn with a stored red tip, a repeating face-shake
 * hint on its icon and an optional icon loaded from a server. The shake loop runs through
 * shakeAnimationListener, which reposts showShakeRunnable on mUiHandler after each pass;
 * removeShakeCallbacks or a click breaks the loop. The server icon URL is read from SettingsStore
 * on each visibility change, and loadServerIcon fetches it through ImageLoader when dynamicIcon is
 * set. The load callback stores a copy in serverIcon and swaps it in with a shrink-then-grow
 * animation once per URL. Clicks always go through internalClickListener, which forwards them to
 * the caller's listener.
 */
package com.sollanor.fuport.effect;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollanor.fuport.common.appstate.FuCore;
import com.sollanor.fuport.common.storage.SettingsStore;
import com.sollanor.fuport.libeffect.R;
import com.sollanor.fuport.uimodule.anim.AnimationHelper;
import com.sollanor.fuport.uimodule.view.ImageTextBtn;
import com.lm.components.imagecache.ImageLoader;

import org.jetbrains.annotations.NotNull;

public class EffectBtnView extends ImageTextBtn {

    public boolean needShowEffectTip = false;
    public boolean needShowFaceTip = false;
    private boolean needShowShakeAnim;

    View.OnClickListener userClickListener;

    boolean lightTheme;
    public boolean dynamicIcon = false;
    /**
     * Last non-empty URL passed to loadServerIcon; a different URL resets serverIconShown so the
     * new image animates in.
     */
    private String serverIconUrl = "";
    public Bitmap serverIcon;
    /**
     * When false, onVisibilityChanged leaves the icon as it is.
     */
    private boolean changeImageOnVisibility = true;
    /**
     * Captured once at construction; show() lets the red tip appear only when this and
     * needShowEffectTip are both true.
     */
    private boolean tipAllowed;

    public EffectBtnView(@NonNull Context context) {
        this(context, null);
    }

    public EffectBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        textView.setText(mContext.getString(R.string.str_effect));

        // Installed directly on super so a click still clears the face tip even if no outside
        // listener is ever set.
        super.setOnClickListener(internalClickListener);

        // 20051: effect button red tip flag
        needShowEffectTip = SettingsStore.CameraPrefs.INSTANCE.getInt(20051, 0) == 1;
        // The initial red tip follows the stored flag alone; show() later also applies tipAllowed.
        redTipView.setVisibility(needShowEffectTip ? VISIBLE : GONE);

        tipAllowed = FuCore.instance.checkNewUserAndMark();

        // 20032: face tip shake flag
        needShowFaceTip = SettingsStore.CameraPrefs.INSTANCE.getInt(20032, 1) == 1;
    }

    public void setIsVisibilityChangeImage(boolean changeImage) {
        this.changeImageOnVisibility = changeImage;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The caller's listener is only kept here; the view keeps internalClickListener so the
        // face-tip cleanup below still runs.
        userClickListener = l;
        super.setOnClickListener(internalClickListener);
    }

    OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userClickListener!=null) {
                userClickListener.onClick(EffectBtnView.this);
            }
            // The first click ends the shake loop and writes 0 to 20032, so show() and
            // restartShakeAnimation do not start it again after later constructions.
            if (needShowFaceTip) {
                removeShakeCallbacks();
                icon.clearAnimation();
                needShowFaceTip = false;
                SettingsStore.CameraPrefs.INSTANCE.setInt(20032, 0);
            }
        }
    };

    public void setBtnTextVisible(boolean isVisible) {
        if (textView != null) {
            textView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    public final void setEffectTipVisible(boolean isShow) {
        if (redTipView != null) {
            // Unlike hideEffectTip, this changes only the field and the view; the stored 20051
            // value is left as it is.
            needShowEffectTip = isShow;
            setRedTipVisible(isShow);
        }
    }

    public void setNeedShowFaceTip(boolean needShowFaceTip) {
        this.needShowFaceTip = needShowFaceTip;
    }

    public void setNeedShowEffectTip(boolean needShowEffectTip) {
        this.needShowEffectTip = needShowEffectTip;
    }

    /**
     * Loaded lazily by show(), so restartShakeAnimation does nothing before the first show() that
     * starts a shake.
     */
    Animation shakeAnimation;
    Runnable showShakeRunnable = new Runnable() {
        @Override
        public void run() {
            if (shakeAnimation!=null)
                icon.startAnimation(shakeAnimation);
        }
    };
    Handler mUiHandler = new Handler(Looper.getMainLooper());
    Animation.AnimationListener shakeAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Each finished shake pass schedules the next one 1000 ms later, giving an endless
            // loop until removeShakeCallbacks detaches this listener.
            mUiHandler.postDelayed(showShakeRunnable, 1000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public final void removeShakeCallbacks() {
        if (shakeAnimation!=null) {
            // The listener is detached before the posted runnable is removed, so a pass ending now
            // cannot post a new one.
            shakeAnimation.setAnimationListener(null);
        }
        mUiHandler.removeCallbacks(showShakeRunnable);
    }

    public final void stopServerIconAnimation() {
        if (icon != null) {
            icon.clearAnimation();
            this.removeShakeCallbacks();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Propagated to the child views so the icon and label take the same enabled state as the
        // button.
        this.icon.setEnabled(enabled);
        this.textView.setEnabled(enabled);
    }

    public final void show() {
        // Acts only on a change from hidden to visible, so repeated calls do not restart the
        // shake.
        if (getVisibility()!=VISIBLE) {
            this.setVisibility(VISIBLE);

            // True once a click has written 0 to 20032; then no shake starts even if
            // setNeedShowFaceTip set the field again.
            boolean shakeEnabled = SettingsStore.CameraPrefs.INSTANCE.getInt(20032, 1) == 0;

            // The shake plays only over the default icon; once a server icon is loaded it is
            // skipped.
            if (needShowFaceTip && this.serverIcon==null && !shakeEnabled) {
                if (shakeAnimation==null) {
                    shakeAnimation = AnimationHelper.loadAnimation(R.anim.anim_face_shake, 300, shakeAnimationListener);
                }
                // Reattached because removeShakeCallbacks or hide() may have cleared it.
                shakeAnimation.setAnimationListener(shakeAnimationListener);
                this.icon.startAnimation(shakeAnimation);
            }

            if (redTipView != null) {
                setRedTipVisible((tipAllowed && needShowEffectTip) ? true : false);
            }
        }
    }

    public final void hide() {
        if (this.getVisibility()==VISIBLE) {
            // INVISIBLE rather than GONE, so the button keeps its layout space.
            this.setVisibility(INVISIBLE);
            if (needShowFaceTip) {
                if (shakeAnimation!=null) {
                    shakeAnimation.setAnimationListener(null);
                }
                mUiHandler.removeCallbacks(showShakeRunnable);
                icon.clearAnimation();
            }
        }
    }

    public final void hideEffectTip() {
        if (needShowEffectTip) {
            redTipView.setVisibility(GONE);
            needShowEffectTip = false;
            // Writing 0 to 20051 keeps the red tip off for later constructions too.
            SettingsStore.CameraPrefs.INSTANCE.setInt(20051, 0);
        }
    }

    public final void restartShakeAnimation() {
        boolean shakeEnabled = SettingsStore.CameraPrefs.INSTANCE.getInt(20032, 1) == 0;
        if (icon != null && shakeAnimation!=null && serverIcon == null && !shakeEnabled) {
            icon.startAnimation(shakeAnimation);
            shakeAnimation.setAnimationListener(shakeAnimationListener);
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Read on every visibility change, so a URL stored later is picked up the next time the
        // button becomes visible.
        String iconUrl = SettingsStore.CameraPrefs.INSTANCE.get("sys_effect_board_icon_url");

        if (visibility == VISIBLE && changeImageOnVisibility) {
            if (this.serverIcon==null) {
                // The default icon goes up first; loadServerIcon may replace it when the image
                // arrives.
                this.setBtnImageRes(lightTheme ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b);
                if (!TextUtils.isEmpty(iconUrl)) {
                    loadServerIcon(iconUrl);
                }
            } else {
                // Already animated in once for this URL, so the bitmap is set directly instead of
                // repeating the swap.
                if (serverIconShown) {
                    this.stopServerIconAnimation();
                    this.setImageBitmap(this.serverIcon);
                } else {
                    playServerIconAnimation();
                }
            }

        }
    }

    boolean serverIconShown;

    void playServerIconAnimation() {
        if (this.serverIcon==null) {
            return;
        }
        // Any shake is stopped and the default icon set, so the shrink starts from it.
        stopServerIconAnimation();
        setBtnImageRes(lightTheme ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b);

        // shrink the default icon, then grow the server icon in its place
        ValueAnimator v1 = ValueAnimator.ofFloat(0f, 1f);
        // v2 shrinks the icon from scale 1 to 0 over 250 ms; near its end it starts v1, which
        // swaps in serverIcon near scale 0 and grows it back to 1 over another 250 ms, about 500
        // ms in all.
        ValueAnimator v2 = ValueAnimator.ofFloat(1f, 0f);
        v2.setDuration(250);
        v1.setDuration(250);

        v1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // The bitmap is swapped only while the icon is almost invisible, which hides the
                // change.
                if (value<0.01f) {
                    setImageBitmap(serverIcon);
                }
                icon.setScaleX(value);
                icon.setScaleY(value);
            }
        });

        v2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();

                icon.setScaleX(1-value);
                icon.setScaleY(1-value);

                if (value>0.99f) {
                    v1.start();
                }
            }
        });


        v2.start();


        // Set as soon as the swap starts, not when it ends, so later visibility changes and loads
        // show the bitmap directly.
        this.serverIconShown = true;
    }

    public final void setLightTheme(boolean light) {
        this.lightTheme = light;
        if (this.icon != null) {
            // A server icon is used in either theme; only the default drawable switches between
            // its light and dark versions.
            if (this.serverIcon == null) {
                setBtnImageRes(light ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b);
            } else {
                stopServerIconAnimation();
                setImageBitmap(this.serverIcon);
            }
            setBtnTextColor(light);
        }
    }

    public void setDynamicIcon(boolean dynamicIcon ) {
        this.dynamicIcon = dynamicIcon;

        // Turning dynamic icons off drops any loaded server icon and restores the default;
        // serverIconUrl and serverIconShown keep their values.
        if (!dynamicIcon) {
            if (this.serverIcon!=null) {
                setBtnImageRes(lightTheme ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b);
                this.serverIcon = null;
            }
        }
    }

    public final void loadServerIcon(final String url) {
        // Cleared first so the default icon stays in use until the callback delivers a new bitmap.
        this.serverIcon = null;
        if (!TextUtils.isEmpty(url)) {
            if (!url.equals(serverIconUrl)) {
                serverIconShown = false;
                serverIconUrl = url;
            }
            // Without dynamicIcon, or with an empty URL, nothing is fetched and the default
            // drawable is shown.
            if (dynamicIcon) {
                ImageLoader.INSTANCE.loadImage(getContext(),
                    url,
                    imageCacheCallback,
                    getWidth(),
                    getHeight()
                );
                return;
            }
        }
        setBtnImageRes(lightTheme ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b);
    }

    private final ImageLoader.LoadCallback imageCacheCallback = new ImageLoader.LoadCallback() {

        @Override
        public void onBitmapLoaded(@NotNull String url, @NotNull Bitmap bitmap) {
            // An immutable ARGB_8888 copy is kept, so serverIcon is not the loader's own bitmap
            // object.
            serverIcon = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (icon!=null) {
                // A bitmap that arrives while the button is hidden is only stored;
                // onVisibilityChanged shows it later.
                if (getVisibility() == VISIBLE) {
                    if (!serverIconShown) {
                        playServerIconAnimation();
                    } else {
                        setImageBitmap(serverIcon);
                    }
                }
            }
        }

        @Override
        public void onLoadFailed() {
            // On failure the theme's default drawable is shown and serverIcon stays null.
            setBtnImageRes(lightTheme ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b);
        }
    };

    /**
     * Posted once a server icon's deep link was followed (serverIcon is dropped first): the button
     * shows its default icon again.
     */
    public final Runnable dealRunnable = new Runnable() {
        @Override
        public void run() {
            setBtnImageRes(lightTheme ? R.drawable.camera_ic_stickers_w : R.drawable.camera_ic_stickers_b);
        }
    };

    public Bitmap getServerIcon() {
        return serverIcon;
    }

    public void setNeedShowShakeAnim(boolean shakeAnim) {
        this.needShowShakeAnim = shakeAnim;
    }

    public boolean getNeedShowShakeAnim() {
        return this.needShowShakeAnim;
    }
}
