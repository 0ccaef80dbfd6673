/*
 * Posted task that closes the share popup of the consumer's fragment.
 */
package com.sollanor.fuport.business.decorate

internal class DismissSharePopupRunnable(private val outer: ShareStateConsumer) : Runnable {
    override fun run() {
        outer.outer.dismissSharePopup()
    }
}
