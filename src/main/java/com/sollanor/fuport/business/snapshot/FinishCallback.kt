/*
 * Ends the shared helper's capture as successful when invoked.
 */
package com.sollanor.fuport.business.snapshot

class FinishCallback(private val helper: SnapshotHelper) : () -> Unit {
    override fun invoke() {
        SnapshotHelper.finishCapture(helper, true)
    }
}
