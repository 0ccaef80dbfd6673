package com.sollanor.fuport.business.mainpage

/**
 * Lets callers change container visibility, alpha and icon tone without holding the views.
 */
interface HomeAbKit {
    fun setVisibility(visibility: Int): Unit
    fun setAlpha(alpha: Float): Unit
    fun setIconTone(dark: Boolean): Unit
    fun getState(): Int
}
