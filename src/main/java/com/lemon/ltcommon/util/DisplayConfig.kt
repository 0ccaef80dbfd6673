/*
 * Gathers display helpers: dp-to-pixel conversion, reflective status bar icon toggles, a getprop
 * reader and device checks. Density, screen size, status bar height and the device checks are
 * lazy, so each is computed once on first access and then cached. The resource-based ones need
 * LifecycleAppConfig.application to be set before that first access.
 */
package com.lemon.ltcommon.util

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import com.lemon.ltcommon.LifecycleAppConfig
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class DisplayConfig {

    companion object {
        fun dpToPx(dp: Float): Int {
            // Adding 0.5 before truncating rounds half up for non-negative input; at density 2.75,
            // 10 dp gives 27.5 + 0.5 = 28.
            return (dp * density + 0.5f).toInt()
        }

        fun dpToPx(dp: Int): Int {
            return (dp * density + 0.5f).toInt()
        }

        /**
         * Math.round rounds halves toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
         */
        fun floatToInt(value: Float): Int = Math.round(value)

        /**
         * Toggles Flyme's dark status bar icons through the hidden Meizu window flags.
         */
        fun setMeizuStatusBarDarkIcon(window: Window, dark: Boolean): Boolean {
            var result = false
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The flag is a static field, so it is read with a null receiver; its bit is then
                // set or cleared in the instance's meizuFlags value.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // Reassigning the attributes hands the edited params back to the window.
                window.attributes = lp
                // Reached only when every reflective lookup and write succeeded; any exception,
                // such as a missing field, leaves the result false.
                result = true
            } catch (e: Exception) {

            }

            return result
        }

        /**
         * Toggles MIUI's dark status bar mode through the window's extra flags.
         */
        fun setMiuiStatusBarDarkMode(window: Window, darkMode: Boolean): Boolean {
            var result = false
            val clazz = window.javaClass
            try {
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                val darkModeFlag = field.getInt(layoutParams)
                // setExtraFlags takes a value and a mask: passing the flag as both sets the bit,
                // while passing 0 with the flag as mask clears only that bit.
                val extraFlags = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                if (darkMode) {
                    extraFlags.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    extraFlags.invoke(window, 0, darkModeFlag)
                }
                result = true
            } catch (e: Exception) {

            }

            return result
        }

        /**
         * Reads a system property through the getprop command, or null on failure.
         */
        fun getSystemProperty(propName: String): String? {
            val line: String?
            var input: BufferedReader? = null
            try {
                // Only the first line of the command's output is kept. An IOException returns
                // null, and the finally block closes the reader on both paths.
                val p = Runtime.getRuntime().exec("getprop $propName")
                input = BufferedReader(InputStreamReader(p.inputStream),
                        1024)
                line = input.readLine()

            } catch (ex: IOException) {
                return null
            } finally {
                try {
                    input?.close()
                } catch (e: IOException) {
                }

            }
            return line
        }

        val statusBarHeight: Int by lazy {
            // Tries the internal dimen id via reflection first, then a resource lookup by name. If
            // neither works, it falls back to 24 dp on API 21 and later, or 25 dp before that.
            try {
                val c = Class.forName("com.android.internal.R\$dimen")
                val obj = c.newInstance()
                val field = c.getField("status_bar_height")
                val x = Integer.parseInt(field[obj].toString())
                LifecycleAppConfig.application.resources.getDimensionPixelSize(x)
            } catch (e: Exception) {
                val resId = LifecycleAppConfig.application.resources.getIdentifier("status_bar_height", "dimen", "android")
                if (resId > 0) {
                    LifecycleAppConfig.application.resources.getDimensionPixelSize(resId)
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dpToPx(24)
                    } else {
                        dpToPx(25)
                    }
                }
            }
        }

        private val density: Float by lazy {
            LifecycleAppConfig.application.resources.displayMetrics.density
        }

        private val screenWidth: Int by lazy {

            val wm = LifecycleAppConfig.application.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay

            // Falls back to 0 when no default display is returned; the value is cached at first
            // access and not recomputed.
            display?.width ?: 0

        }

        private val screenHeight: Int by lazy {
            val wm = LifecycleAppConfig.application.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay

            display?.height ?: 0
        }

        val isFullscreenSupported: Boolean by lazy {
            // Gives the same result as isAndroidLOrAbove.
            isAndroidLOrAbove
        }

        /**
         * 魅族 4.0 及以上的版本
         */
        val isFlymeV4OrAbove: Boolean by lazy {
            val displayId = Build.DISPLAY

            if (TextUtils.isEmpty(displayId) || !displayId.contains("Flyme")) {
                false
            } else {
                var result = false
                val values = displayId.split(" ")
                values.forEach {
                    val regex = Regex("^[4-9]\\.(\\d+\\.)+\\S*")
                    if (regex.matches(it)) {
                        result = true
                    }
                }
                result
            }
        }

        val isMIUIV6OrAbove: Boolean by lazy {
            val code = getSystemProperty("ro.miui.ui.version.code")
            if (!TextUtils.isEmpty(code)) {
                try {
                    // An empty or missing property, or a code that fails to parse, yields false;
                    // otherwise the parsed number must be at least 4.
                    Integer.parseInt(code!!) >= 4
                } catch (ex: Exception) {
                    false
                }
            } else {
                false
            }
        }

        val isAndroidMOrAbove: Boolean by lazy {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        }

        val isAndroidLOrAbove: Boolean by lazy {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        }
    }

}
