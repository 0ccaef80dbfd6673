/*
 * Detects a display notch and works out the status-bar height that goes with one, combining
 * vendor-specific probes with the Android P display cutout API. hasNotch ORs the results of
 * several probes. Most probes store their answer in a pair of companion fields on the first run,
 * so later calls return that first answer even if a different context is passed.
 * getNotchStatusBarHeight calls hasNotch first, then picks a height by vendor and overrides it
 * with cutout insets on P and later. All of this state lives in the companion object and is shared
 * across the process.
 */
package com.lm.components.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.WindowManager
import java.lang.reflect.InvocationTargetException

/**
 * Has no state of its own; every field and method is in the NotchHelper companion.
 */
class ScreenUtils {

    companion object NotchHelper {
        /**
         * Cache for getNotchStatusBarHeight: once statusBarInited is true the stored height is
         * returned without recomputing, except that OnePlus 6 re-reads it.
         */
        private var statusBarInited = false
        private var statusBarHeight = 0

        /** The helper itself, as callers reach it through ScreenUtils.instance. */
        @JvmField
        val instance: NotchHelper = this

        @JvmStatic
        fun getStatusBarHeight(context: Context?): Int = DeviceUtils.getStatusBarHeight(context)

        /** The status bar stays shown where a notch takes that strip anyway. */
        @JvmStatic
        fun shouldShowStatusBar(context: Context?): Boolean = hasNotch(context)

        /** A foldable reports a hinge angle sensor. */
        @JvmStatic
        fun isFoldScreen(context: Context?): Boolean =
            context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE) == true

        /**
         * Kotlin's `or` does not short-circuit, so every probe runs and fills its cache on the
         * first call even after an earlier one returns true. checkPNotch caches nothing when it
         * gets no activity, so it is retried on later calls.
         */
        @JvmStatic
        fun hasNotch(context: Context?): Boolean {
            if (context == null) return false
            var result = checkHuaweiNotch(context)
            result = result or checkOppoNotch(context)
            result = result or checkVivoNotch(context)
            result = result or checkMiuiNotch(context)
            result = result or checkGenericNotch()
            result = result or checkPNotch(context.toActivity())
            return result
        }

        /**
         * 获取刘海屏的状态栏高度，没有刘海时返回0
         */
        @JvmStatic
        fun getNotchStatusBarHeight(context: Context?): Int {
            // The vendor branches run in order, and later ones overwrite earlier ones. For
            // example, on EMUI with P or later, the height starts as element 1 of the vendor notch
            // size and is then replaced by any positive top-minus-bottom cutout inset.
            return when {
                context == null -> 0
                !hasNotch(context) -> 0
                // OnePlus 6 re-reads the system value on every cached call; other devices return
                // the stored height.
                statusBarInited -> {
                    if (DeviceInfo.DeviceInfoUtils.isOnePlus6()) {
                        statusBarHeight = DeviceUtils.getStatusBarHeight(context)
                    }
                    statusBarHeight
                }
                else -> {
                    statusBarInited = true
                    if (DeviceInfo.DeviceInfoUtils.check("EMUI")) {
                        statusBarHeight = getHuaweiNotchSize(context)[1]
                    }
                    if (DeviceInfo.DeviceInfoUtils.check("OPPO")) {
                        statusBarHeight = 80
                    }
                    if (DeviceInfo.DeviceInfoUtils.check("VIVO")) {
                        statusBarHeight = DeviceUtils.getStatusBarHeight(context)
                    } else if (DeviceInfo.DeviceInfoUtils.check("MIUI") || DeviceInfo.DeviceInfoUtils.isOnePlus6()) {
                        statusBarHeight = DeviceUtils.getStatusBarHeight(context)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val insets = getCutoutInsets(context.toActivity())
                        if (insets[1] > 0) {
                            statusBarHeight = insets[1]
                        }
                        // A -1 inset means the cutout query threw, so the cache flag is reset and
                        // the next call recomputes instead of keeping the vendor-only height.
                        if (insets[1] == -1) statusBarInited = false
                    }
                    statusBarHeight
                }
            }
        }

        /**
         * Each probe sets its checked flag before the vendor test, so a non-matching device caches
         * false and never retries.
         */
        private var huaweiChecked = false
        private var huaweiNotch = false
        @JvmStatic
        private fun checkHuaweiNotch(context: Context?): Boolean {
            if (context == null) return false
            if (huaweiChecked) return huaweiNotch
            huaweiChecked = true
            if (!DeviceInfo.DeviceInfoUtils.check("EMUI")) return false
            try {
                val clazz = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = clazz.getMethod("hasNotchInScreen")
                // The method is static, so the Class object passed as receiver is ignored; any
                // failure leaves huaweiNotch false.
                huaweiNotch = get.invoke(clazz) as Boolean
            } catch (e: Exception) {
            } catch (e: Throwable) {
            }
            return huaweiNotch
        }

        @JvmStatic
        private fun getHuaweiNotchSize(context: Context): IntArray {
            val ret = intArrayOf(0, 0)
            try {
                val clazz = context.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get = clazz.getMethod("getNotchSize")
                // Returns the vendor's own array when reflection works; otherwise the [0, 0]
                // default.
                return get.invoke(clazz) as IntArray
            } catch (ignore: Throwable) {
            }
            return ret
        }

        private var oppoChecked = false
        private var oppoNotch = false
        @JvmStatic
        fun checkOppoNotch(context: Context?): Boolean {
            // A null context on the first call caches false permanently, just as a non-OPPO device
            // does.
            if (oppoChecked) return oppoNotch
            oppoChecked = true
            if (!DeviceInfo.DeviceInfoUtils.check("OPPO")) return false
            oppoNotch = context?.packageManager
                ?.hasSystemFeature("com.oppo.feature.screen.heteromorphism") ?: false
            return oppoNotch
        }

        private var vivoChecked = false
        private var vivoNotch = false
        @JvmStatic
        private fun checkVivoNotch(context: Context?): Boolean {
            if (vivoChecked) return vivoNotch
            vivoChecked = true
            if (!DeviceInfo.DeviceInfoUtils.check("VIVO")) return false
            try {
                val ftFeature = Class.forName("android.util.FtFeature")
                val method = ftFeature.getDeclaredMethod("isFeatureSupport", Int::class.javaPrimitiveType)
                // Flag 0x20 is read first. On P and later that answer is replaced by whether the
                // top cutout inset is positive, and if the result is still false, flag 0x08 is
                // tried.
                vivoNotch = method.invoke(ftFeature, 0x00000020) as Boolean
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // A failed inset query returns -1, which counts as no notch here and falls
                    // through to the second flag.
                    val insets = getCutoutInsets(context.toActivity())
                    vivoNotch = insets[1] > 0
                }
                if (!vivoNotch) {
                    vivoNotch = method.invoke(ftFeature, 0x00000008) as Boolean
                }
            } catch (e: Exception) {
            }
            return vivoNotch
        }

        private var miuiChecked = false
        private var miuiNotch = false
        @JvmStatic
        private fun checkMiuiNotch(context: Context): Boolean {
            if (miuiChecked) return miuiNotch
            miuiChecked = true
            if (!DeviceInfo.DeviceInfoUtils.check("MIUI")) return false
            // A missing property yields the default 0, so only an explicit 1 counts as a notch.
            miuiNotch = getSystemPropertyInt("ro.miui.notch", context) == 1
            return miuiNotch
        }

        /**
         * Calls SystemProperties.getInt(key, 0) reflectively. A null context, a missing class, or
         * a reflection failure all return 0; reflection failures also print a stack trace.
         */
        private fun getSystemPropertyInt(key: String?, context: Context?): Int {
            var ret = 0
            try {
                val systemProperties = context?.classLoader?.loadClass("android.os.SystemProperties")
                //参数类型
                val _Types = arrayOf<Class<*>>(String::class.java, Int::class.javaPrimitiveType ?: Integer.TYPE)
                val getInt =
                    systemProperties?.getMethod("getInt", *_Types) ?: return ret
                //反射调用此方法
                ret = getInt.invoke(systemProperties, key, 0) as Int
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

            return ret
        }

        private var genericChecked = false
        private var genericNotch = false
        @JvmStatic
        private fun checkGenericNotch(): Boolean {
            if (genericChecked) return genericNotch
            genericChecked = true
            val isOnePlus6 = DeviceInfo.DeviceInfoUtils.isOnePlus6()
            genericNotch = isOnePlus6
            return genericNotch
        }

        private var pInfoChecked = false
        private var pNotch = false
        @JvmStatic
        private fun checkPNotch(activity: Activity?): Boolean {
            if (pInfoChecked) return pNotch
            if (activity == null) return false
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                pInfoChecked = true
                return false
            }
            val mSP = activity.getSharedPreferences("notch_info", Context.MODE_PRIVATE)
            if (mSP.contains("android_p")) {
                pInfoChecked = true
                pNotch = mSP.getBoolean("android_p", pNotch)
            } else {
                activity.window?.attributes?.apply {
                    val cutoutMode = layoutInDisplayCutoutMode or
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    if (cutoutMode == 0) return pNotch
                }
                activity.window.decorView.rootWindowInsets
                try {
                    val insets = activity.window.decorView.rootWindowInsets
                    // If the view has no insets yet, the current pNotch (false on a first run) is
                    // still stored and cached.
                    if (insets != null) {
                        val displayCutout = insets.displayCutout
                        val safeInsetTop = displayCutout?.safeInsetTop
                        if (safeInsetTop != null) {
                            pNotch = safeInsetTop > 0
                        }
                    }
                    mSP.edit().putBoolean("android_p", pNotch).apply()
                    // Caching happens only when nothing threw; a throw leaves pInfoChecked false,
                    // so the next call retries.
                    pInfoChecked = true
                } catch (e: Throwable) { }
            }
            return pNotch
        }

        @JvmStatic
        private fun getCutoutInsets(activity: Activity?): IntArray {
            if (activity == null) return intArrayOf(0, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    val cutoutMode = activity.window?.attributes?.layoutInDisplayCutoutMode
                    val insets = activity.window.decorView.rootWindowInsets
                    val top = insets.displayCutout?.safeInsetTop ?: 0
                    val insetBottom = activity.window.decorView.rootWindowInsets.displayCutout?.safeInsetBottom ?: 0
                    val insetLeft = activity.window.decorView.rootWindowInsets.displayCutout?.safeInsetLeft ?: 0
                    val insetRight = activity.window.decorView.rootWindowInsets.displayCutout?.safeInsetRight ?: 0
                    return intArrayOf(
                        Math.abs(insetLeft - insetRight), Math.abs(
                            top - insetBottom
                        )
                    )
                } catch (e: Throwable) {
                }
                return intArrayOf(-1, -1)
            } else {
                return intArrayOf(0, 0)
            }
        }

    }
}
