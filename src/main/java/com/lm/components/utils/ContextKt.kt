/*
 * Follows baseContext through ContextWrapper layers until one is an Activity; an application
 * context reaches a non-wrapper base and gives null.
 */
package com.lm.components.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The activity this context is, or wraps; null for other contexts. */
internal fun Context?.toActivity(): Activity? {
    var context = this
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }
    return null
}
