/*
 * Makes an activity's status bar immersive on Lollipop and later, either by marking it translucent
 * or by drawing a transparent system bar background, and keeps a fake status bar view colored to
 * match. A caller builds an ImmersedStatusBarConfig and passes it to the constructor, which copies
 * its values and may load three global switches once into static fields. The caller then calls
 * setup(), and onContentChanged() after setContentView(). Later color, fit and night-mode calls
 * repaint the fake bar and, in auto-switch mode, pick the status bar icon style from the color
 * resource id. Setup, color and night-mode work is skipped unless both the global and per-instance
 * enable flags are true.
 */
package com.ss.android.common.util;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bytedance.frameworks.a.a.b;
import com.bytedance.utils.commonutils.R;
import com.ss.android.common.callback.ImmersedStatusBarWindowCallback;
import com.ss.android.night.NightModeManager;

public class ImmersedStatusBarHelper {

    /**
     * Global switch, default true, that initConfig may overwrite; with the API level it decides
     * isGlobalEnabled, and setUseLightStatusBar checks it directly.
     */
    private static boolean sIsEnable = true;
    /**
     * Set before the lookup in initConfig, so the lookup runs at most once per process even when
     * it yields null.
     */
    private static boolean sIsInit = false;

    /**
     * 是否不使用半透明状态栏，改为绘制系统栏背景并将状态栏设为透明
     */
    private static boolean sDowngradeTranslucentStatusBar = false;

    /**
     * 在安卓8.0中是否改为绘制系统栏背景并将状态栏设为透明
     */
    private static boolean sOreoStatusBarDrawBackground = false;

    /**
     * A packed color value applied as is, not a resource id; painted only while
     * mUseRawStatusBarColorMode is true.
     */
    private int mRawStatusBarColor;

    /**
     * Color resource id, resolved through getResources().getColor for painting and compared
     * against known ids to choose the icon style.
     */
    private int mStatusBarColor;

    private boolean mUseRawStatusBarColorMode;

    private boolean mFitsSystemWindows;

    private boolean mIsUseLightStatusBar;

    private boolean mIsAutoSwitchStatusBarStyle;

    private Activity mActivity;

    private ObjectAnimator mStatusBarAnimator;

    /**
     * Read once at construction and changed only by onNightModeChanged; when true, auto-switch
     * mode always clears the light status bar flag.
     */
    private boolean mIsNightMode = NightModeManager.isNightMode();

    /**
     * Created in setup() only when immersion is enabled, so it stays null before setup or when
     * disabled and the other methods null-check it.
     */
    private View mFakeStatusBar;

    /**
     * Per-instance enable copied from the config; isGlobalAndSelfEnabled combines it with the
     * global switch.
     */
    private boolean mSelfEnable;

    //只初始化一次全局配置
    private static void initConfig() {
        if (!sIsInit) {
            sIsInit = true;
            // When the lookup returns null the three statics keep their defaults: enabled, no
            // downgrade, no Oreo background drawing.
            IStatusBarConfig statusBarConfig = b.c(IStatusBarConfig.class);
            if (statusBarConfig != null) {
                sIsEnable = statusBarConfig.isEnableImmersedStatusBar();
                sDowngradeTranslucentStatusBar = statusBarConfig.downgradeTranslucentStatusBar();
                sOreoStatusBarDrawBackground = statusBarConfig.isOreoStatusBarDrawBackground();
            }
        }
    }

    /**
     * @deprecated Deprecate this method to avoid confusion with the self enabled config,
     * please use {@link #isGlobalEnabled()} to check global immersed status bar status
     * */
    @Deprecated
    public static boolean isEnabled() {
        return isGlobalEnabled();
    }

    /**
     * Check global immersed status bar enabled
     * */
    public static boolean isGlobalEnabled() {
        // Below API 21 immersion is always off regardless of sIsEnable, because the window status
        // bar color API used here needs Lollipop.
        return sIsEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private boolean isGlobalAndSelfEnabled() {
        return mSelfEnable && isGlobalEnabled();
    }

    /**
     * 配置参数对象
     */

    public static class ImmersedStatusBarConfig {
        private int mStatusBarColor;
        private int mRawStatusBarColor;
        private boolean mUseRawStatusBarColorMode;
        private boolean mFitsSystemWindows;
        private boolean mIsUseLightStatusBar;
        private boolean mIsAutoSwitchStatusBarStyle;
        private boolean mNeedInitConfig;
        private boolean mEnable;

        /**
         * Defaults are the white color resource, fake bar shown, light flag off, no auto switch,
         * global config read and enabled; the raw color stays 0 and raw mode stays false.
         */
        public ImmersedStatusBarConfig() {
            mStatusBarColor = R.color.status_bar_color_white;
            mFitsSystemWindows = true;
            mIsUseLightStatusBar = false;
            mIsAutoSwitchStatusBarStyle = false;
            mNeedInitConfig = true;
            mEnable = true;
        }

        /**
         * 设置状态栏 Color [res]id,区别于{@link #setRawStatusBarColor(int)}（通过颜色graphics id传入）
         *
         * @param statusBarColor 默认R.color.status_bar_color_white
         * @return this
         */
        public ImmersedStatusBarConfig setStatusBarColor(int statusBarColor) {
            mStatusBarColor = statusBarColor;
            return this;
        }

        /**
         * 直接设置状态栏 Color Graphics ID,单独设置此项后状态栏使用此颜色而不是{@link #setStatusBarColor(int)}的值
         *
         * @param rawStatusBarColor 默认0
         * @return this
         */
        public ImmersedStatusBarConfig setRawStatusBarColor(int rawStatusBarColor) {
            mRawStatusBarColor = rawStatusBarColor;
            return this;
        }

        /**
         * 默认状态栏不使用RawStatusBarColor，如果要使用{@link #setRawStatusBarColor(int)}生效需要设置此项为true
         *
         * @param useRawStatusBarColorMode 默认false
         * @return this
         */
        public ImmersedStatusBarConfig setUseRawStatusBarColorMode(boolean useRawStatusBarColorMode) {
            mUseRawStatusBarColorMode = useRawStatusBarColorMode;
            return this;
        }

        /**
         * 默认 true mFitsSystemWindows 为false时mFakeStatusBar不显示
         */
        public ImmersedStatusBarConfig setFitsSystemWindows(boolean fitsSystemWindows) {
            mFitsSystemWindows = fitsSystemWindows;
            return this;
        }

        /**
         * 默认 false mIsUseLightStatusBar 是否使用浅色状态栏样式（深色图标和文字）
         */
        public ImmersedStatusBarConfig setIsUseLightStatusBar(boolean isUseLightStatusBar) {
            mIsUseLightStatusBar = isUseLightStatusBar;
            return this;
        }

        /**
         * 默认 false mIsAutoSwitchStatusBarStyle 单独设置此项为true会自动根据夜间模式白天模式状态栏不同颜色切换对应不同的状态栏图标颜色
         */
        public ImmersedStatusBarConfig setIsAutoSwitchStatusBarStyle(boolean isAutoSwitchStatusBarStyle) {
            mIsAutoSwitchStatusBarStyle = isAutoSwitchStatusBarStyle;
            return this;
        }

        /**
         * 默认 true mNeedInitConfig 单独设置此项为false会不去调用 b.c(IStatusBarConfig.class)读取全局配置
         */
        public ImmersedStatusBarConfig setNeedInitConfig(boolean needInitConfig) {
            mNeedInitConfig = needInitConfig;
            return this;
        }

        /**
         * 默认 true mEnable 单独设置此项为false会不设置/清除沉浸式状态栏
         */
        public ImmersedStatusBarConfig setEnable(boolean enable) {
            mEnable = enable;
            return this;
        }
    }

    public ImmersedStatusBarHelper(Activity activity, ImmersedStatusBarConfig config) {
        mActivity = activity;
        // Copies the config's primitive values, so changing the config object afterwards has no
        // effect on this helper.
        mStatusBarColor = config.mStatusBarColor;
        mUseRawStatusBarColorMode = config.mUseRawStatusBarColorMode;
        mRawStatusBarColor = config.mRawStatusBarColor;
        mFitsSystemWindows = config.mFitsSystemWindows;
        mIsUseLightStatusBar = config.mIsUseLightStatusBar;
        mIsAutoSwitchStatusBarStyle = config.mIsAutoSwitchStatusBarStyle;
        mSelfEnable = config.mEnable;
        // If no helper has run initConfig and this one skips it, the static defaults remain in
        // force.
        if (config.mNeedInitConfig) {
            ImmersedStatusBarHelper.initConfig();
        }
    }

    /**
     * 配置沉浸式状态栏
     */
    public void setup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isGlobalAndSelfEnabled()) {
                // Each && binds before the ||, so the draw-background path runs on Huawei from API
                // 24, when the downgrade switch is on, or on exactly API 26 with the Oreo switch;
                // every other case uses FLAG_TRANSLUCENT_STATUS.
                if (DeviceUtils.isHuawei() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        || sDowngradeTranslucentStatusBar
                        || sOreoStatusBarDrawBackground && Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend under the now
                    // transparent status bar; this call replaces any earlier system UI visibility
                    // bits on the decor view.
                    mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                } else {
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }

                // The fake bar gets the fake_status_bar id and starts hidden when
                // mFitsSystemWindows is false.
                mFakeStatusBar = new View(mActivity);
                mFakeStatusBar.setId(R.id.fake_status_bar);
                if (!mFitsSystemWindows) {
                    mFakeStatusBar.setVisibility(View.GONE);
                }
                // Coloring runs after the fake bar exists so these setters can paint it; in
                // auto-switch mode they also choose the icon style, otherwise the explicit light
                // flag is applied next.
                if (mUseRawStatusBarColorMode) {
                    setRawStatusBarColor(mRawStatusBarColor);
                } else {
                    setStatusBarColor(mStatusBarColor);
                }
                if (!mIsAutoSwitchStatusBarStyle) {
                    setUseLightStatusBarInternal(mIsUseLightStatusBar);
                }

                /**
                 * 窗口切换为全屏时隐藏假状态栏，退出全屏时恢复。
                 */
                mActivity.getWindow().setCallback(new ImmersedStatusBarWindowCallback(mActivity.getWindow().getCallback(), new ImmersedStatusBarWindowCallback.OnWindowAttributesChangedCallback() {
                    @Override
                    public void onWindowAttributesChanged(WindowManager.LayoutParams newWindowAttrs) {
                        // Wraps whatever window callback was already set, so existing handling is
                        // kept; leaving fullscreen shows the bar again only if mFitsSystemWindows
                        // is true, and the visibility checks avoid redundant setVisibility calls.
                        if ((newWindowAttrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                            if (mFakeStatusBar.getVisibility() != View.GONE) {
                                mFakeStatusBar.setVisibility(View.GONE);
                            }
                        } else {
                            if (mFitsSystemWindows && mFakeStatusBar.getVisibility() != View.VISIBLE) {
                                mFakeStatusBar.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }));
            } else {
                // When disabled, clears FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and leaves
                // mFakeStatusBar null.
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                return;
            }
        }
    }

    /**
     * ContentView必须具备这个属性才能达到预期效果, 必须在setContentView()之后调用
     *
     * @param viewResId 被View.inflate(Context context, @LayoutRes int resource, ViewGroup root)替换过的内容view
     *                  Id
     */
    public void onContentChanged(@IdRes int viewResId) {
        if (isGlobalAndSelfEnabled()) {
            // 隐藏fakeStatusBar
            if ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                // Covers a window that is already fullscreen, since the callback installed in
                // setup() reacts only to later attribute changes.
                if (mFakeStatusBar != null && mFakeStatusBar.getVisibility() != View.GONE) {
                    mFakeStatusBar.setVisibility(View.GONE);
                }
            }

            View childView = mActivity.findViewById(viewResId);
            if (childView != null) {
                // The top inset is always replaced by 0 so content is not pushed below the status
                // bar, while left, right and bottom are kept; in fullscreen with a side inset, for
                // example left 80, all four become 0.
                ViewCompat.setOnApplyWindowInsetsListener(childView, new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
                        boolean isFullScreen = ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
                        boolean hasSideStatus = windowInsetsCompat.getSystemWindowInsetLeft() != 0 || windowInsetsCompat.getSystemWindowInsetRight() != 0;
                        // 这样就不会把状态栏算在系统窗口内
                        return ViewCompat.onApplyWindowInsets(view, isFullScreen && hasSideStatus ? windowInsetsCompat.replaceSystemWindowInsets(0, 0, 0, 0) : windowInsetsCompat.replaceSystemWindowInsets(windowInsetsCompat.getSystemWindowInsetLeft(), 0, windowInsetsCompat.getSystemWindowInsetRight(), windowInsetsCompat.getSystemWindowInsetBottom()));
                    }
                });
                // With fitsSystemWindows set, the adjusted insets produced by the listener are
                // applied to this view.
                childView.setFitsSystemWindows(true);
            }
        }
    }

    /**
     * 获取假状态栏view
     */
    public View getFakeStatusBar() {
        return mFakeStatusBar;
    }

    /**
     * 获取状态栏的高度
     */
    public int getStatusBarHeight() {
        return DeviceUtils.getStatusBarHeight(mActivity);
    }

    /**
     * 设置{@link #mFitsSystemWindows}，为true时显示mFakeStatusBar，否则隐藏
     */
    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        // The new value is stored even when disabled, so a later fullscreen exit uses it; the
        // visibility update runs only when the value actually changes.
        if (mFitsSystemWindows != fitsSystemWindows) {
            mFitsSystemWindows = fitsSystemWindows;

            if (isGlobalAndSelfEnabled() && mFakeStatusBar != null)
                mFakeStatusBar.setVisibility(fitsSystemWindows ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * 设置状态栏颜色
     */
    public void setStatusBarColor(int colorResId) {
        if (isGlobalAndSelfEnabled()) {
            // Stored before choosing the icon style because setUseLightStatusBarByColor reads
            // mStatusBarColor; raw mode is not cleared here, so onNightModeChanged keeps
            // repainting the raw color if it was set.
            mStatusBarColor = colorResId;
            setUseLightStatusBarByColor();
            if (mFakeStatusBar != null) {
                mFakeStatusBar.setBackgroundColor(mActivity.getResources().getColor(colorResId));
            }
        }
    }

    /**
     * 设置RawStatusBarColor
     */
    public void setRawStatusBarColor(int colorGraphicsId) {
        if (isGlobalAndSelfEnabled()) {
            mRawStatusBarColor = colorGraphicsId;
            // Raw mode stays on for this helper from now on, and onNightModeChanged repaints with
            // this value; the icon-style choice still uses the last resource id.
            mUseRawStatusBarColorMode = true;
            setUseLightStatusBarByColor();
            if (mFakeStatusBar != null) {
                mFakeStatusBar.setBackgroundColor(colorGraphicsId);
            }
        }
    }

    /**
     * 动画设置状态栏颜色
     */
    public void animStatusBarColor(final int colorResId, int duration) {
        if (isGlobalAndSelfEnabled()) {
            if (mStatusBarAnimator == null) {
                // Animates the window's own statusBarColor property from its current value,
                // without touching the fake bar; the animator is created once and reused, and a
                // running animation is cancelled so the new one starts from the current color.
                mStatusBarAnimator = ObjectAnimator.ofArgb(mActivity.getWindow(), "statusBarColor", mActivity.getWindow().getStatusBarColor(),
                        mActivity.getResources().getColor(colorResId));
            } else {
                if (mStatusBarAnimator.isStarted()) {
                    mStatusBarAnimator.cancel();
                }
                mStatusBarAnimator.setIntValues(mActivity.getWindow().getStatusBarColor(), mActivity.getResources().getColor(colorResId));
            }
            mStatusBarAnimator.setDuration(duration);
            mStatusBarAnimator.start();
            // mStatusBarColor changes when the animation starts, so the icon style switches at
            // once rather than at the end.
            mStatusBarColor = colorResId;
            setUseLightStatusBarByColor();
        }
    }

    private void setUseLightStatusBarByColor() {
        // Only auto-switch mode changes style here: night mode clears the light flag, black,
        // gallery, red and transparent also clear it, white sets it, and any other id leaves the
        // current style unchanged.
        if (!mIsAutoSwitchStatusBarStyle) {
            return;
        }
        if (mIsNightMode) {
            setUseLightStatusBarInternal(false);
        } else if (mStatusBarColor == R.color.status_bar_color_black
                || mStatusBarColor == R.color.status_bar_color_gallery
                || mStatusBarColor == R.color.status_bar_color_red
                || mStatusBarColor == R.color.status_bar_color_transparent) {
            setUseLightStatusBarInternal(false);
        } else if (mStatusBarColor == R.color.status_bar_color_white) {
            setUseLightStatusBarInternal(true);
        }
    }

    /**
     * 设置是否使用浅色状态栏样式（深色图标和文字）
     */
    public void setUseLightStatusBarInternal(boolean isLight) {
        // Does not check the enable flags; the static method checks only sIsEnable and the API
        // level.
        setUseLightStatusBar(mActivity.getWindow(), isLight);
    }

    /**
     * 处理夜间模式切换,当夜间模式切换时通知
     */
    public void onNightModeChanged(boolean isNightMode) {
        if (isGlobalAndSelfEnabled()) {
            // Repaints the fake bar from the stored color, resolving the resource id again, then
            // reruns the icon-style choice with the new night flag.
            mIsNightMode = isNightMode;
            if (mFakeStatusBar != null) {
                if (mUseRawStatusBarColorMode) {
                    mFakeStatusBar.setBackgroundColor(mRawStatusBarColor);
                }else{
                    mFakeStatusBar.setBackgroundColor(mActivity.getResources().getColor(mStatusBarColor));
                }
            }
            setUseLightStatusBarByColor();
        }
    }

    /**
     * 设置使用系统默认的样式还是浅色样式（深色图标和文字）
     */
    public static void setUseLightStatusBar(Window window, boolean isLight) {
        // Requires API 23, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists; only that bit is set or
        // cleared, so bits such as LAYOUT_FULLSCREEN and LAYOUT_STABLE from setup() are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sIsEnable == true) {
            int space = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(isLight ? space | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : space & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            // On MIUI devices the same flag is also passed to
            // DeviceUtils.setMiuiStatusBarDarkMode.
            if (DeviceUtils.isMiui()) {
                DeviceUtils.setMiuiStatusBarDarkMode(isLight, window);
            }
        }
    }

    /**
     * Fetched once by initConfig; each method's answer sets one of the three static switches.
     */
    public interface IStatusBarConfig {

        /**
         * 是否启用沉浸式状态栏
         */
        boolean isEnableImmersedStatusBar();

        /**
         * 是否不使用半透明状态栏，改为绘制系统栏背景并将状态栏设为透明
         */
        boolean downgradeTranslucentStatusBar();

        /**
         * 在安卓8.0中是否改为绘制系统栏背景并将状态栏设为透明
         */
        boolean isOreoStatusBarDrawBackground();
    }
}
