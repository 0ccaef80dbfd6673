/*
 * Asks the system to draw status bar icons dark. Two vendor-specific reflective hooks run first,
 * and each is silently skipped when its class, field or method is missing. Then, on API 23 and
 * later, the standard light-status-bar flag is added to the decor view's flags.
 */
package com.lm.components.utils

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import java.lang.reflect.Field

object StatusBarDarkMode {
    /**
     * 设置 Activity 的状态栏字体图标为深色。
     * @param activity 目标 Activity。
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun setLightStatusBar(activity: Activity?) {
        applyLightStatusBar(activity?.window)
    }

    /**
     * 设置窗口的状态栏字体图标为深色。
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun applyLightStatusBar(window: Window?) {
        setMiuiDarkMode(window)
        setMeizuDarkMode(window)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && window != null) {
            // The OR keeps existing flags. LAYOUT_FULLSCREEN is also set, so content is laid out
            // behind the status bar.
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * 小米深色模式。
     */
    private fun setMiuiDarkMode(window: Window?) {
        // A null window leaves clazz and the looked-up method null, so the invoke call is skipped.
        val clazz: Class<*>? = window?.javaClass
        try {
            // The flag value is read by name from a vendor class; if that class is absent, the
            // exception is swallowed.
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val darkModeFlag =
                layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                    .getInt(layoutParams)
            val extraFlagField =
                clazz?.getMethod(
                    "setExtraFlags",
                    Integer.TYPE,
                    Integer.TYPE
                )
            extraFlagField?.invoke(window, darkModeFlag, darkModeFlag)
        } catch (ignored: Exception) {
        }
    }

    /**
     * 魅族深色模式。
     */
    private fun setMeizuDarkMode(window: Window?) {
        try {
            val lp: WindowManager.LayoutParams? = window?.attributes
            val darkFlag: Field = WindowManager.LayoutParams::class.java
                .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags: Field = WindowManager.LayoutParams::class.java
                .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // The static bit is ORed into the current value so other bits stay set. Reassigning
            // attributes then makes the window apply it. A null window makes the instance read
            // throw, which the catch absorbs.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            value = value or bit
            meizuFlags.setInt(lp, value)
            window?.attributes = lp
        } catch (ignored: Exception) {
        }
    }
}
