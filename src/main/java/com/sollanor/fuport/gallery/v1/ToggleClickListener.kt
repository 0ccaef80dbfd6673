/*
 * Flips a shared boolean on each click and passes the new value to a callback, so other code can
 * read or reset it.
 */
package com.sollanor.fuport.gallery.v1

import android.view.View

import kotlin.jvm.internal.Ref

class ToggleClickListener(
    private val flag: Ref.BooleanRef,
    private val onToggle: (Boolean) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View?) {
        flag.element = !flag.element // toggle
        onToggle.invoke(flag.element) // invoke
    }
}
