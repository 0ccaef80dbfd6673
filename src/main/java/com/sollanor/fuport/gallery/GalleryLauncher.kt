/*
 * Starts the gallery screen by parking the configuration in a static field that GalleryActivity
 * reads in onCreate, and supplies the runnable that moves the presenter's top bar below the status
 * bar.
 */
package com.sollanor.fuport.gallery

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.sollanor.fuport.gallery.v1.GalleryPresenterImpl

object GalleryLauncher {

  internal var pendingConfig: GalleryConfig? = null

  @JvmStatic
  fun launch(context: Context, config: GalleryConfig) {
    // Must be set before startActivity; a second launch overwrites the first configuration.
    pendingConfig = config
    val intent = Intent().apply {
      setClass(context, GalleryActivity::class.java)
      // NEW_TASK lets the launch come from a context that is not an activity.
      flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    context.startActivity(intent)
  }

  internal class TopMarginRunnable(
    private val presenter: GalleryPresenterImpl,
    private val config: GalleryConfig
  ) : Runnable {
    override fun run() {
      // Only margin-capable layout params are changed; with any other kind the runnable does
      // nothing.
      if (presenter.topBar.layoutParams is ViewGroup.MarginLayoutParams) {
        (presenter.topBar.layoutParams as ViewGroup.MarginLayoutParams).topMargin = config.statusBarHeight
      }
    }
  }
}
