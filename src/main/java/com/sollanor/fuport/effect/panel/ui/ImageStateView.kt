/*
 * Keeps a set of extra state attributes and merges them into the drawable state, so setState and
 * resetState change which state-list item shows.
 */
package com.sollanor.fuport.effect.panel.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An image whose drawable follows extra states (attributes such as state_download), so one
 * state-list image shows each of them.
 */
class ImageStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs) {

    // null until construction ends: the view asks for its drawable state while it is built
    private var states: MutableSet<Int>? = mutableSetOf()

    fun isInState(state: Int): Boolean = states?.contains(state) == true

    fun setState(state: Int) {
        states?.add(state)
        // refreshDrawableState makes Android call onCreateDrawableState again, which reads the
        // changed set.
        refreshDrawableState()
    }

    fun resetState() {
        states?.clear()
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val extra = states ?: return super.onCreateDrawableState(extraSpace)
        // Asks the superclass for extra.size more slots so the merge has room; two custom states
        // need two extra entries.
        return mergeDrawableStates(super.onCreateDrawableState(extraSpace + extra.size), extra.toIntArray())
    }
}
