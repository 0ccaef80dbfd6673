package com.sollanor.fuport.business.mainpage

/**
 * Lets callers change container visibility, alpha and icon tone without holding the views.
 */
interface HomeAbKit {
    fun setEntranceVisibility(visibility: Int): Unit
    fun setEntranceAlpha(alpha: Float): Unit
    fun setIconTone(dark: Boolean): Unit
    fun getState(): Int

    /** The camera page's name for showing or hiding the entrance along with its other controls. */
    fun updateVisibility(visibility: Int) = setEntranceVisibility(visibility)
}
