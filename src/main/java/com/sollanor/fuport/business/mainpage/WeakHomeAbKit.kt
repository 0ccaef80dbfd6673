/*
 * Applies entrance visibility and alpha to a container, and a background drawable to an icon, each
 * held only through a weak reference, so every setter returns quietly when its reference is unset
 * or its view has been collected. getState returns the state field, which starts at 0.
 */
package com.sollanor.fuport.business.mainpage

import android.view.View
import android.view.ViewGroup
import com.sollanor.fuport.facade.R
import java.lang.ref.WeakReference

internal class WeakHomeAbKit : HomeAbKit {
    private var containerRef: WeakReference<ViewGroup>? = null
    private var iconRef: WeakReference<View>? = null
    private var state: Int = 0

    override fun getState(): Int {
        return state
    }

    override fun setEntranceVisibility(visibility: Int) {
        val view = containerRef?.get()
        if (view == null) {
            return
        }

        view.setVisibility(visibility)
    }

    override fun setEntranceAlpha(alpha: Float) {
        val view = containerRef?.get()
        if (view == null) {
            return
        }

        view.setAlpha(alpha)
    }

    override fun setIconTone(dark: Boolean) {
        val view = iconRef?.get()
        if (view == null) {
            return
        }

        // The background resource is replaced outright, camera_ic_home_b when dark and
        // camera_ic_home_w otherwise.
        view.setBackgroundResource(if (dark) R.drawable.camera_ic_home_b else R.drawable.camera_ic_home_w)
    }
}
