/*
 * Singleton whose entry points are @JvmStatic for Java callers. Most read through three private
 * helpers: context() for the stored application, metrics for the DisplayMetrics of a context or of
 * the system resources, and realSize for the full display size from WindowManager. isFullScreen,
 * isFullScreenDevice, isFullHeightPreview and hasToolbar all return isLongScreen. The window
 * methods set the fullscreen and immersive flags on an activity's window.
 */
package com.lm.components.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.Surface
import android.view.View
import android.view.WindowManager

/**
 * Screen, window and device facts of the running device, read from the application that
 * AppUtils holds (the system resources before it is set).
 */
object DeviceUtils {

    /** Height-to-width ratio from which a screen counts as long (taller than 16:9). */
    private const val LONG_SCREEN_RATIO = 1.86f

    private fun context(): Context? = AppUtils.getApp()

    /**
     * Falls back to the system resources when no context is known, so the values exist even before
     * init.
     */
    private fun metrics(context: Context? = context()): DisplayMetrics =
        (context?.resources ?: Resources.getSystem()).displayMetrics

    private fun realSize(context: Context? = context()): Point {
        val point = Point()
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm != null) {
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getRealSize(point)
        } else {
            // Without a window manager the metrics stand in, so the result is the metrics size
            // rather than the window manager's real size.
            point.set(metrics(context).widthPixels, metrics(context).heightPixels)
        }
        return point
    }

    @JvmStatic
    fun getScreenWidth(): Int = metrics().widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics().heightPixels

    /**
     * A null context falls back to the stored application, then to the system resources.
     */
    @JvmStatic
    fun getScreenWidth(context: Context?): Int = metrics(context ?: context()).widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = metrics(context ?: context()).heightPixels

    /** Height of the whole display, system bars included. */
    @JvmStatic
    fun getRealScreenHeight(): Int = realSize().y

    /** Height left to the app's content below the status bar. */
    @JvmStatic
    fun getContentHeight(): Int = getScreenHeight() - getStatusBarHeight(context())

    /**
     * Returns 0 when the framework has no such dimen.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = (context ?: context())?.resources ?: Resources.getSystem()
        // Looks the height up by name among the framework's dimens; an id of 0 means not found.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun isLongScreen(): Boolean {
        val size = realSize()
        // Works in either orientation, the longer side over the shorter: 1080 x 2340 gives 2.17,
        // which is long; 1080 x 1920 gives 1.78, which is not.
        val shorter = minOf(size.x, size.y)
        // shorter > 0 keeps a 0 x 0 size from dividing by zero and answers false.
        return shorter > 0 && maxOf(size.x, size.y).toFloat() / shorter >= LONG_SCREEN_RATIO
    }

    @JvmStatic
    fun isFullScreen(): Boolean = isLongScreen()

    @JvmStatic
    fun isFullScreenDevice(): Boolean = isLongScreen()

    @JvmStatic
    fun isFullHeightPreview(): Boolean = isLongScreen()

    @JvmStatic
    fun hasToolbar(): Boolean = isLongScreen()

    /** Whether the system draws a navigation bar, that is the real display is taller than the app's. */
    @JvmStatic
    fun hasNavigationBar(): Boolean = getRealScreenHeight() - getStatusBarHeight(context()) > getScreenHeight()

    /**
     * The rotation is read from the default display.
     */
    @JvmStatic
    fun isDisplayRotated(): Boolean {
        // No window manager, as before init, counts as not rotated.
        val wm = context()?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return false
        @Suppress("DEPRECATION")
        val rotation = wm.defaultDisplay.rotation
        // Only the quarter turns count; 180 degrees keeps the same shape.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
    }

    /** HD capture needs a camera that records 2160p; a device that cannot say counts as without. */
    @JvmStatic
    fun isHdSupported(context: Context?): Boolean = try {
        // Any RuntimeException from the camera profile lookup is turned into false.
        android.media.CamcorderProfile.hasProfile(android.media.CamcorderProfile.QUALITY_2160P)
    } catch (e: RuntimeException) {
        false
    }

    @JvmStatic
    fun isDarkMode(): Boolean {
        val config = (context()?.resources ?: Resources.getSystem()).configuration
        // Masks off the night bits of uiMode so other mode flags do not affect the comparison.
        return config.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Processors available to the VM at the moment of the call; the count can change over time.
     */
    @JvmStatic
    fun getCpuCoreCount(): Int = Runtime.getRuntime().availableProcessors()

    /** The device id of the phone, or "" without the permission or a telephony service. */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(): String = try {
        // The safe cast gives "" when there is no telephony service; the catch covers the missing
        // phone-state permission.
        val tm = context()?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        @Suppress("DEPRECATION")
        tm?.deviceId ?: ""
    } catch (e: SecurityException) {
        ""
    }

    // ---- windows

    @Suppress("DEPRECATION")
    private const val IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        /**
         * The LAYOUT_ flags let content draw under the bars, the HIDE_ and FULLSCREEN flags hide
         * them, and IMMERSIVE_STICKY lets a swipe show them briefly before they hide again.
         */
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    /** Hides the status bar of the activity's window. */
    @JvmStatic
    fun setFullScreen(activity: Activity?) {
        // Does nothing when the activity or its window is null.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Lays the window out full screen; with immersive the system bars are hidden as well. */
    @JvmStatic
    fun setupWindow(activity: Activity?, immersive: Boolean) {
        val window = activity?.window ?: return
        // FLAG_FULLSCREEN is set either way; in immersive mode the assignment replaces any
        // visibility flags set before rather than adding to them.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (immersive) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = IMMERSIVE_FLAGS
        }
    }

    /**
     * Same as setupWindow.
     */
    @JvmStatic
    fun applyWindowSetting(activity: Activity?, immersive: Boolean) = setupWindow(activity, immersive)

    /** Hidden system bars come back when the window loses focus; hide them again on regaining it. */
    @JvmStatic
    fun handleFocusChanged(activity: Activity?, hasFocus: Boolean) {
        // Only regaining focus reapplies, and always in immersive mode, whatever the activity
        // chose before.
        if (hasFocus) {
            setupWindow(activity, true)
        }
    }
}
