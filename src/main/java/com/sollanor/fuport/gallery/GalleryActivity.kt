/*
 * Hosts the gallery screen: onCreate reads the configuration left in
 * GalleryLauncher.pendingConfig, sets up the system bars, then builds a GalleryPresenterImpl,
 * loads it and shows its root view. The isInit flag becomes true only after that setup finishes,
 * and key presses, resume and pause reach the presenter only while it is true. pendingConfig is
 * shared static state written by GalleryLauncher.launch, so that call must happen before this
 * activity starts. A separate fbBanner method puts a Facebook banner into a layout of a given
 * activity and reveals it once an ad loads.
 */
package com.sollanor.fuport.gallery

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.sollanor.fuport.gallery.v1.GalleryPresenterImpl
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.termino.oversea.generifys.AdConfig
import com.termino.oversea.generifys.AdTracker
import com.termino.oversea.generifys.Placeholder
import java.lang.reflect.Field
import java.lang.reflect.Method

class GalleryActivity : AppCompatActivity() {
  /**
   * Assigned only in onCreate; isInit guards every later use, so an activity that finished early
   * never reads it uninitialized.
   */
  private lateinit var galleryPresenter: GalleryPresenter
  private var isInit = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With no configuration left by GalleryLauncher.launch there is nothing to show, so the
    // activity closes before any window or presenter setup.
    if (GalleryLauncher.pendingConfig == null) {
      finish()
      return
    }
    val activity: Activity = this
    // A positive status bar height picks the edge-to-edge branch, where content draws under a
    // transparent status bar and the top bar is later pushed down by that height; zero or a
    // missing config picks the fullscreen branch.
    if ((GalleryLauncher.pendingConfig?.statusBarHeight ?: 0) > 0) {
      // StatusBarColor 沉浸式通过这种方式实现
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // Translucent status must be cleared, or the status bar color set below would not apply.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          activity.window.navigationBarColor = Color.BLACK
          activity.window.statusBarColor = Color.TRANSPARENT
        }

        val decorView: View = activity.window.decorView
        // Lays content out behind both bars and hides the navigation bar in sticky immersive mode,
        // so swiping shows the bars only briefly.
        decorView.setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
              View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        )
      }
    } else {
      val window: Window = activity.window
      try {
        // Hides the status bar; any exception from this setup is swallowed, so it never stops the
        // screen from opening.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
          window.navigationBarColor = Color.BLACK
          window.statusBarColor = Color.TRANSPARENT
          val decorView: View = window.decorView
          decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          // Before Lollipop the status bar cannot be colored, so translucency is the closest
          // effect.
          window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
      } catch (e: Exception) {
      }
    }
    val w1: Window? = activity.window
    // The window class is looked up once for the reflective vendor calls below; a null window
    // leaves it null and those calls do nothing.
    var clazz: Class<*>? = if (w1 == null) null else w1.javaClass


    //标示状态栏文字颜色，小米的
    try {
      // This vendor class and its setExtraFlags method exist only on some builds; elsewhere the
      // lookup throws and the catch ignores it, so dark status bar text is requested only where
      // supported.
      val ex = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
      val layoutParams: Int = ex.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(ex)
      val extraFlagField: Method? = if (clazz == null) null else clazz
        .getMethod(
          "setExtraFlags", Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType
        )
      extraFlagField?.invoke(w1, layoutParams, layoutParams)
    } catch (e: Exception) {
    }

    //标示状态栏文字颜色 flym
    try {
      val layoutParams: WindowManager.LayoutParams? = if (w1 == null) null else w1.attributes
      // Reads a static dark-icon bit, ORs it into a private per-window flags field, then reapplies
      // the attributes so the change takes effect; on builds without these fields the lookup
      // throws and is ignored.
      val darkFlag: Field =
        WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
      val meizuFlags: Field =
        WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
      darkFlag.setAccessible(true)
      meizuFlags.setAccessible(true)
      val bit: Int = darkFlag.getInt(null)
      var value: Int = meizuFlags.getInt(layoutParams)
      value = value or bit
      meizuFlags.setInt(layoutParams, value)
      w1?.setAttributes(layoutParams)
    } catch (e: Exception) {
    }
    //6.0
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && w1 != null) {
      // From API 23 the platform light-status-bar flag gives dark icons; it is ORed into the
      // current flags so the immersive bits set above are kept.
      w1.getDecorView().setSystemUiVisibility(
        w1.getDecorView().getSystemUiVisibility() or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      )
    }

    // The null case already returned above, so this assertion holds.
    val config: GalleryConfig = GalleryLauncher.pendingConfig!!
    val presenter = GalleryPresenterImpl(false, activity, config)
    if (config.statusBarHeight > 0) {
      // The margin is set from a posted runnable, so it runs later on the view's message queue
      // rather than during onCreate.
      presenter.topBar.post(GalleryLauncher.TopMarginRunnable(presenter, config))
    }
    galleryPresenter = presenter
    // The presenter loads first, and only then does its root view become the content view.
    galleryPresenter.load()
    setContentView(galleryPresenter.rootView)

    // Set last, so if any step above throws, the key and lifecycle handlers keep skipping the
    // presenter.
    isInit = true
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    if (isInit) {
      // The presenter gets the first chance at each key; only a key it does not handle falls
      // through to default handling such as back.
      if (galleryPresenter.handleKeyDown(keyCode)) {
        return true
      }
    }
    return super.onKeyDown(keyCode, event)
  }

  override fun onResume() {
    super.onResume()
    if (isInit) {
      // Resume and pause toggle the presenter's active state in step with the activity's
      // visibility.
      galleryPresenter.setActive(true)
    }
  }

  override fun onPause() {
    super.onPause()
    if (isInit) {
      galleryPresenter.setActive(false)
    }
  }

  /**
   * Finds the banner_ads layout in the given activity and adds a 50dp-high Facebook banner that
   * uses this activity as its context.
   */
  fun fbBanner(activity: Activity) {
    while (true) {
      // A failed placeholder construction repeats the counter check
      try {
        if (AdTracker.callCount++ < 0) {
          try {
            Placeholder("")
          } catch (e: Exception) {
            continue
          }
        }
      } catch (e: Exception) {
        e.printStackTrace()
        return
      }
      try {
        AdTracker.track("setupBanner")
        val bx = activity.findViewById<LinearLayout>(com.elrivik.sweetface.R.id.banner_ads)
        val adView = AdView(this, AdConfig.bannerID, AdSize.BANNER_HEIGHT_50)
        Log.d("", AdConfig.bannerID)
        bx.addView(adView)
        // Only onAdLoaded acts: it makes the layout visible; errors, clicks and impressions are
        // ignored, so a failed load leaves the layout's visibility unchanged.
        val adListener: AdListener = object : AdListener {
          override fun onError(ad: Ad, adError: AdError) {}
          override fun onAdLoaded(ad: Ad) {
            bx.setVisibility((View.VISIBLE));
          }

          override fun onAdClicked(ad: Ad) {}
          override fun onLoggingImpression(ad: Ad) {}
        }

        // The listener goes in through the load config before loadAd, so it receives this load's
        // callbacks.
        val loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build()
        adView.loadAd(loadAdConfig)
      } catch (e: Exception) {
        // Any setup exception is printed and the method still returns normally.
        e.printStackTrace()
      }
      return
    }
  }
}
