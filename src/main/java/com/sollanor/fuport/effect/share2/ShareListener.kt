/*
 * Callbacks to close the share UI and set its loading state.
 */
package com.sollanor.fuport.effect.share2

interface ShareListener {
    fun exit()
    fun setLoading(isLoading: Boolean, clickOnce: Boolean = false)
}
