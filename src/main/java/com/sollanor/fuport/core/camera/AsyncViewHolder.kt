/*
 * Two volatile fields, exposed to Java as plain static fields through @JvmField, so a value
 * written on one thread is seen when the fragment reads it on another.
 */
package com.sollanor.fuport.core.camera

import android.view.View

/**
 * Hands the camera layout that PreloadLayoutTask inflated at start to the first camera fragment.
 */
internal object AsyncViewHolder {

    /** Set once the fragment asked for its view; a preload that ends later keeps its view. */
    @Volatile
    @JvmField
    var contentReady = false

    @Volatile
    @JvmField
    var asyncView: View? = null
}
