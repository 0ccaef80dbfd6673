/*
 * Contract the gallery activity drives: a root view to show, loading, key handling that reports
 * whether a key was consumed, and an active flag.
 */
package com.sollanor.fuport.gallery

import android.widget.FrameLayout

interface GalleryPresenter {
  val rootView: FrameLayout
  fun setActive(active: Boolean)
  fun handleKeyDown(keyCode: Int): Boolean
  fun load()
}
