/*
 * An ImageView that, for splash ads of type 4, saves where a touch went down and, on release,
 * reports the click to the interaction callback. The report carries the 3x3 grid cell of the down
 * point and the raw screen coordinates of the release. Ads of other types get the default
 * ImageView touch handling. setInteraction and bindAd must be called before the first touch,
 * because onTouchEvent reads both fields. Attaching to and detaching from the window are forwarded
 * to the global window-change listener when one is set.
 */
package com.ss.android.ad.splash.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.ad.splash.core.model.SplashAd;
import com.ss.android.ad.splash.core.model.SplashAdClickConfig;

/**
 * 自定义ImageView
 * 互动图片广告时记录点击位置
 */
public class SplashAdImageView extends ImageView {

    private SplashAdInteraction mInteraction;
    private SplashAd mSplashAd;
    /**
     * The touch-down position in view coordinates, kept until the matching ACTION_UP so the grid
     * cell comes from where the press started.
     */
    private float mClickX;
    private float mClickY;

    public SplashAdImageView(Context context) {
        super(context);
        init();
    }

    public SplashAdImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SplashAdImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    void setInteraction(SplashAdInteraction interaction) {
        mInteraction = interaction;
    }

    void bindAd(@NonNull SplashAd splashAd) {
        mSplashAd = splashAd;
    }

    /**
     * 通过 {@link android.view.View#onTouchEvent} 统一处理点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 如果是互动图片广告
        // 记录点击位置，自己处理点击
        if (mSplashAd.getSplashType() == 4) {
            // 先交给系统处理，但始终消费掉这次事件
            super.onTouchEvent(event);
            // Only the down point picks the grid cell, while the up event supplies the raw screen
            // point for the click config.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mClickX = event.getX();
                mClickY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                SplashAdClickConfig splashAdClickConfig = new SplashAdClickConfig.Builder()
                        .setClickArea(getPosition(mClickX, mClickY))
                        .setClickAdAreaPoint((int) event.getRawX(), (int) event.getRawY())
                        .build();
                mInteraction.onImageAdClick(mSplashAd, splashAdClickConfig);
            }
            // Returning true for every event in this branch keeps the gesture coming to this view,
            // so the ACTION_UP arrives here.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 点击事件通过 {@link #onTouchEvent} 处理
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 此接口用来区分点击的是九宫格的哪个格子
     *
     * @param w 点击位置的x坐标
     * @param h 点击位置的y坐标
     * @return 返回点击的区域值（0~8），view尺寸无效时返回-1
     */
    private int getPosition(float w, float h) {
        int _w = getWidth();
        int _h = getHeight();
        // A view not yet measured has zero size, so -1 is returned rather than dividing by zero.
        if (_w <= 0 || _h <= 0) {
            return -1;
        }
        // The position becomes a fraction of the view size, e.g. x=50 in a width of 100 gives 0.5,
        // which is column 1.
        float ww = w / _w;
        float hh = h / _h;
        int a;
        int b;
        // The 0.33 and 0.67 boundaries both count as the middle band.
        if (ww < 0.33F) {
            a = 0;
        } else if (0.33F <= ww && ww <= 0.67F) {
            a = 1;
        } else {
            a = 2;
        }
        if (hh < 0.33F) {
            b = 0;
        } else if (0.33F <= hh && hh <= 0.67F) {
            b = 1;
        } else {
            b = 2;
        }
        // The index is row-major, column a plus three times row b, e.g. a=2 and b=1 give 5.
        return a + 3 * b;
    }


    /**
     * 这里意味着画面的开启，通知监听者
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (GlobalInfo.getSplashAdImageWindowChangeListener() != null) {
            GlobalInfo.getSplashAdImageWindowChangeListener().onAttachedToWindow();
        }
    }

    /**
     * 这里意味着画面的关闭，通知监听者
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (GlobalInfo.getSplashAdImageWindowChangeListener() != null) {
            GlobalInfo.getSplashAdImageWindowChangeListener().onDetachedFromWindow();
        }
    }
}
