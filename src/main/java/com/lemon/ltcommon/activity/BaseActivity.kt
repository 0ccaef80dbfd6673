/*
 * Builds every screen inside a shared root layout and, when DisplayConfig reports fullscreen
 * support, lays content out under the status bar with a colored placeholder view filling the bar's
 * area. onCreate inflates the subclass layout into the root container and picks which placeholder
 * to use. It then adjusts window flags, the placeholder's size and color, and container padding.
 * Only after all of that does it call initViews, so subclasses work with the final view tree.
 */
package com.lemon.ltcommon.activity

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import com.sollanor.fuport.ktcommon.R
import com.lemon.ltcommon.util.DisplayConfig

/**
 * @description 对应资源layout/base_activity_root.xml
 */
abstract class BaseActivity : Activity() {

    private val uiHandler: Handler by lazyOf(Handler(Looper.getMainLooper()))
    private lateinit var vContent: View
    private var fakeStatusBar: View? = null

    // if the xml contain R.id.id_fake_status_bar
    private var hasFakeStatusBarInContent = false

    /**
     * switch of dark status bar icons, only works if [DisplayConfig.isMIUIV6OrAbove],
     * [DisplayConfig.isFlymeV4OrAbove] or [DisplayConfig.isAndroidMOrAbove].
     */
    private var darkStatusBar = false

    /**
     * Layout resource inflated into R.id.base_container, attached as a child of that container.
     */
    protected abstract val layoutId: Int
    /**
     * ARGB color for the placeholder bar, semi-transparent black by default; a subclass returning
     * 0 hides the placeholder and gets no top padding.
     */
    protected open val statusBarColor = 0xBD000000.toInt()

    /**
     * Stays -1 unless onCreate takes the fullscreen path, which sets it to 0 or
     * DisplayConfig.statusBarHeight.
     */
    private var statusBarHeight = -1
    private val initialStatusBarHeight = statusBarHeight

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.base_activity_root)
        // Placeholder from the root layout, used unless the subclass layout provides its own.
        fakeStatusBar = findViewById(R.id.id_fake_status_bar) as? View
        vContent = layoutInflater.inflate(layoutId, findViewById<View>(R.id.base_container) as FrameLayout, true)
        val contentFakeStatusBar = vContent.findViewById(R.id.id_fake_status_bar) as? View
        // A placeholder with the same id inside the subclass layout wins; the root one is hidden
        // so only one bar is drawn.
        if (null != contentFakeStatusBar) {
            fakeStatusBar?.visibility = View.GONE
            fakeStatusBar = contentFakeStatusBar
            hasFakeStatusBarInContent = true
        }

        actionBar?.hide()
        // Starts true only with fullscreen support; the dark-icon branch below turns it off when
        // no vendor or platform method is available.
        var needChangeStatusBar = DisplayConfig.isFullscreenSupported
        if (needChangeStatusBar && darkStatusBar) {
            if (DisplayConfig.isMIUIV6OrAbove || DisplayConfig.isFlymeV4OrAbove || DisplayConfig.isAndroidMOrAbove) {
                val enableMiuiDarkMode = darkStatusBar

                // Tries the vendor setters in turn, then falls back to toggling
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on Android M and above; each attempt runs only
                // if the previous one returned false.
                var setResult = window.run {
                    var result = false
                    if (DisplayConfig.isMIUIV6OrAbove) {
                        result = DisplayConfig.setMiuiStatusBarDarkMode(this, enableMiuiDarkMode)
                    }
                    if (!result && DisplayConfig.isFlymeV4OrAbove) {
                        result = DisplayConfig.setMeizuStatusBarDarkIcon(this, enableMiuiDarkMode)
                    }
                    if (!result && DisplayConfig.isAndroidMOrAbove) {
                        val decorView = this.decorView

                        decorView.systemUiVisibility = when {
                            enableMiuiDarkMode ->  decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            else -> decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                        }
                        result = true
                    }
                    result
                }
            }
            // ops, do not support.
            else {
                needChangeStatusBar = false
            }
        }

        if (needChangeStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On Lollipop and above the bar becomes transparent by clearing the translucent
                // flag and setting its color; on KitKat only the translucent flag is available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window?.statusBarColor = Color.TRANSPARENT
                } else {
                    window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            }
            if (DisplayConfig.isFullscreenSupported) {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                var systemUiVisibility: Int? = null
                // Adds LAYOUT_FULLSCREEN and LAYOUT_STABLE to the current flags so content is laid
                // out beneath the status bar; nothing is written if the window or decor view is
                // null.
                val newSystemUiVisibility =
                    window?.decorView?.systemUiVisibility?.let { it or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE) }
                newSystemUiVisibility?.let {
                    systemUiVisibility = it
                }
                systemUiVisibility?.let {
                    window?.decorView?.systemUiVisibility = it
                }
            }
            fakeStatusBar?.visibility = if (statusBarColor == 0) View.GONE else View.VISIBLE
            fakeStatusBar?.setBackgroundColor(statusBarColor)
            // Example: a statusBarColor of 0 gives height 0 and a hidden placeholder; any other
            // color uses the real status bar height for the placeholder and the padding.
            statusBarHeight = if (statusBarColor == 0) 0 else DisplayConfig.statusBarHeight
            fakeStatusBar?.layoutParams?.height = statusBarHeight
            // With the root placeholder, the container is pushed down by the bar height so content
            // starts below it; a placeholder inside the subclass layout gets no extra padding.
            if (!hasFakeStatusBarInContent) {
                (findViewById<FrameLayout>(R.id.base_container)).setPadding(0, statusBarHeight, 0, 0)
            }
        } else {
            fakeStatusBar?.visibility = View.GONE
        }
        intent?.let {
        }
        // Called last, after inflation and status bar setup, so subclasses can find their views
        // here.
        initViews()
    }

    protected abstract fun initViews()
}
