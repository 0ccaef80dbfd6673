/*
 * RelativeLayout whose height is forced during measurement, depending on its mode. In full-screen
 * mode, the default, children are measured against an exact screen-height spec. Otherwise, tablets
 * get a portrait height of 4/3 of the screen width. Other devices are measured exactly at their
 * layout-param size when that exceeds the display, and normally when it does not.
 */
package com.sollanor.fuport.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.lm.components.utils.CompositeDeviceChecker;
import com.lm.components.utils.DeviceUtils;

public class AbsFullScreenLayout extends RelativeLayout {

    public AbsFullScreenLayout(Context context) {
        this(context, null);
    }

    public AbsFullScreenLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsFullScreenLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullScreen) {
            int height = View.MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenHeight(), View.MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, height);
            setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height);
        } else {
            if (CompositeDeviceChecker.INSTANCE.isTablet()) {
                int widthSize = DeviceUtils.getScreenWidth();
                // For example, a screen 1200 px wide gives an exact 1600 px height.
                int height = View.MeasureSpec.makeMeasureSpec((int) (4d * widthSize / 3d), View.MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, height);
                setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height);
                return;
            }

            // Layout params must be set here, as they are once a parent measures this view.
            // MATCH_PARENT and WRAP_CONTENT are negative, so they never pass the size test below.
            ViewGroup.LayoutParams params = this.getLayoutParams();
            int heightSize = params.height;
            int widthSize = params.width;

            // For example, params of 1080x2400 on a 1080x2340 display exceed it in height, so
            // width and height are forced to exactly 1080 and 2400, letting the layout grow past
            // the screen.
            if (widthSize > ScreenInfo.getDisplayMetrics().widthPixels || heightSize > ScreenInfo.getDisplayMetrics().heightPixels) {
                int widthSpac = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);

                int heightSapc = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);

                super.onMeasure(widthSpac, heightSapc);
                return;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    private boolean fullScreen = true;

    /**
     * Only stores the flag; it takes effect at the next measure pass, since no layout is requested
     * here.
     */
    public void setIsFullScreenMode(boolean isFullScreenMode) {
        this.fullScreen = isFullScreenMode;
    }


}
