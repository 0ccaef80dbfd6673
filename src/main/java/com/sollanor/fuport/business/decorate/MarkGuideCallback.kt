/*
 * Callback that marks the guide as shown, then asks the fragment to save.
 */
package com.sollanor.fuport.business.decorate

internal class MarkGuideCallback(private val outer: BaseDecorateFragment) : Function0<Unit?> {
    override fun invoke(): Unit {
        BaseDecorateFragment.markGuideShown()
        outer.onSaveRequested()
    }
}
