package com.sollanor.fuport.business.mainpage

/**
 * Forwards alpha and icon tone. getState returns this wrapper's field, never the wrapped kit's.
 */
internal class WrappingHomeAbKit(private val wrapped: HomeAbKit) : HomeAbKit {
    private var state: Int = 0

    override fun getState(): Int {
        return state
    }

    override fun setEntranceAlpha(alpha: Float) {
        wrapped.setEntranceAlpha(alpha)
    }

    override fun setIconTone(dark: Boolean) {
        wrapped.setIconTone(dark)
    }

    // Visibility changes are intentionally not forwarded to the wrapped kit
    override fun setEntranceVisibility(visibility: Int) {
    }
}
