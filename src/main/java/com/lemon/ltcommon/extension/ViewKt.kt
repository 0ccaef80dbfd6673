/*
 * Inflates a layout resource through this Context's LayoutInflater, optionally attaching it to the
 * given parent.
 */
package com.lemon.ltcommon.extension

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

inline fun Context.inflate2(resourceId: Int, group: ViewGroup?, attachToRoot: Boolean): View {
    return LayoutInflater.from(this).inflate(resourceId, group, attachToRoot)
}
