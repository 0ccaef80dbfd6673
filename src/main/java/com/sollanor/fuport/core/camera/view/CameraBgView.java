/*
 * Draws four white filled bars (top, bottom, left, right) over the camera area so that only a
 * window of the chosen aspect mode stays uncovered, and publishes the resulting sizes to other
 * code. applyMode sets the bar sizes at once and is rerun from onLayout whenever the view size
 * changes. switchMode animates the bars from their current sizes to new targets over 200 ms. Each
 * frame, RectAnimator writes the bar fields and calls updateRects, which moves the rect edges and
 * invalidates so onDraw repaints. The 9:16 layout also fills static surface-view size and margin
 * fields, shared by every instance and read through the static getters; the latest computation
 * wins. Tablet layouts go through the legacy methods instead.
 */
package com.sollanor.fuport.core.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sollanor.fuport.common.bitmap.GlobalConfig;
import com.sollanor.fuport.common.bitmap.ScreenInfo;
import com.sollanor.fuport.core.camera.CameraFilterBase;
import com.lemon.faceu.plugin.camera.grid.GridConfig;
import com.lm.components.log.Logger;
import com.lm.components.utils.CompositeDeviceChecker;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.ScreenUtils;

/**
 * View whose only drawing is the four bar rectangles; sizes come from mode, the status and
 * navigation bar state, and the measured view size.
 */
public class CameraBgView extends View {

    /**
     * Aspect mode from the code comments: 0 draws no top or bottom bar, 1 is 3:4, 2 is 1:1, 3 is
     * 9:16; applyMode leaves both bar heights as they were for any other value.
     */
    public int mode;
    /**
     * Full-width flag; in mode 2 it pulls the side bars in by CameraFilterBase.sideMargin.
     */
    public boolean fullWidthMode;
    // rect中存放的是block矩形区域的信息
    RectF topRect;
    RectF bottomRect;
    RectF leftRect;
    RectF rightRect;

    /**
     * Inner edges of the side bars: right edge of the left bar and left edge of the right bar; 0
     * and the screen width give both bars zero width.
     */
    float targetRectLeftX;
    float targetRectRightX;
    /**
     * Heights the bars end at, set before an animation starts so getContentViewHeight already
     * reports the final layout while the bars are still moving.
     */
    int targetRectTopHeight;
    int targetRectBottomHeight;

    int targetRectLeftInset;
    int targetRectRightInset;

    public int statusBarHeight;
    public boolean hasNavBar;

    /**
     * Heights drawn right now; RectAnimator rewrites them each frame and onDraw skips a bar whose
     * height is zero.
     */
    int topBarHeight;
    int bottomBarHeight;

    Paint paint;

    /**
     * Stay 0 until the first onLayout with a positive width, so a mode applied before that
     * computes against a zero height.
     */
    int viewWidth = 0;
    int viewHeight = 0;

    /**
     * Replaced on every switch; the previous pair is detached and cancelled first so two animators
     * never write the bar fields at once.
     */
    ValueAnimator cameraAnimator;
    RectAnimator rectAnimator;

    /**
     * Static, so every instance shares these values; computeLayout916 writes them and
     * applyMode/switchMode reset only the flag, height and width, while the two margins keep their
     * last computed values.
     */
    private static int topCoverBarRealHeight916;

    private static boolean specialSurfaceViewFlag916 = false;

    private static int surfaceViewMarginTop916;

    private static int surfaceViewMarginBottom916;

    private static int specialSurfaceViewHeight916;

    private static int specialSurfaceViewWidth916;

    public static int get916CameraBgViewTopCoverBarRealHeight() {
        return topCoverBarRealHeight916;
    }

    /**
     * True only while the last 9:16 computation left a positive top margin.
     */
    public static boolean hasSurfaceViewMarginTop() {
        return surfaceViewMarginTop916 > 0;
    }


    public static boolean getIsSpecialSurfaceViewFlagWith9To16() {
        return specialSurfaceViewFlag916;
    }

    public static int getSpecialSurfaceViewHeightWith9To16() {
        return specialSurfaceViewHeight916;
    }

    public static int getSpecialSurfaceViewWidthWith9To16() {
        return specialSurfaceViewWidth916;
    }

    public static int getSurfaceViewMarginTopWith9To16() {
        return surfaceViewMarginTop916;
    }

    public static int getSurfaceViewMarginBottomWith9To16() {
        return surfaceViewMarginBottom916;
    }

    CameraBgAnimListener cameraBgAnimListener;

    public void setCameraBgAnimLsn(CameraBgAnimListener lsn) {
        cameraBgAnimListener = lsn;
    }

    NegativeBarListener negativeBarListener;

    public void setOnNegativeBarListener(NegativeBarListener lsn) {
        negativeBarListener = lsn;
    }

    public CameraBgView(Context context) {
        super(context);
        final Context ctx = getContext();
        // Status bar height and navigation bar presence are read once here; onAttachedToWindow
        // rereads only the status bar height.
        statusBarHeight = ScreenUtils.instance.getStatusBarHeight(ctx);
        hasNavBar = DeviceUtils.hasNavigationBar();
        init();
    }

    public CameraBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final Context ctx = getContext();
        statusBarHeight = ScreenUtils.instance.getStatusBarHeight(ctx);
        hasNavBar = DeviceUtils.hasNavigationBar();
        init();
    }

    public CameraBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final Context ctx = getContext();
        statusBarHeight = ScreenUtils.instance.getStatusBarHeight(ctx);
        hasNavBar = DeviceUtils.hasNavigationBar();
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rereads the status bar height through the root view's context once attached; the bar
        // heights already applied are not recomputed here.
        final Context context = getRootView().getContext();
        statusBarHeight = ScreenUtils.instance.getStatusBarHeight(context);
    }

    private void init() {

        // Rects start at all zeros, so nothing visible is drawn until a mode has been applied.
        topRect = new RectF();
        bottomRect = new RectF();
        leftRect = new RectF();
        rightRect = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (topRect == null || bottomRect == null || paint == null) {
            return;
        }

        // Top and bottom bars are skipped at zero height; the side bars are always drawn and
        // vanish only through zero width.
        if (topBarHeight != 0) {
            canvas.drawRect(topRect, paint);
        }

        if (bottomBarHeight != 0) {
            canvas.drawRect(bottomRect, paint);
        }

        canvas.drawRect(leftRect, paint);
        canvas.drawRect(rightRect, paint);
    }

    /**
     * 为平板硬件提供回切逻辑
     */
    private void layoutForModeLegacy(int desiredMode, boolean desiredFullWidth) {

        // Legacy tablet path: modes 0 and 1 draw no top or bottom bar, and mode 2 draws only a top
        // bar.
        mode = desiredMode;
        fullWidthMode = desiredFullWidth;

        targetRectLeftX = 0;
        targetRectRightX = ScreenInfo.getDisplayMetrics().widthPixels;

        int targetBottomHeight = 0;

        switch (mode) {
            case 0: {
                bottomBarHeight = targetBottomHeight;
                topBarHeight = 0;
            }
            break;

            case 1: {
                bottomBarHeight = targetBottomHeight;
                topBarHeight = 0;
            }
            break;

            case 2: {
                // Top bar covers the gap between the full screen height and the content height
                // reported by DeviceUtils.
                topBarHeight = DeviceUtils.getScreenHeight() - DeviceUtils.getContentHeight();
                bottomBarHeight = targetBottomHeight;

                if (desiredFullWidth) {
                    targetRectLeftInset = CameraFilterBase.sideMargin;
                    targetRectRightInset = CameraFilterBase.sideMargin;
                    targetRectLeftX = targetRectLeftInset;
                    targetRectRightX = ScreenInfo.getDisplayMetrics().widthPixels - targetRectRightInset;

                    // Only the target bottom height grows by sideMargin; the drawn bottom bar
                    // stays at 0.
                    targetBottomHeight += CameraFilterBase.sideMargin;
                } else {
                    targetRectLeftInset = 0;
                    targetRectRightInset = 0;
                }
            }
            break;
        }

        // Top and bottom bars span the full view width; updateRects sets their inner edges.
        topRect.left = 0;
        topRect.top = 0;
        topRect.right = viewWidth;
        bottomRect.right = viewWidth;
        bottomRect.bottom = viewHeight;
        bottomRect.left = 0;

        targetRectBottomHeight = targetBottomHeight;
        GlobalConfig.orientation = targetRectBottomHeight;

        targetRectTopHeight = topBarHeight;

        // Side bars span the full screen height from DeviceUtils rather than the view height.
        leftRect.top = 0;
        leftRect.bottom = DeviceUtils.getScreenHeight();
        leftRect.left = 0;
        rightRect.top = 0;
        rightRect.bottom = DeviceUtils.getScreenHeight();
        rightRect.right = ScreenInfo.getDisplayMetrics().widthPixels;

        updateRects();
    }

    /**
     * 版型适配；平板布局下走旧逻辑
     */
    public final void applyMode(final int desiredMode, final boolean desiredFullWidth) {
        // Tablet layouts take the legacy path and skip the 9:16 state reset below.
        if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
            layoutForModeLegacy(desiredMode, desiredFullWidth);
            return;
        }

        mode = desiredMode;
        fullWidthMode = desiredFullWidth;

        targetRectLeftX = 0;
        targetRectRightX = ScreenInfo.getDisplayMetrics().widthPixels;

        int targetBottomHeight = 0;

        // Cleared so only mode 3, through computeLayout916, can leave the special 9:16 size set.
        specialSurfaceViewFlag916 = false;
        specialSurfaceViewHeight916 = 0;
        specialSurfaceViewWidth916 = 0;
        switch (mode) {
            case 0: {
                bottomBarHeight = targetBottomHeight;
                topBarHeight = 0;
            }
            break;

            case 1: { // 3:4
                // A top bar is reserved only when a status bar height is known or a navigation bar
                // exists.
                if (statusBarHeight > 0 || hasNavBar) {
                    topBarHeight = statusBarHeight + CameraFilterBase.topToolBarHeight;
                } else {
                    topBarHeight = 0;
                }
                // Width is divided by 3 before multiplying, so the preview height truncates: width
                // 1080 gives 1440, and viewHeight 2340 with a top of 200 leaves a bottom bar of
                // 700.
                bottomBarHeight = viewHeight - (ScreenInfo.getDisplayMetrics().widthPixels / 3 * 4) - topBarHeight;
                targetBottomHeight = bottomBarHeight;
            }
            break;

            case 2: { // 1:1
                int top5ex = 0; // 上下浮动
                // Equals one third of the width; with a navigation bar the square is pushed down
                // by half of it, e.g. width 1080 gives 360 and top5ex 180.
                double height = ScreenInfo.getDisplayMetrics().widthPixels * (4.0 / 3) - ScreenInfo.getDisplayMetrics().widthPixels;
                if (hasNavBar) {
                    top5ex = (int) (height / 2);
                }
                topBarHeight = statusBarHeight + CameraFilterBase.topToolBarHeight + top5ex;
                // Example: viewHeight 2340, status 80, toolbar 120, top5ex 180 gives top 380 and
                // bottom 2340 - 1080 - 380 = 880.
                bottomBarHeight = viewHeight - ScreenInfo.getDisplayMetrics().widthPixels - topBarHeight;

                targetBottomHeight = bottomBarHeight;

                if (desiredFullWidth) {
                    targetRectLeftInset = CameraFilterBase.sideMargin;
                    targetRectRightInset = CameraFilterBase.sideMargin;
                    targetRectLeftX = targetRectLeftInset;
                    targetRectRightX = ScreenInfo.getDisplayMetrics().widthPixels - targetRectRightInset;

                    // Here only the target bottom height grows by sideMargin; the drawn bars keep
                    // their heights and the side bars move in.
                    targetBottomHeight += CameraFilterBase.sideMargin;
                } else {
                    targetRectLeftInset = 0;
                    targetRectRightInset = 0;
                }
            }
            break;

            case 3: { // 9:16
                LayoutSize s = new LayoutSize();
                // Fills both offsets and the static 9:16 surface fields in one pass.
                computeLayout916(s);
                topBarHeight = s.topOffset;
                bottomBarHeight = s.bottomOffset;
                targetBottomHeight = bottomBarHeight;
            }
            break;
        }


        topRect.left = 0;
        topRect.top = 0;
        topRect.right = viewWidth;
        bottomRect.right = viewWidth;
        bottomRect.bottom = viewHeight;
        bottomRect.left = 0;

        // The target heights equal the drawn ones here, since nothing is animated.
        targetRectBottomHeight = targetBottomHeight;
        // The target bottom height is written to GlobalConfig.orientation as it stands.
        GlobalConfig.orientation = targetRectBottomHeight;

        targetRectTopHeight = topBarHeight;

        leftRect.top = 0;
        leftRect.bottom = DeviceUtils.getScreenHeight();
        leftRect.left = 0;
        rightRect.top = 0;
        rightRect.bottom = DeviceUtils.getScreenHeight();
        rightRect.right = ScreenInfo.getDisplayMetrics().widthPixels;

        updateRects();
    }

    public final void updateRects() {
        // 设置矩形的坐标位置和大小
        topRect.bottom = topBarHeight;
        // Bottom bar runs from viewHeight minus its height down to viewHeight; the top bar runs
        // from 0 to topBarHeight.
        bottomRect.top = viewHeight - bottomBarHeight;

        leftRect.right = targetRectLeftX;
        rightRect.left = targetRectRightX;

        // Called once per animation frame as well as after applyMode, so each frame causes one
        // redraw.
        invalidate();
    }

    /**
     * 平板布局下的旧方案 - block size switch
     */
    private void animateToMode(int desiredMode, boolean desiredSideFullWidth, boolean oldSideFullWidth) {
        // Compares against the passed oldSideFullWidth, not the fullWidthMode field.
        if ((mode == desiredMode) && desiredSideFullWidth == oldSideFullWidth) {
            return;
        }

        mode = desiredMode;
        fullWidthMode = desiredSideFullWidth;

        int targetTopHeight = 0;
        int targetBottomHeight = 0;

        // Start edges for the side bars: entering full width starts at 0 and the screen width and
        // moves inward; leaving starts at the inset and moves outward.
        int startLeftX = CameraFilterBase.sideMargin;
        int startRightX = ScreenInfo.getDisplayMetrics().widthPixels - CameraFilterBase.sideMargin;

        boolean animateHorizontal = false;

        if (desiredSideFullWidth && !oldSideFullWidth) {
            startLeftX = 0;
            startRightX = ScreenInfo.getDisplayMetrics().widthPixels;
            animateHorizontal = true;
        } else if (oldSideFullWidth && !desiredSideFullWidth) {
            startLeftX = CameraFilterBase.sideMargin;
            startRightX = ScreenInfo.getDisplayMetrics().widthPixels - CameraFilterBase.sideMargin;
            animateHorizontal = true;
        }

        // Only mode 2 has targets here; any other mode animates both bars down to zero height.
        switch (desiredMode) {
            case 2: {
                targetTopHeight = DeviceUtils.getScreenHeight() - DeviceUtils.getContentHeight();
                if (desiredSideFullWidth) {
                    targetBottomHeight += CameraFilterBase.sideMargin;
                    targetTopHeight += CameraFilterBase.sideMargin;
                    targetRectLeftInset = CameraFilterBase.sideMargin;
                    targetRectRightInset = CameraFilterBase.sideMargin;
                } else {
                    targetRectLeftInset = 0;
                    targetRectRightInset = 0;
                }
            }
            break;
        }

        GlobalConfig.orientation = targetBottomHeight;

        int startTopHeight = topBarHeight;
        int startBottomHeight = bottomBarHeight;

        // Delta is start minus target, and the animator subtracts delta times progress, so
        // progress 1 lands on the target: start 200, target 380 gives delta -180 and 290 at
        // progress 0.5.
        int deltaTopHeight = topBarHeight - targetTopHeight;
        int deltaBottomHeight = bottomBarHeight - targetBottomHeight;

        targetRectBottomHeight = targetBottomHeight;
        GlobalConfig.orientation = targetRectBottomHeight;

        targetRectTopHeight = targetTopHeight;

        // Listeners are removed before cancel, because cancel also ends the animation and would
        // otherwise fire animEndListener for the stale run.
        if (cameraAnimator != null && rectAnimator != null) {
            cameraAnimator.removeUpdateListener(rectAnimator);
            cameraAnimator.removeAllListeners();
            cameraAnimator.cancel();
        }
        // A single value animates from 0 to 1, so the animated value is the progress fraction.
        cameraAnimator = ValueAnimator.ofFloat(1f);
        cameraAnimator.setDuration(200);
        // Both horizontal deltas are sideMargin, the distance each side bar edge travels.
        rectAnimator = new RectAnimator(startTopHeight, startBottomHeight, deltaTopHeight, deltaBottomHeight, startLeftX, startRightX, CameraFilterBase.sideMargin, CameraFilterBase.sideMargin, animateHorizontal);
        cameraAnimator.addUpdateListener(rectAnimator);
        cameraAnimator.addListener(animEndListener);
        cameraAnimator.start();
    }


    public final void switchMode(int mode, boolean desiredSideFullWidth, boolean oldSideFullWidth) {
        if (CompositeDeviceChecker.INSTANCE.isTabletLayout()) {
            animateToMode(mode, desiredSideFullWidth, oldSideFullWidth);
            return;
        }

        // Phone path exits when the mode is the current one and the full-width flag is unchanged.
        if ((this.mode == mode) && desiredSideFullWidth == oldSideFullWidth) {
            return;
        }

        specialSurfaceViewFlag916 = false;
        specialSurfaceViewHeight916 = 0;
        specialSurfaceViewWidth916 = 0;

        this.mode = mode;
        fullWidthMode = desiredSideFullWidth;

        int targetTopHeight = 0;
        int targetBottomHeight = 0;

        int startLeftX = CameraFilterBase.sideMargin;
        int screenWidthPixels = ScreenInfo.getDisplayMetrics().widthPixels;
        int startRightX = screenWidthPixels - CameraFilterBase.sideMargin;

        boolean animateHorizontal = false;

        if (desiredSideFullWidth && !oldSideFullWidth) {
            startLeftX = 0;
            startRightX = screenWidthPixels;
            animateHorizontal = true;
        } else if (oldSideFullWidth && !desiredSideFullWidth) {
            startLeftX = CameraFilterBase.sideMargin;
            startRightX = screenWidthPixels - CameraFilterBase.sideMargin;
            animateHorizontal = true;
        }

        switch (mode) {
            case 1: {
                if (statusBarHeight > 0 || hasNavBar) {
                    targetTopHeight = statusBarHeight + CameraFilterBase.topToolBarHeight;
                } else {
                    targetTopHeight = 0;
                }
                // Same 3:4 formula as applyMode, written to the targets instead of the drawn
                // heights.
                targetBottomHeight = viewHeight - (screenWidthPixels / 3 * 4) - targetTopHeight;
            }
            break;

            case 2: {
                int top5ex = 0; // 上下浮动
                if (hasNavBar) {
                    double height = screenWidthPixels * (4.0 / 3) - screenWidthPixels;
                    top5ex = (int) (height / 2);
                }
                targetTopHeight = statusBarHeight + CameraFilterBase.topToolBarHeight;
                targetTopHeight += top5ex;
                targetBottomHeight = viewHeight - screenWidthPixels - targetTopHeight;

                if (desiredSideFullWidth) {
                    targetBottomHeight += CameraFilterBase.sideMargin;
                    // Unlike applyMode, both the top and bottom targets grow by sideMargin here.
                    targetTopHeight += CameraFilterBase.sideMargin;
                    targetRectLeftInset = CameraFilterBase.sideMargin;
                    targetRectRightInset = CameraFilterBase.sideMargin;
                } else {
                    targetRectLeftInset = 0;
                    targetRectRightInset = 0;
                }
            }
            break;

            case 3: {
                // Preset to the screen width; computeLayout916 overwrites it in each branch that
                // sets the flag.
                specialSurfaceViewWidth916 = ScreenInfo.getDisplayMetrics().widthPixels;
                LayoutSize s = new LayoutSize();
                computeLayout916(s);
                targetTopHeight = s.topOffset;
                targetBottomHeight = s.bottomOffset;
            }
            break;
        }

        GlobalConfig.orientation = targetBottomHeight;

        int startTopHeight = topBarHeight;
        int startBottomHeight = bottomBarHeight;

        int deltaTopHeight = topBarHeight - targetTopHeight;
        int deltaBottomHeight = bottomBarHeight - targetBottomHeight;

        targetRectBottomHeight = targetBottomHeight;
        GlobalConfig.orientation = targetRectBottomHeight;

        targetRectTopHeight = targetTopHeight;

        if (cameraAnimator != null && rectAnimator != null) {
            cameraAnimator.removeUpdateListener(rectAnimator);
            cameraAnimator.removeAllListeners();
            cameraAnimator.cancel();
        }
        cameraAnimator = ValueAnimator.ofFloat(1f);
        cameraAnimator.setDuration(200);
        rectAnimator = new RectAnimator(startTopHeight, startBottomHeight, deltaTopHeight, deltaBottomHeight, startLeftX, startRightX, CameraFilterBase.sideMargin, CameraFilterBase.sideMargin, animateHorizontal);
        cameraAnimator.addUpdateListener(rectAnimator);
        cameraAnimator.addListener(animEndListener);
        cameraAnimator.start();

    }

    /**
     * Picks top and bottom offsets for 9:16 by comparing viewHeight with reqScreenHeight, the
     * height of a 9:16 frame at full screen width, and stores the surface-view size and margins in
     * the static fields.
     */
    private void computeLayout916(LayoutSize signedLayoutSize) {
        Logger.debug("CameraBgView", "width \uff1a height =  " + ScreenInfo.getDisplayMetrics().widthPixels + " \uff1a " + ScreenInfo.getDisplayMetrics().heightPixels + "   ration = " + (float) ScreenInfo.getDisplayMetrics().widthPixels / ScreenInfo.getDisplayMetrics().heightPixels);

        int topBar916Offset = CameraFilterBase.topToolBarHeight916 + statusBarHeight;
        // Example: width 1080 gives 1920.
        final int reqScreenHeight = (int) (ScreenInfo.getDisplayMetrics().widthPixels * (16 / 9D)); // 要求的屏幕高度

        // Space left between the 9:16 top bar (status plus toolbar) and the bottom bar.
        final int standardContentHeight = viewHeight - (topBar916Offset + GridConfig.BOTTOM_BAR_HEIGHT); // 标准16:9屏幕停止的高度
        Logger.debug("CameraBgView", "standardContentHeight = " + standardContentHeight + ",reqScreenHeight = " + reqScreenHeight + ",mViewHeight = " + viewHeight);
        final boolean showBigTopBarFlag, showSmallTopBarFlag;


        int topBarOffset = 0;

        specialSurfaceViewFlag916 = false;
        if (viewHeight >= reqScreenHeight) { // 屏幕满足于16:9的手机设备
            Logger.debug("CameraBgView", "屏幕满足9：16要求");
            // Frame plus bottom bar fits inside the view but reaches into the top bar area;
            // example: viewHeight 2340, status 80, toolbar 120, bottom bar 300 gives 2220, and
            // 2140 <= 2220 < 2340 holds.
            if (viewHeight - topBar916Offset <= reqScreenHeight + GridConfig.BOTTOM_BAR_HEIGHT && reqScreenHeight + GridConfig.BOTTOM_BAR_HEIGHT < viewHeight) {// 铺满屏幕的topbar
                Logger.debug("CameraBgView", "屏幕满足9：16要求， with the topbar case");
                // 宽比高大比例是 9：16，算出上面的绝对高度
                int yu916Real = reqScreenHeight + GridConfig.BOTTOM_BAR_HEIGHT;
                // At exactly viewHeight minus statusBarHeight both flags are true, and the big top
                // bar wins because it is checked first.
                showBigTopBarFlag = yu916Real >= topBar916Offset && yu916Real <= (viewHeight - statusBarHeight); // 占领statusBarHeight + topBar916Height
                showSmallTopBarFlag = yu916Real >= (viewHeight - statusBarHeight) && yu916Real <= viewHeight;
                if (showBigTopBarFlag) {  // 主要判断topbar是多大占用情况 ...
                    Logger.debug("CameraBgView", "showBigTopBarFlag");
                    topBarOffset = topBar916Offset;
                    specialSurfaceViewHeight916 = reqScreenHeight;
                    surfaceViewMarginBottom916 = GridConfig.BOTTOM_BAR_HEIGHT;
                    specialSurfaceViewWidth916 = ScreenInfo.getDisplayMetrics().widthPixels;
                    // Continuing the example: margin top 2340 - 2220 = 120 and top bar 200.
                    surfaceViewMarginTop916 = viewHeight - (specialSurfaceViewHeight916 + GridConfig.BOTTOM_BAR_HEIGHT);
                } else if (!showSmallTopBarFlag) {
                    // Reached when the frame plus bottom bar is shorter than the top offset;
                    // height fills down from the status bar, width is scaled by 9/16 and the top
                    // bar stays 0.
                    specialSurfaceViewHeight916 = viewHeight - GridConfig.BOTTOM_BAR_HEIGHT - statusBarHeight;
                    surfaceViewMarginBottom916 = GridConfig.BOTTOM_BAR_HEIGHT;
                    specialSurfaceViewWidth916 = (int) (specialSurfaceViewHeight916 * 0.5625);
                    surfaceViewMarginTop916 = viewHeight - (specialSurfaceViewHeight916 + GridConfig.BOTTOM_BAR_HEIGHT);

                } else {
                    Logger.debug("CameraBgView", "showSmallTopBarFlag");
                    // The frame reaches into the status bar area, so the top bar covers only that.
                    topBarOffset = statusBarHeight;
                    specialSurfaceViewHeight916 = reqScreenHeight;
                    surfaceViewMarginBottom916 = GridConfig.BOTTOM_BAR_HEIGHT;
                    specialSurfaceViewWidth916 = ScreenInfo.getDisplayMetrics().widthPixels;
                    surfaceViewMarginTop916 = viewHeight - (specialSurfaceViewHeight916 + GridConfig.BOTTOM_BAR_HEIGHT);
                }
                specialSurfaceViewFlag916 = true;
            } else if (reqScreenHeight > viewHeight - GridConfig.BOTTOM_BAR_HEIGHT) { // 无topbar，宽度固定，高度拉伸
                Logger.debug("CameraBgView", "屏幕满足9：16要求，not tobar case ,宽度固定，高度拉伸");
                surfaceViewMarginTop916 = 0;
                surfaceViewMarginBottom916 = viewHeight - reqScreenHeight;
                specialSurfaceViewWidth916 = ScreenInfo.getDisplayMetrics().widthPixels;
                specialSurfaceViewHeight916 = reqScreenHeight;
                specialSurfaceViewFlag916 = true;
            } else if (reqScreenHeight < standardContentHeight) { // 不着底情况--框内标准模式，此时高度不变，宽度按比例拉伸
                specialSurfaceViewHeight916 = standardContentHeight;
                specialSurfaceViewWidth916 = (int) ((float) specialSurfaceViewHeight916 * 0.5625);
                surfaceViewMarginBottom916 = GridConfig.BOTTOM_BAR_HEIGHT;
                surfaceViewMarginTop916 = topBar916Offset;
                topBarOffset = statusBarHeight + CameraFilterBase.topToolBarHeight916;
                specialSurfaceViewFlag916 = true;
                Logger.debug("CameraBgView", "屏幕满足9：16要求，框内标准模式，高度固定，宽度按照高度比例拉伸");
            }

        } else {
            // View shorter than 9:16 at full width: the surface keeps the width, takes the 9:16
            // height, has no margins and the top bar stays 0.
            specialSurfaceViewFlag916 = true;
            Logger.debug("CameraBgView", "不满足9：16要求，不带topbar surfaceView 宽度固定，高度拉伸");
            specialSurfaceViewWidth916 = ScreenInfo.getDisplayMetrics().widthPixels;
            specialSurfaceViewHeight916 = reqScreenHeight;
            surfaceViewMarginBottom916 = 0;
            surfaceViewMarginTop916 = 0;
        }


        // Bottom offset is the bottom bar height in every case; when frame plus bottom bar equals
        // viewHeight exactly, no branch above matches, the flag stays false and the margins keep
        // their earlier values.
        int bottomBarOffset = GridConfig.BOTTOM_BAR_HEIGHT;
        signedLayoutSize.topOffset = topBarOffset;
        signedLayoutSize.bottomOffset = bottomBarOffset;
        topCoverBarRealHeight916 = topBarOffset;
        return;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Right and bottom serve as width and height, which matches only when the view sits at its
        // parent's top-left corner.
        int newViewWidth = right;
        int newViewHeight = bottom;
        // Zero width aborts, but a zero height still passes and is applied.
        if (newViewWidth <= 0 || newViewHeight < 0) {
            return;
        }

        if (viewWidth != newViewWidth || viewHeight != newViewHeight) {
            // Old minus new height, so a shrink from 2340 to 2200 reports 140 and the first layout
            // reports minus the new height.
            int hDiff = viewHeight - newViewHeight;
            viewWidth = newViewWidth;
            viewHeight = newViewHeight;
            // Size changes reapply the current mode at once, without animation.
            applyMode(mode, fullWidthMode);
            if (negativeBarListener != null) {
                negativeBarListener.onNegativeBarChanged(hDiff);
            }
        }
    }

    public int getBottomRectHeight() {
        return bottomBarHeight;
    }

    public int getTargetRectBottomHeight() {
        return targetRectBottomHeight;
    }

    public int getTargetRectTopHeight() {
        return targetRectTopHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getContentViewHeight() {
        // Uses target heights, e.g. 2340 - 200 - 700 = 1440 for the 3:4 example.
        return viewHeight - targetRectTopHeight - targetRectBottomHeight;
    }

    /**
     * Per-frame update that moves the bars from the start values toward the targets.
     */
    final class RectAnimator implements ValueAnimator.AnimatorUpdateListener {
        int startTopHeight, startBottomHeight;
        int deltaTopHeight, deltaBottomHeight;
        int startLeftX, startRightX;
        int deltaLeftX, deltaRightX;
        boolean animateHorizontal;

        RectAnimator(int startTop, int startBottom, int deltaTop, int deltaBottom, int startLeftX, int startRightX, int deltaLeftX, int deltaRightX, boolean animateHorizontal) {
            startTopHeight = startTop;
            startBottomHeight = startBottom;

            deltaTopHeight = deltaTop;
            deltaBottomHeight = deltaBottom;

            this.startLeftX = startLeftX;
            this.startRightX = startRightX;
            this.deltaLeftX = deltaLeftX;
            this.deltaRightX = deltaRightX;
            this.animateHorizontal = animateHorizontal;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();
            // The int cast truncates each frame's offset toward zero, and progress 1 gives the
            // exact target.
            topBarHeight = startTopHeight - (int) (deltaTopHeight * progress);
            bottomBarHeight = startBottomHeight - (int) (deltaBottomHeight * progress);

            if (animateHorizontal) {
                // A start of 0 marks entering full width, moving both edges inward by sideMargin;
                // otherwise they move outward to 0 and the screen width.
                if (startLeftX == 0) {
                    targetRectLeftX = startLeftX + deltaLeftX * progress;
                    targetRectRightX = startRightX - progress * deltaRightX;
                } else {
                    targetRectLeftX = startLeftX - deltaLeftX * progress;
                    targetRectRightX = startRightX + progress * deltaRightX;
                }
            } else {
                // Without horizontal change, each frame sets both side bars to zero width.
                targetRectLeftX = 0;
                targetRectRightX = ScreenInfo.getDisplayMetrics().widthPixels;
            }

            updateRects();
        }
    }

    AnimatorListenerAdapter animEndListener = new android.animation.AnimatorListenerAdapter() {
        @Override
        public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Notifies 50 ms after the end on the main looper; cancelled runs never get here
            // because their listeners are removed first.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (cameraBgAnimListener != null) {
                        cameraBgAnimListener.onCameraBgAnimEnd();
                    }
                }
            }, 50L);
        }
    };

    /**
     * Out parameter that computeLayout916 fills with the top and bottom offsets.
     */
    final class LayoutSize {
        int topOffset = 0;
        int bottomOffset = 0;
    }

    public interface NegativeBarListener {
        /**
         * Receives old view height minus new height from onLayout, not a new height.
         */
        void onNegativeBarChanged(int newNegativeHeight);
    }

    public interface CameraBgAnimListener {
        /**
         * Called 50 ms after a bar animation finishes.
         */
        void onCameraBgAnimEnd();
    }

}
