/*
 * Inflates the given layout on whichever thread runs this task and leaves the result in
 * AsyncViewHolder.asyncView, where the camera screen can pick it up.
 */
package com.sollanor.fuport.core.camera

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lemon.faceu.sdk.utils.Logger

/**
 * Inflates the camera layout off the main thread while the app starts, so the camera screen can
 * show it at once (CameraFragmentBase.getAsyncInflatedView).
 */
internal class PreloadLayoutTask(private val context: Context, private val layoutId: Int) : Runnable {

    override fun run() {
        try {
            // A throwaway FrameLayout gives the root view its layout params, and attachToRoot
            // false keeps the view unattached.
            val view = LayoutInflater.from(context).inflate(layoutId, FrameLayout(context), false)
            // Once contentReady is true, the inflated view is dropped, so asyncView is written
            // only before that point.
            if (!AsyncViewHolder.contentReady) {
                AsyncViewHolder.asyncView = view
            }
        } catch (e: Exception) {
            // The fragment then inflates the layout itself.
            Logger.e("PreloadLayoutTask", "preload failed: $e")
        }
    }
}
